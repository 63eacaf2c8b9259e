/*
 * Shows the exam list screen: the base activity inflates exam_v3, onCreate records whether the
 * launch came from a notification or a widget, and an ExamListFragment goes into the container.
 */
package com.zenlebex.timetable.ui.exam;

import android.content.Intent;
import android.os.Bundle;

import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.youjia.R;

public class ExamActivity extends AppActivity {

    private boolean isFromNotification;
    private boolean isFromWidget;

    @Override
    protected int layoutResId() {
        return R.layout.exam_v3;
    }

    @Override
    protected void debugInit() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isFromNotification = intent.getBooleanExtra("is_from_notification", false);
        isFromWidget = intent.getBooleanExtra("is_from_widget", false);
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second list.
        if (savedInstanceState == null) {
            ExamListFragment f = new ExamListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, f).commit();
        }
    }

}
