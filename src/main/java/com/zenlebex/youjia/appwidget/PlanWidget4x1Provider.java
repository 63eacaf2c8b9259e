package com.zenlebex.youjia.appwidget;

import com.zenlebex.youjia.R;

/**
 * The 4x1 lesson widget.
 */
public class PlanWidget4x1Provider extends PlanAppWidgetProvider {

    @Override
    protected int layoutForEmpty() {
        return R.layout.plan_widget_4x1_empty;
    }

    @Override
    protected int layoutForLogin() {
        return R.layout.plan_widget_login;
    }

    @Override
    protected int layoutForNormal() {
        return R.layout.plan_widget_4x1_normal;
    }

    @Override
    protected int layoutForNoSubject() {
        return R.layout.plan_widget_4x1_no_subject;
    }

    @Override
    protected int layoutForNoMore() {
        return R.layout.plan_widget_4x1_no_more;
    }

    @Override
    protected int sizeType() {
        return 1;
    }
}
