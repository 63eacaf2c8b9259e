/*
 * Sends a daily summary of tomorrow's lessons. When pref_subjects_tomorrow_alarm is on, the alarm
 * label is rebuilt from every subject with a lesson tomorrow and handed to the subject
 * notification path.
 */
package com.zenlebex.timetable.receiver;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.model.Login;

import java.util.Collections;
import java.util.List;

/**
 * 明天的课程提醒广播处理
 */
public class TomorrowSubjectsAlarmReceiver extends SubjectAlarmReceiver {
    @Override
    protected void handleAlarm() {
        Log.i("TomorrowSubjectsAlarmReceiver", "receive tomorrow subjects alarm intent");
        // Off by default. This check stands in for isNotifyEnabled, which always returns true.
        boolean enabled = USettings.getBoolean(_context, "pref_subjects_tomorrow_alarm", false);
        if (enabled) {
            Login login = Login.getLogin(_context);
            JSONArray events = new JSONArray();
            List<Subject> subjects = Subjects.getSubjectsSinceWeek(_context, login.weekOfTerm());
            Collections.sort(subjects, Subject.sSectionFromComparator);
            for (Subject subject : subjects) {
                subject.calcNextLessonTime(login.weekOfTerm(), Dates.todayOfWeek(), login.getSectionTimeMap());
                // Dividing minutes since today's midnight by 1440 minutes per day gives the day
                // offset, and only 1 passes. For example, 8:00 tomorrow is 1440+480=1920, and
                // 1920/1440 is 1.
                if (subject.minutesToNxtLessonFromTodayZeroTime / 1440 == 1) {
                    // Each subject's alarm label is itself a JSON array, so its elements are
                    // appended in the sorted subject order.
                    events.addAll(JSON.parseArray(subject.createAlarm(0).label));
                }
            }
            // Overwrites the incoming label so that parseEventInfos in the parent reads tomorrow's
            // events.
            _alarm.label = events.toJSONString();
            super.handleAlarm();
        }
    }

    @Override
    protected boolean isNotifyEnabled() {
        return true;
    }


    @Override
    protected void setNextAlarm() {
        // The current time is passed to AlarmIntentService to schedule the next run.
        AlarmIntentService.startActionTomorrowSubjects(_context, System.currentTimeMillis());
    }
}
