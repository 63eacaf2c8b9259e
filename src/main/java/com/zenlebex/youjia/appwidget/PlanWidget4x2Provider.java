package com.zenlebex.youjia.appwidget;

import com.zenlebex.youjia.R;

/**
 * The 4x2 lesson widget; its empty day also shows the week.
 */
public class PlanWidget4x2Provider extends PlanAppWidgetProvider {

    @Override
    protected int layoutForEmpty() {
        return R.layout.plan_widget_4x2_empty;
    }

    @Override
    protected int layoutForLogin() {
        return R.layout.plan_widget_login;
    }

    @Override
    protected int layoutForNormal() {
        return R.layout.plan_widget_4x2_normal;
    }

    @Override
    protected int layoutForNoSubject() {
        return R.layout.plan_widget_4x2_no_subject;
    }

    @Override
    protected int layoutForNoMore() {
        return R.layout.plan_widget_4x2_no_more;
    }

    @Override
    protected int sizeType() {
        return 2;
    }
}
