/*
 * Shows schools near the user's location and routes to search, retry or feedback. When the network
 * is available, onCreate shows a loading view and starts SchoolEntriesService loading. The
 * resulting SchoolEntriesLoadedEvent arrives on the main thread and swaps in either the nearby
 * list or the locate-failure view, depending on whether SchoolEntriesService.sLocation was set.
 * Every screen lives in one FrameLayout, and showView replaces whatever it held. mShowListOK
 * records whether the list is showing, so the loading view's timeout falls back to the failure
 * view only if no list arrived.
 */
package com.zenlebex.youjia.ui.pickschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlebex.timetable.event.SchoolEntriesLoadedEvent;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.LocationSchoolEntry;
import com.zenlebex.youjia.service.SchoolEntriesService;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import zenlebex.G;

public class PickSchoolV3Activity extends SimpleAppActivity {
    public static boolean DEBUG = YoujiaLog.DEBUG;

    private FrameLayout container;

    /**
     * Both this and container are set only when the network is available at creation; otherwise
     * they stay null and no view is ever built.
     */
    private LayoutInflater mInflater;

    /**
     * Inflated once and reused, so its listeners are attached once and its school-count tip
     * reflects the counts at first inflation.
     */
    private View mLocateFailView;

    /**
     * True only while the school list is the shown view.
     */
    boolean mShowListOK = false;
    Handler mHandler = new Handler();

    private View getLoadingView() {
        View view = mInflater.inflate(R.layout.pick_school_loading, container, false);

        final TextView msgView = (TextView) view.findViewById(R.id.msg);
        msgView.setText(R.string.pick_school_message_loading_school_list);

        // Each loading view starts two timers: after 10 s its message becomes a slow-network tip,
        // and after 20 s the failure view replaces it unless the list is already showing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                msgView.setText(R.string.pick_school_tip_network_slow);
            }
        }, 10 * 1000);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mShowListOK) {
                    showLocateFail();
                }
            }
        }, 20 * 1000);

        return view;
    }

    private View getLocateFailView() {
        if (mLocateFailView != null) {
            return mLocateFailView;
        }
        mLocateFailView = mInflater.inflate(R.layout.pick_school_locate_fail_view, container, false);

        // Counts the schools known to the service beyond the local ones; for example, 1200 in all
        // and 15 local give a tip of 1185.
        int serverSchoolCount = SchoolEntriesService.sAllSchoolCount - SchoolEntriesService.sLocalSchoolCount;
        TextView tipSearchView = (TextView) mLocateFailView.findViewById(R.id.tip_search);
        tipSearchView.setText(getString(R.string.we_support_lots_school, serverSchoolCount));

        mLocateFailView.findViewById(R.id.text_go_search1).setOnClickListener(this);
        mLocateFailView.findViewById(R.id.text_go_search2).setOnClickListener(this);
        mLocateFailView.findViewById(R.id.btn_locate_again).setOnClickListener(this);
        return mLocateFailView;
    }

    private View getNormalView() {
        View v = mInflater.inflate(R.layout.pick_school_normal_view, container, false);
        ListView lv = (ListView) v.findViewById(R.id.list);

        View header = mInflater.inflate(R.layout.pick_school_section_header_nearby, lv, false);
        // Passing false for isSelectable keeps the section header from receiving item clicks.
        lv.addHeaderView(header, null, false);

        View footer = mInflater.inflate(R.layout.pick_school_section_header_search_tip, lv, false);

        int count = SchoolEntriesService.sAllSchoolCount - SchoolEntriesService.sLocalSchoolCount;
        TextView tipSearchView = (TextView) footer.findViewById(R.id.tip_search);
        tipSearchView.setText(getString(R.string.we_support_lots_school, count));

        footer.findViewById(R.id.text_go_search1).setOnClickListener(this);
        footer.findViewById(R.id.text_go_search2).setOnClickListener(this);

        lv.addFooterView(footer, null, false);

        // With no nearby schools, one placeholder entry holding the no-school-nearby text is
        // written into the service's shared static list, not a local copy.
        if (SchoolEntriesService.sLocalSchoolEntries == null || SchoolEntriesService.sLocalSchoolEntries.isEmpty()) {
            SchoolEntriesService.sLocalSchoolEntries = new ArrayList<LocationSchoolEntry>();
            SchoolEntriesService.sLocalSchoolEntries.add(LocationSchoolEntry.createEmptyTipSchoolEntry(getString(R.string.pick_school_no_school_nearby)));
        }

        SchoolEntryAdapter localAdapter = new SchoolEntryAdapter(mContext, SchoolEntriesService.sLocalSchoolEntries);
        lv.setAdapter(localAdapter);
        lv.setOnItemClickListener(this);
        return v;
    }

    private void goFeedback() {
        ActivityUtils.enterFeedback(this);
    }

    private void goSearch() {
        startActivity(new Intent(this, SearchSchoolActivity.class));
        ActivityUtils.overideActivityTransitionAnimation(this);
    }

    private void handleSchoolEntriesUpdate(SchoolEntriesLoadedEvent event) {
        if (YoujiaLog.INFO)
            YoujiaLog.i("event=" + event);
        ActivityUtils.showActionBar(this);
        // With no location recorded by the service, the failure view is shown whatever entries
        // were loaded.
        if (SchoolEntriesService.sLocation == null) {
            showLocateFail();
        } else {
            showNormal();
        }
    }

    private void showLoading() {
        mShowListOK = false;
        showView(getLoadingView());
    }

    final void showLocateFail() {
        mShowListOK = false;
        showView(getLocateFailView());
    }

    private void showNormal() {
        if (YoujiaLog.DEBUG)
            YoujiaLog.d("=============show normal===============");
        mShowListOK = true;
        showView(getNormalView());
    }

    private void showView(View v) {
        // Clears the container first so it only ever holds the one current screen.
        container.removeAllViews();
        container.addView(v);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.fadeOutFromCenter(this);
    }

    @Override
    protected int layoutResId() {
        return R.layout.pick_school_v1_5;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_btn_positive:
                finish();
                break;

            case R.id.btn_search:
            case R.id.text_go_search1:
            case R.id.text_go_search2:
                goSearch();
                break;

            // The download-again and locate-again buttons both restart loading through tryAgain.
            case R.id.btn_download_again:
                tryAgain();
                break;

            case R.id.btn_go_feedback:
                goFeedback();
                break;

            case R.id.btn_locate_again:
                tryAgain();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onStop: onRestart registers again, so events are received
        // only between start and stop and are missed while the activity is stopped.
        EventBus.getDefault().register(this);

        if (G.isNetworkAvailable()) {

            mInflater = getLayoutInflater();
            container = (FrameLayout) findViewById(R.id.fragment_container);

            showLoading();
            SchoolEntriesService.startLoading(mContext);
        } else {
            // Offline, only a warning dialog appears and the container stays empty.
            DialogMaster.builder(this).setTitle(R.string.title_warn).setMessage("无法获取最新学校列表").setPositiveButton(R.string.ok, null).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_pick_school_v3, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, whichever thread posted
     * the event.
     */
    public void onEventMainThread(SchoolEntriesLoadedEvent event) {
        handleSchoolEntriesUpdate(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.menu_search:
                goSearch();
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity unhandled hide the keyboard when the finger lifts.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            hideSoftInput();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows a fresh loading view, which starts its own pair of timers, and asks the service to
     * load again.
     */
    public void tryAgain() {
        showLoading();
        SchoolEntriesService.startLoading(mContext);
    }
}
