/*
 * Provides the shared login and registration form: an email field with suggestions, a password
 * field with a show-password checkbox and one submit button. isLogin picks the title, button text,
 * button background and progress message, and a subclass supplies the layout and the actual
 * request. attemptAuth checks the fields, then sets mIsRequesting, shows a progress dialog and
 * calls the subclass's auth. Both fields slide in from the left on the first draw.
 */
package com.zenlebex.youjia.ui.account;

import android.accounts.AccountAuthenticatorActivity;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.ServiceUtils;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.util.VersionUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import zenlebex.ui.Anims;

/**
 * Base activity for the login and registration forms.
 */
public abstract class BaseAccountAuthenticatorActivity extends AccountAuthenticatorActivity {
	/**
	 * Taken once from YoujiaLog.DEBUG when the class is loaded.
	 */
	protected static final boolean DEBUG = YoujiaLog.DEBUG;
	/**
	 * Filled in by attemptAuth with the lowercased email text at the moment of each attempt, for
	 * auth() to read.
	 */
	protected String mEmail;
	protected String mPassword;

	protected Context mContext;
	/**
	 * Set just before auth() is called; nothing in this class clears it, so further attempts
	 * return early until it is cleared.
	 */
	protected boolean mIsRequesting = false;

	protected Button mSignInButton;
	// UI references.
	protected AutoCompleteTextView mEmailView;

	protected EditText mPasswordView;

	protected Login mLogin;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The application context is kept rather than the activity, and it is also what the email
		// adapter receives.
		mContext = getApplicationContext();
		mLogin = Login.getLogin(mContext);

		// Set up the login form.
		setContentView(layoutResId());

		// Must run after setContentView, since it looks up views in the layout that call sets.
		initViews();

		// With isLogin() false, the registration strings and the green button selector are used.
		setGuideTitle(getString(isLogin() ? R.string.login : R.string.reg));
		mSignInButton.setText(isLogin() ? R.string.login : R.string.reg);
		mSignInButton.setBackgroundResource(isLogin() ? R.drawable.btn_primary_bg : R.drawable.common_btn_green_selector);
	}
	
	/**
	 * Find aspect views, and fill data( if any ).
	 */
	private void initViews() {
		mSignInButton = (Button) findViewById(R.id.sign_in_button);

		// Set up the login form.
		mEmailView = (AutoCompleteTextView) findViewById(R.id.email);

		// A threshold of 1 shows suggestions from the first typed character.
		mEmailView.setThreshold(1); // 输入第一个字母就显示提示
		mEmailView.setDropDownBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// The VIP build sets no adapter, so the field gives no suggestions there.
		if (!VersionUtils.isVIP()) {
			// VIP 版禁用自动帮助
			mEmailView.setAdapter(new AutoCompleteEmailAdapter(mContext, R.layout.simple_dropdown_item));
		}

		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Both the layout's login action id and IME_NULL, which an Enter key press
				// reports, submit the form; other actions are left to the default handling.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptAuth();
					return true;
				}
				return false;
			}
		});

		CheckBox cb = (CheckBox) findViewById(R.id.login_checkbox_display_password);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked) {
					// A null transformation shows the password as plain text; unchecking puts the
					// masking back.
					mPasswordView.setTransformationMethod(null);
				} else {
					mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
				}
			}
		});

		mSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptAuth();
			}
		});

		// Widths are not known until layout, so the slide-in waits for the first pre-draw.
		mEmailView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
	}

	final ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			mEmailView.getViewTreeObserver().removeOnPreDrawListener(
					this);
			animateVipWidget();
			// Unlike the home grid's listener, this returns true, so the frame is drawn with the
			// alpha and offset just set.
			return true;
		}
	};
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	final void animateVipWidget() {
		if (VersionUtils.hasIceCreamSandwich()) {
			slideFadeInLeft(mEmailView);
			slideFadeInLeft(mPasswordView);
		}
	}

	private void slideFadeInLeft(View view) {
		view.setAlpha(0);
		// The view starts one full width to its left; a 600 px wide field begins at -600 and moves
		// to 0 over 500 ms while fading from 0 to 1.
		final float translateX = -view.getWidth();
		view.setTranslationX(translateX);
		view.animate()
				.alpha(1)
				.translationX(0)
				.setDuration(500)
				.setInterpolator(Anims.accDec())
				.start();
	}

	protected void setGuideTitle(CharSequence title) {
		TextView guideTitle = (TextView) findViewById(R.id.guide_title);
		if (guideTitle != null) {
			guideTitle.setText(title);
		}
	}

	/**
	 * Registration is the default; a login screen overrides this to return true.
	 */
	protected boolean isLogin() {
		return false;
	}

	protected abstract int layoutResId();
	
	public void attemptAuth() {
		if (mIsRequesting) {
			return;
		}
		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		mEmail = mEmailView.getText().toString().toLowerCase();
		mPassword = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		} else if (mPassword.length() < 4) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(mEmail)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		} else {
			// Outside VIP an address without '@' is rejected; the VIP build accepts any non-empty
			// text.
			if (!VersionUtils.isVIP() && !mEmail.contains("@")) {
				mEmailView.setError(getString(R.string.error_invalid_email));
				focusView = mEmailView;
				cancel = true;
			}
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			mIsRequesting = true;
			ServiceUtils.hideSoftInput(this);
			DialogMaster.showProgressDialog(this,
					getString(isLogin() ? R.string.login_progress_signing_in : R.string.login_progress_registering_in));
			// Called only after the flag is set and the progress dialog is shown; a subclass
			// implements the request.
			auth();
		}
	}
	
	protected abstract void auth();
}
