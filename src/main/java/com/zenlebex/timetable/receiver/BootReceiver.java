/*
 * On boot completion it stores the time as LAST_BOOT and asks AlarmIntentService to refresh and
 * reschedule alarms, since AlarmManager alarms do not survive a reboot. On shutdown it only
 * updates a login flag, and it ignores any other action.
 */
package com.zenlebex.timetable.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.timetable.model.LoginPreferenceBase;
import com.zenlebex.timetable.service.AlarmIntentService;

/**
 * 开机后记录开机时间并重新设置闹钟；关机时记录关机时间
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LoginPreferenceBase.putLong(context, LoginBase.LAST_BOOT, System.currentTimeMillis());
            AlarmIntentService.startActionRefreshAndSchedule(context);
        } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            LoginBase.updateFlagOnShutdown(context);
        }
    }
}
