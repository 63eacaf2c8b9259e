package com.zenlebex.youjia.appwidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

/**
 * Supplies the list views of the plan widget.
 * see {@link com.zenlebex.youjia.appwidget.SubjectListRemoteViewsFactory}
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlanWidget4x4Service extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Uses the application context because the factory can outlive this service instance.
        return new SubjectListRemoteViewsFactory(getApplicationContext());
    }
}
