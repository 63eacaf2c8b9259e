package com.zenlebex.youjia.appwidget;

import android.app.IntentService;
import android.content.Intent;

import com.zenlebex.youjia.util.BroadcastMaster;

/**
 * Started after an exam is changed or removed: tells the exam views and widgets to reload.
 */
public class UpdateExamToWidgetService extends IntentService {

    public UpdateExamToWidgetService() {
        super("UpdateExamToWidgetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BroadcastMaster.notifyExamDataChanged(this);
    }
}
