/*
 * Shows a notification for an exam alarm that opens ExamActivity for that exam, gated by
 * pref_enable_alarm_for_exam, and then schedules the next exam alarm.
 */
package com.zenlebex.timetable.receiver;

import android.app.PendingIntent;
import android.content.Intent;

import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.timetable.ui.exam.ExamActivity;
import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.R;

/**
 * 考试提醒广播处理
 */
public class ExamAlarmReceiver extends NotifyAlarmReceiver {
    @Override
    protected String getContentTitle(int count) {
        // The plural form is chosen by count, and count also fills the format argument, so 3 exams
        // gives the plural title with "3" in it.
        return _context.getResources().getQuantityString(
                R.plurals.exam_remind_content_title,
                count, count);
    }

    @Override
    protected int getNotificationId() {
        // The exam id is the notification id, so a new reminder for the same exam replaces the old
        // notification.
        return _alarm.targetId;
    }

    @Override
    protected PendingIntent getNotifyPendingIntent() {
        Intent intent = new Intent(_context, ExamActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("exam_id", _alarm.targetId);
        intent.putExtra("is_from_notification", true);
        // Using that id as request code keeps the PendingIntents for different exams apart.
        return PendingIntent.getActivity(_context, getNotificationId(), intent, 0);
    }

    @Override
    protected int getSmallIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    protected int getTitle() {
        return R.string.exam_remind;
    }

    @Override
    protected boolean isNotifyEnabled() {
        return USettings.getBoolean(_context, "pref_enable_alarm_for_exam", true);
    }

    @Override
    protected void setNextAlarm() {
        // Passes the handled alarm's time, or -1 when no alarm was parsed.
        AlarmIntentService.startActionExam(_context,
                _alarm == null ? -1 : _alarm.getTime());
    }
}
