/*
 * Turns an alarm's label into a notification. handleAlarm checks the subclass's switch.
 * parseEventInfos reads the label as a JSON array of events or, failing that, as one plain label.
 * getNotification builds a single notification from the resulting list, which NotificationManager
 * posts under the subclass's id. Subclasses supply the title, content title, icon, id and tap
 * intent.
 */
package com.zenlebex.timetable.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.zenlebex.timetable.model.EventInfo;
import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.timetable.util.Str;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有通知功能的提醒广播接收器
 */
public abstract class NotifyAlarmReceiver extends BaseAlarmReceiver {

    /**
     * Returns null when the label yields no events, and handleAlarm then posts nothing. The large
     * icon is the app's icon bitmap, the ticker comes from getTitle, and the content title comes
     * from getContentTitle with the event count.
     */
    private Notification getNotification() {
        Notification notification = null;
        List<EventInfo> eventInfoList = parseEventInfos(_alarm.label);
        if (!eventInfoList.isEmpty()) {
            int quantity = eventInfoList.size();
            EventInfo singleEventInfo = eventInfoList.get(0);
            BitmapDrawable logo = (BitmapDrawable) _context.getResources().getDrawable(_context.getApplicationInfo().icon);
            String tickerText = _context.getString(getTitle());
            String contentTitle = getContentTitle(quantity);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(_context);
            builder.setTicker(tickerText);
            builder.setLargeIcon(logo.getBitmap());
            int smallIcon = getSmallIcon();
            // Zero, the default from getSmallIcon, leaves the small icon unset.
            if (smallIcon != 0) {
                builder.setSmallIcon(smallIcon);
            }
            builder.setContentTitle(contentTitle);
            //在图标上显示数字
            builder.setNumber(quantity);
            // With several events, Jelly Bean and later show each event as an inbox line, with the
            // first event's time as the summary. Older versions join the event texts with commas,
            // e.g. "A,B," trimmed to "A,B". The list is non-empty here, so there is always a
            // trailing comma to delete.
            if (quantity > 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
                    for (EventInfo eventInfo : eventInfoList) {
                        inboxStyle.addLine(eventInfo.toInboxStyleLine());
                    }
                    inboxStyle.setSummaryText(singleEventInfo.timeWithLabel());
                    builder.setStyle(inboxStyle);
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (EventInfo eventInfo : eventInfoList) {
                        stringBuilder.append(eventInfo.text).append(",");
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    builder.setContentText(stringBuilder.toString());
                }
            } else {
                // A single event shows its text, with its location and time joined by a comma
                // underneath.
                builder.setContentText(singleEventInfo.text);
                builder.setSubText(singleEventInfo.locationWithLabel() + "," + singleEventInfo.timeWithLabel());
            }
            builder.setContentIntent(getNotifyPendingIntent());
            //用户启动预览
            builder.setPriority(Notification.PRIORITY_HIGH);
            // The notification is dismissed when tapped, and DEFAULT_ALL enables the default
            // sound, vibration and lights.
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            notification = builder.build();
        }
        return notification;
    }

    @NonNull
    public static List<EventInfo> parseEventInfos(String label) {
        List<EventInfo> eventInfoList = new ArrayList<>();
        if (Str.isNotEmpty(label)) {
            Log.d("NotifyAlarmReceiver", "Alarm Label:" + label);
            try {
                JSONArray array = JSON.parseArray(label);
                eventInfoList.addAll(EventInfo.createEventInfos(array));
            } catch (JSONException e) {
                EventInfo eventInfo = AlarmIntentService.splitAlarmLabelToEventInfo(label);
                eventInfoList.add(eventInfo);
            }
        } else {
            Log.e("NotifyAlarmReceiver", "Alarm Label is Empty");
        }
        if (eventInfoList.isEmpty()) {
            Log.e("NotifyAlarmReceiver", "EventInfo List is Empty");
        }
        return eventInfoList;
    }

    protected abstract String getContentTitle(int count);

    protected abstract int getNotificationId();

    protected abstract PendingIntent getNotifyPendingIntent();

    /**
     * Returns 0 by default, which means no small icon is set; subclasses override it.
     */
    protected int getSmallIcon() {
        return 0;
    }

    protected abstract int getTitle();

    @Override
    protected void handleAlarm() {
        if (isNotifyEnabled()) {
            Log.d("NotifyAlarmReceiver", "发通知给用户：" + _alarm);
            NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = getNotification();
            if (notification != null) {
                // Posting with the same id replaces any notification already shown under it.
                notificationManager.notify(getNotificationId(), notification);
            }
        } else {
            Log.d("NotifyAlarmReceiver", "提醒开关没有打开:" + _alarm);
        }
    }

    protected abstract boolean isNotifyEnabled();
}
