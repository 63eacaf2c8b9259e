package com.zenlebex.youjia.ui.account;

import android.os.Bundle;
import android.view.View;

import com.zenlebex.youjia.R;

/**
 * The e-mail login form that the app's account authenticator opens; it also leads to registration.
 */
public class AuthenticatorActivity extends BaseAccountLoginActivity {

	@Override
	protected int layoutResId() {
		return R.layout.account_form;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View goReg = findViewById(R.id.account_btn_go_reg);
		goReg.setVisibility(View.VISIBLE);
		goReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLogin.goReg(AuthenticatorActivity.this);
			}
		});
	}
}
