/*
 * Base login screen that sends the entered email and password to the server and, on success,
 * stores the result locally and in the Android AccountManager before closing. auth() queues a
 * Volley request whose callbacks route to handleLoginResponse or handleLoginErrorResponse. A good
 * reply passes through the login handler and onAfterLogin, then finishLogin either adds a new
 * account with its auth token or updates the password of an existing one. Each outcome dismisses
 * the progress dialog and clears mIsRequesting so the user can submit again.
 */
package com.zenlebex.youjia.ui.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.youjia.model.School;
import com.zenlebex.youjia.requests.uapi.YoujiaLoginReq;
import com.zenlebex.youjia.requests.uapi.YoujiaLoginReqResult;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import java.util.HashMap;
import java.util.Map;

import zenlebex.ui.Toasts;

public abstract class BaseAccountLoginActivity extends
        BaseAccountAuthenticatorActivity {
    public final static String TAG = BaseAccountLoginActivity.class
            .getSimpleName();

    protected AccountManager mAccountManager;
    protected String mAuthTokenType;
    private final int REQ_SIGNUP = 1;

    @Override
    protected boolean isLogin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountManager = AccountManager.get(mContext);
        final Intent intent = getIntent();
        // Auth token type chosen by the caller, defaulting to "Full access" when absent; a newly
        // added account's token is stored under this type.
        mAuthTokenType = intent.getStringExtra("AUTH_TYPE");
        if (mAuthTokenType == null) {
            mAuthTokenType = "Full access";
        }
    }

    @Override
    protected void auth() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", mEmail);
        params.put("password", mPassword);
        YoujiaLoginReq req = new YoujiaLoginReq(params,
                new Response.Listener<YoujiaLoginReqResult>() {
                    @Override
                    public void onResponse(YoujiaLoginReqResult result) {
                        handleLoginResponse(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleLoginErrorResponse(error);
                    }
                });

        // The request runs asynchronously on the app's shared queue, and its result arrives
        // through one of the two listeners above.
        TimeTableApp.queue().add(req);
    }

    /**
     * Hook for subclasses, called after the login is stored and before the account is written; the
     * default does nothing.
     */
    protected void onAfterLogin(String email, String pass) {
    }

    /**
     * Called when the authentication process completes.
     * 
     * @param intent
     *            The Intent is returned to
     *            AccountAuthenticatorResponse
     */
    private void finishLogin(Intent intent) {
        // These extras use the same keys that handleLoginResponse puts into the result bundle.
        final String accName = intent.getStringExtra("authAccount");
        final String accType = intent.getStringExtra("accountType");
        final String accPass = intent.getStringExtra("USER_PASS");
        final Account account = new Account(accName, accType);
        // The flag is read from the Intent that started this activity, not from the result: when
        // adding, the account is created with the password and the server's token; otherwise only
        // the stored password is replaced.
        if (getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false)) {
            String authToken = intent.getStringExtra("authtoken");
            mAccountManager.addAccountExplicitly(account, accPass, null);
            mAccountManager.setAuthToken(account, mAuthTokenType, authToken);
        } else {
            YoujiaLog.d("finishLogin>setPassword");
            mAccountManager.setPassword(account, accPass);
        }
        // The result bundle is handed over before finish, so the caller receives the account name,
        // type and token when the screen closes.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade-out runs after every finish, including the one from finishLogin.
        ActivityUtils.fadeOutFromCenter(this);
    }

    protected void handleLoginErrorResponse(VolleyError error) {
        YoujiaLog.e("LOGIN ERROR:" + error);
        mIsRequesting = false;
        DialogMaster.dismissDialog();
        Toasts.networkError();
    }

    protected void handleLoginResponse(YoujiaLoginReqResult r) {
        DialogMaster.dismissDialog();

        if (YoujiaLog.DEBUG) {
            YoujiaLog.d("r=" + r.toString());
        }

        // When ok is false, the server's error is shown on the password field and the screen stays
        // open for another try.
        if (r.ok) {
            School school = r.student.school;
            // A successful login with no school aborts here, with the dialog dismissed and
            // mIsRequesting cleared so the user can submit again.
            if (school == null) {
                Toasts.showFailure(mContext,"返回学校信息。");
                mIsRequesting = false;
                return;
            }
            mLogin.handleLoginIn(mEmail, school, r);

            onAfterLogin(mEmail, mPassword);
            String accountType = getIntent().getStringExtra("ACCOUNT_TYPE");
            // 将用户信息返回账户管理器
            final Bundle bundle = new Bundle();
            bundle.putString("authAccount", mEmail);
            bundle.putString("accountType", accountType);
            bundle.putString("authtoken", r.auth_token);
            bundle.putString("USER_PASS", mPassword);
            final Intent resultIntent = new Intent();
            resultIntent.putExtras(bundle);
            finishLogin(resultIntent);

        } else {
            Log.e("handleLogin", r.error);
            mPasswordView.setError(r.error);
        }
        // Also reached after finishLogin, so the flag is cleared even though the activity is
        // already finishing.
        mIsRequesting = false;
    }
}
