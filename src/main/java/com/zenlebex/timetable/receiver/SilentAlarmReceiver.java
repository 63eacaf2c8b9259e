/*
 * Switches the ringer mode at class start and end. BE_SILENT applies the mode stored in
 * pref_class_silent_mode, CANCEL_SILENT restores normal ringing, and any other action is ignored.
 * Nothing changes unless pref_enable_class_silent is on.
 */
package com.zenlebex.timetable.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.zenlebex.timetable.util.USettings;

/**
 * 上课静音广播接收器
 */
public class SilentAlarmReceiver extends BroadcastReceiver {
    private boolean mEnableClassSilent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read on every broadcast, so a change to the setting takes effect at the next alarm.
        mEnableClassSilent = USettings
                .getBoolean(context, "pref_enable_class_silent");
        if (!mEnableClassSilent) {
            Log.i("SilentAlarmReceiver", "不进行上课静音提醒");
        }
        String action = intent.getAction();
        Log.i("SilentAlarmReceiver", String.format("收到上下课闹钟广播 名称:%s", action));
        int ringerMode;
        if ("com.zenlebex.youjia.action.BE_SILENT".equals(action)) {
            String ringerModeText = USettings.getString(context,
                    "pref_class_silent_mode", "1");
            // The stored string, default "1", is parsed as an AudioManager ringer mode; a
            // non-numeric value throws NumberFormatException.
            ringerMode = Integer.valueOf(ringerModeText);
        } else if ("com.zenlebex.youjia.action.CANCEL_SILENT".equals(action)) {
            ringerMode = AudioManager.RINGER_MODE_NORMAL;
        } else {
            return;
        }
        // The mode is computed first but applied only when the setting is on; otherwise only the
        // log lines record the broadcast.
        if (mEnableClassSilent) {
            AudioManager am = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            am.setRingerMode(ringerMode);
        }
    }
}
