/*
 * Lets the user pick a school, downloads that school's configuration, saves it to the login record
 * and then opens the subject-import screen. A tap on a list entry shows a progress dialog and
 * passes the entry's key to prepareEnter. prepareEnter stores the key on the login and then queues
 * a Volley string request for the school's URL. The success callback hands the body to
 * doOnGetSchoolSuccess, which parses and saves it and only then calls enter. Each failure path,
 * whether network, parse or save, resets the stored key to empty.
 */
package com.zenlebex.youjia.ui.pickschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.ServiceUtils;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.LocationSchoolEntry;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.model.School;
import com.zenlebex.youjia.ui.base.SimpleActionBarActivity;
import com.zenlebex.youjia.ui.edu.ImportSubjectActivity;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.UmengHelper;
import com.zenlebex.youjia.util.YoujiaLog;

import zenlebex.ui.Toasts;

public abstract class BasePickSchoolActivity extends SimpleActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Taps counted toward the hidden route to school-code entry; set back to zero on the fifth tap
     * and by each reset posted 2 s after an earlier tap.
     */
    protected int mCodeEggClickCount = 0;
    private Handler mHandler;

    public BasePickSchoolActivity() {
        super();
        mHandler = new Handler();
    }

    /**
     * Runs after the configuration request succeeds. A parse failure clears the key set in
     * prepareEnter, as a failed save does.
     */
    protected void doOnGetSchoolSuccess(String responseStr) {
        if (YoujiaLog.DEBUG)
            YoujiaLog.d("school json#" + responseStr);
        School school = null;
        try {
            school = new School(responseStr);
        } catch (Exception e) {
            if (YoujiaLog.DEBUG) {
                e.printStackTrace();
                YoujiaLog.i(responseStr);
            }
            Toasts.showFailure("解析学校配置出错,请向我们反馈");
            YoujiaLog.reportGetSchoolError(new VolleyError(e), responseStr);
            mLogin.setSchoolKey("");
            return;
        }
        // enter runs only when setSchool reports success; otherwise the key is cleared so a
        // half-saved choice is not kept.
        if (mLogin.setSchool(school)) {
            enter();
        } else {
            mLogin.setSchoolKey("");
            Toasts.showFailure("保存学校信息时出错");
        }
    }

    /**
     * Reports the chosen school to analytics under its name or key, then starts the subject-import
     * screen with enter_to set to to_home.
     */
    void enter() {
        UmengHelper.reportPickedSchool(mContext, mLogin.getSchoolNameOrKey());
        Intent intent = new Intent(this, ImportSubjectActivity.class);
        intent.putExtra("enter_to", "to_home");
        startActivity(intent);
        ActivityUtils.fadeInFromCenter(this);
    }

    protected void enterSchoolCode() {
        startActivity(new Intent(mContext, EnterSchoolCodeActivity.class));
        ActivityUtils.fadeInFromCenter(this);
    }

    protected void hideSoftInput() {
        ServiceUtils.hideSoftInput(this);
    }

    /**
     * Each tap short of the fifth posts a reset 2000 ms later, and the earliest pending reset
     * fires 2 s after the first tap. All five taps must therefore land inside that window: taps at
     * 0, 0.3, 0.6, 0.9 and 1.2 s reach 5 and open code entry. If the fifth tap falls past 2 s, the
     * reset zeroes the count first.
     */
    public void incCodeEggCount(View view) {
        mCodeEggClickCount = mCodeEggClickCount + 1;
        if (mCodeEggClickCount == 5) {
            mCodeEggClickCount = 0;
            enterSchoolCode();
        } else {
            // reset the counter if the taps are too slow
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCodeEggClickCount = 0;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, because toasts and analytics
        // use it from request callbacks that may arrive after this activity has finished.
        mContext = getApplicationContext();
        mLogin = Login.getLogin(mContext);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // getItemAtPosition on the list itself accounts for header rows, so pos needs no
        // adjustment; the cast assumes every clickable row holds a LocationSchoolEntry.
        LocationSchoolEntry schoolEntry = (LocationSchoolEntry) parent.getItemAtPosition(pos);
        if (YoujiaLog.DEBUG) {
            YoujiaLog.v("pick school:" + schoolEntry);
        }
        DialogMaster.showProgressDialog(this, getString(R.string.pick_school_loading_school_data));
        prepareEnter(schoolEntry.key);
    }

    protected void prepareEnter(final String schoolKey) {
        mLogin.setSchoolKey(schoolKey);

        hideSoftInput();

        final String schoolUrl = TimeTableApp.appConfig().getSchoolUrl(schoolKey);

        StringRequest request = new StringRequest(schoolUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogMaster.dismissDialog();
                doOnGetSchoolSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mLogin.setSchoolKey("");
                DialogMaster.dismissDialog();
                YoujiaLog.reportGetSchoolError(error, schoolUrl);
                if (YoujiaLog.DEBUG) {
                    String s = "请求学校信息出错,";
                    s += "响应结果:" + error.networkResponse;
                    s += ",错误信息:" + error.getMessage();
                    YoujiaLog.d(s);
                }
                // In Volley, NetworkError also covers NoConnectionError, and both get the retry
                // message; other errors, such as timeouts or server errors, get the read-failure
                // message.
                if (error instanceof NetworkError) {
                    Toasts.showFailure(mContext, R.string.network_error_or_retry);
                } else {
                    Toasts.showFailure(mContext, R.string.pick_school_read_school_data_error);
                }
            }
        });
        // Volley delivers both callbacks on the main thread, so they may touch the dialog and
        // toasts directly.
        TimeTableApp.queue().add(request);
    }
}
