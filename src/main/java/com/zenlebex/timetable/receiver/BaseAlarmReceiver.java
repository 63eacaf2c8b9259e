/*
 * Base for alarm broadcasts. onReceive stores the context and rebuilds the Alarm from the intent's
 * raw parcel bytes. A fresh alarm goes to the subclass's handleAlarm, and setNextAlarm is called
 * afterwards whether or not an alarm was handled. _alarm and _context are the shared state that
 * subclasses read.
 */
package com.zenlebex.timetable.receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.util.Log;

import com.zenlebex.timetable.model.Alarm;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.LoginBase;

/**
 * Alarm广播接收器
 */
public abstract class BaseAlarmReceiver extends BroadcastReceiver {
    /**
     * Set only when a fresh alarm is parsed, so it can still be null when setNextAlarm runs.
     */
    protected Alarm _alarm;
    protected Context _context;

    /**
     * 从广播的intent中构造Alarm对象, 存到_alarm属性中
     */
    private void handleIntent(Intent intent) {
        byte[] bytes = intent.getByteArrayExtra("intent.extra.alarm_raw");
        Alarm alarm = null;
        if (bytes != null) {
            Parcel parcel = Parcel.obtain();
            // unmarshall leaves the parcel position at the end, so it must be reset to 0 before
            // createFromParcel reads.
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            alarm = Alarm.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }

        if (alarm != null) {
            long now = System.currentTimeMillis();
            Log.i("BaseAlarmReceiver", String.format("收到闹钟广播 详情：时间：%s,名称:%s", Dates.formatAlarmTime(alarm.getTime()), alarm.label));
            // An alarm is dropped once now is past its time plus LoginBase.HALF_AN_HOUR, so an
            // alarm delivered late but inside that window still gets handled.
            if (now > alarm.getTime() + LoginBase.HALF_AN_HOUR) {
                Log.d("BaseAlarmReceiver", "忽略过时的闹钟:" + Dates.formatAlarmTime(alarm.getTime()) + "," + alarm.label);
            } else {
                _alarm = alarm;
                handleAlarm();
            }

        } else {
            Log.e("BaseAlarmReceiver", "从intent中构造alarm失败！");
        }
    }

    protected abstract void handleAlarm();

    /**
     * 默认为广播设置下一条闹钟
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onReceive(Context context, Intent intent) {
        _context = context;
        Log.i("BaseAlarmReceiver", "onReceive alarm action " + intent.getAction());
        handleIntent(intent);
        // Runs after handleIntent so that subclasses can read _alarm while scheduling.
        setNextAlarm();
    }

    /**
     * 设置下一项闹钟
     */
    protected abstract void setNextAlarm();
}
