/*
 * Sets a four-digit unlock password in two steps: the first valid entry is stored and the form
 * switches to a re-entry prompt, and the second must match before the password is saved through
 * the home lock of the inherited login object and the screen closes. mCurrentStep holds the step,
 * 0 or 1.
 */
package com.zenlebex.youjia.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zenlebex.timetable.util.Fn;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.ui.base.SwipeBackActionBarActivity;

import zenlebex.ui.Anims;
import zenlebex.widgets.FloatLabelLayout;
import zenlebex.widgets.Views;

public class HomeLockActivity extends SwipeBackActionBarActivity {
    public int mCurrentStep = 0;
    @InjectView(R.id.btn_next_step) Button mNextStepButton;
    @InjectView(R.id.float_label_layout) FloatLabelLayout mFloatLabelLayout;
    @InjectView(R.id.input_unlock_password) EditText mPasswordView;
    private String mUnlockPassword;

    private void setupLastStep() {
        mCurrentStep = 1;
        mNextStepButton.setText(R.string.ok);
        mFloatLabelLayout.getLabel().setText(R.string.hint_reinput_unlock_password);
        mPasswordView.setHint(R.string.hint_reinput_unlock_password);
    }

    public void onCancel(View view) {
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_lock);

        ButterKnife.setDebug(false);
        // Must follow setContentView, because injection looks up views in the inflated layout.
        ButterKnife.inject(this);

        mCurrentStep = 0;
    }

    /**
     * Checks run in order: empty input shakes the field, a wrong length or non-digits shows an
     * error, then the step decides; "12a4" is rejected, and "1234" followed by "1243" shows a
     * mismatch.
     */
    public void onPositive(View view) {
        final String password = Views.str(mPasswordView);

        if (Fn.isEmpty(password)) {
            Anims.shake(mPasswordView);
        } else {
            if ((password.length() != 4) || !Fn.digits(password)) {
                mPasswordView.setError("密码要求是四位数字");
                mPasswordView.requestFocus();
            } else {
                if (mCurrentStep == 0) {
                    mUnlockPassword = password;
                    mPasswordView.setText("");
                    // Clearing the field first makes the confirm step start blank.
                    setupLastStep();
                } else if (mCurrentStep == 1) {
                    // 看输入是否一致
                    if (Fn.eq(password, mUnlockPassword)) {
                        mLogin.getHomeLock().saveNewPassword(mUnlockPassword);

                        finish();
                    } else {
                        // On mismatch the step and stored password are kept, so the user can retry
                        // the confirmation.
                        mPasswordView.setError("与之前输入的密码不一致");
                        mPasswordView.requestFocus();
                    }
                }

            }
        }
    }
}
