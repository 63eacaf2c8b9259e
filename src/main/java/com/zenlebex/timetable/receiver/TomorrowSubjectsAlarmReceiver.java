package com.zenlebex.timetable.receiver;

import android.util.Log;

import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.timetable.util.USettings;

/**
 * 明天的课程提醒广播处理 (尚未实现)
 */
public class TomorrowSubjectsAlarmReceiver extends BaseAlarmReceiver {
    @Override
    protected void handleAlarm() {
        Log.i("TomorrowSubjectsAlarmReceiver", "receive tomorrow subjects alarm intent");
        //TODO 尚未实现
        boolean enabled = USettings.getBoolean(_context, "pref_subjects_tomorrow_alarm", false);
        if (enabled) {

        }
    }


    @Override
    protected void setNextAlarm() {
        // Always reschedules from the current time.
        AlarmIntentService.startActionTomorrowSubjects(_context, System.currentTimeMillis());
    }
}
