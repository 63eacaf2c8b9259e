/*
 * Sends the form's e-mail and password, plus the school key from mLogin, as a NormalRegReq on the
 * app's shared Volley queue, and the two listeners act on the reply. Both listeners first call
 * DialogMaster.dismissDialog and clear mIsRequesting, so that state is reset however the request
 * ends.
 */
package com.zenlebex.youjia.ui.account;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.requests.uapi.NormalRegReq;
import com.zenlebex.youjia.requests.uapi.NormalRegResult;
import com.zenlebex.youjia.util.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

import zenlebex.ui.Toasts;

/**
 * Registration with e-mail and password at the picked school; on success the login is kept and
 * the profile editor opens for the new account.
 */
public class YoujiaRegActivity extends BaseAccountAuthenticatorActivity {

	@Override
	protected int layoutResId() {
		return R.layout.account_form;
	}

	@Override
	protected void auth() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", mEmail);
		params.put("password", mPassword);
		params.put("key", mLogin.getSchoolKey());
		TimeTableApp.queue().add(new NormalRegReq(params, new Response.Listener<NormalRegResult>() {
			@Override
			public void onResponse(NormalRegResult r) {
				DialogMaster.dismissDialog();
				mIsRequesting = false;
				// A reply with ok false puts the server's r.error on the e-mail field and focuses
				// it; only a network failure, in the error listener, ends in a toast.
				if (r.ok) {
					mLogin.handleRegSuccess(mEmail, mPassword, r);
					Intent intent = new Intent(YoujiaRegActivity.this, YoujiaProfileEditorActivity.class);
					intent.putExtra("isForReg", true);
					startActivity(intent);
					// Finishing after startActivity keeps this form off the back stack, so back
					// from the editor does not return to it.
					finish();
				} else {
					mEmailView.setError(r.error);
					mEmailView.requestFocus();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogMaster.dismissDialog();
				mIsRequesting = false;
				Toasts.networkError();
			}
		}));
	}

	@Override
	public void finish() {
		super.finish();
		// The fade-out has to be set after super.finish() to take effect, and it applies to every
		// close of this screen.
		ActivityUtils.fadeOutFromCenter(this);
	}
}
