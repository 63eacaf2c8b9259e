package com.zenlebex.youjia.appwidget;

import android.app.IntentService;
import android.content.Intent;

import com.zenlebex.youjia.util.BroadcastMaster;

/**
 * Started after subjects are saved: the plan widgets show the new timetable.
 */
public class UpdateTimeTableToWidgetService extends IntentService {

    public UpdateTimeTableToWidgetService() {
        super("UpdateTimeTableToWidgetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BroadcastMaster.notifySubjectWidgetUpdate(this);
    }
}
