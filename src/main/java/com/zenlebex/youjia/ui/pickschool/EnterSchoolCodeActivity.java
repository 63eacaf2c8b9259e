/*
 * Reads a school code typed by the user and hands it to the inherited prepareEnter(String) flow.
 * onCreate must inject views before init, because init attaches the keyboard listener to
 * inputSchoolCode, which stays null until ButterKnife.inject assigns it. Both the injected OK
 * button and the keyboard's done key end in the no-argument prepareEnter, which checks and
 * normalizes the code.
 */
package com.zenlebex.youjia.ui.pickschool;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.ActivityUtils;

import zenlebex.ui.Anims;

public class EnterSchoolCodeActivity extends SimpleAppActivity {

    /**
     * Package-private so the generated injector can assign it directly.
     */
    TextView inputSchoolCode;

    private void init() {
        inputSchoolCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                final boolean ret;
                // UNSPECIFIED is accepted as well as DONE, since some keyboards send it for the
                // enter key; any other action is left to the system. A hardware enter key comes
                // here for its down and its up, and only the down enters.
                switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        prepareEnter();
                    }
                    ret = true;
                    break;
                default:
                    ret = false;
                }

                return ret;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.fadeOutFromCenter(this);
    }

    @Override
    protected int layoutResId() {
        return R.layout.enter_school_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);

        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow, which onOptionsItemSelected answers by navigating to the parent
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            break;

        default:
            retVal = super.onOptionsItemSelected(item);
            break;
        }
        return retVal;
    }

    /**
     * Trims the input and rejects codes under two characters with a shake and no request. For "
     * Ab1 " the code becomes "ab1", a progress dialog appears and the lowercased code is passed
     * on; " x" trims to one character and only shakes.
     */
    public void prepareEnter() {
        String code = inputSchoolCode.getText().toString().trim();

        if (code.length() < 2) {
            Anims.shake(inputSchoolCode);
        } else {
            code = code.toLowerCase();
            DialogMaster.showProgressDialog(this, "正在验证邀请码…");
            prepareEnter(code);
        }
    }
}
