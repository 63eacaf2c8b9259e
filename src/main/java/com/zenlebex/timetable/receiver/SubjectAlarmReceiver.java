/*
 * Notifies for a lesson alarm and opens Subjectv2Activty for that subject, gated by
 * pref_use_alarm, and then asks AlarmIntentService to schedule the next subject alarm.
 */
package com.zenlebex.timetable.receiver;

import android.app.PendingIntent;
import android.content.Intent;

import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.timetable.ui.subject.Subjectv2Activty;
import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.R;

/**
 * 课程提醒广播处理
 */
public class SubjectAlarmReceiver extends NotifyAlarmReceiver {
    @Override
    protected String getContentTitle(int count) {
        return _context.getResources().getQuantityString(
                R.plurals.subject_remind_content_title,
                count, count);
    }

    @Override
    protected int getNotificationId() {
        // Adds 200 to the subject id, e.g. subject 5 posts as 205. This keeps it apart from the
        // exam receiver's bare ids unless an exam id equals that sum.
        return _alarm.targetId + 200;
    }

    @Override
    protected PendingIntent getNotifyPendingIntent() {
        Intent intent = new Intent(_context, Subjectv2Activty.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("subject_id", _alarm.targetId);
        intent.putExtra("is_from_notification", true);
        // The request code equals the notification id, so each subject gets its own PendingIntent.
        return PendingIntent.getActivity(_context, getNotificationId(), intent, 0);
    }

    @Override
    protected int getSmallIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    protected int getTitle() {
        return R.string.subject_remind;
    }

    @Override
    protected void handleAlarm() {
        // Delegates unchanged; TomorrowSubjectsAlarmReceiver overrides this again and reaches it
        // through super.
        super.handleAlarm();
    }

    @Override
    protected boolean isNotifyEnabled() {
        return USettings.getBoolean(_context, "pref_use_alarm", true);
    }

    @Override
    protected void setNextAlarm() {
        // Unlike the exam receiver, this passes no time argument.
        AlarmIntentService.startActionSubject(_context);
    }
}
