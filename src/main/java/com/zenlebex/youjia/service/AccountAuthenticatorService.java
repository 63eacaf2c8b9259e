package com.zenlebex.youjia.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.zenlebex.youjia.model.Login;

/**
 * Owns the app's account type (res/xml/authenticator.xml) so the login form may add accounts;
 * adding or renewing one opens Login.accountAuthenticatorActivity().
 */
public class AccountAuthenticatorService extends Service {
	public static final String ACCOUNT_TYPE = "com.zenlebex.youjia.account";
	public static final String AUTH_TYPE = "Full access";

	private Authenticator mAuthenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mAuthenticator.getIBinder();
	}

	public static class Authenticator extends AbstractAccountAuthenticator {
		private final Context mContext;

		public Authenticator(Context context) {
			super(context);
			mContext = context;
		}

		/** The login form's intent; it answers the response once the login is done. */
		Bundle loginIntent(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String accountName, boolean adding) {
			Intent intent = new Intent(mContext, Login.getLogin(mContext).accountAuthenticatorActivity());
			intent.putExtra("ACCOUNT_TYPE", accountType);
			intent.putExtra("AUTH_TYPE", authTokenType);
			intent.putExtra("ACCOUNT_NAME", accountName);
			intent.putExtra("IS_ADDING_ACCOUNT", adding);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			Bundle bundle = new Bundle();
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
			return bundle;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) {
			return loginIntent(response, accountType, authTokenType, null, true);
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			return loginIntent(response, account.type, authTokenType, account.name, false);
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			String token = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
			if (token == null) {
				return loginIntent(response, account.type, authTokenType, account.name, false);
			}
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, token);
			return result;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return authTokenType;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			Bundle result = new Bundle();
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			return result;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}
	}
}
