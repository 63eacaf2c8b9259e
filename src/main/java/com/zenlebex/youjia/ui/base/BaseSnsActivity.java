/*
 * Sets the subclass's layout as soon as onCreate runs, and gives sharing screens the Renren client
 * and a Weibo access token. setupWeiboAccessToken either passes the saved token on at once, or
 * runs Weibo SSO authorization, saves a valid result through Oauth2TokenKeeper and passes that on.
 * Subclasses get the token by overriding onWeiboTokenSet, which does nothing by default.
 */
package com.zenlebex.youjia.ui.base;

import android.os.Bundle;

import com.renn.rennsdk.RennClient;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.sns.Oauth2Token;
import com.zenlebex.youjia.sns.Oauth2TokenKeeper;

import zenlebex.ui.Toasts;

/**
 * Screens that share to social networks; the layout comes from layoutResId().
 */
public abstract class BaseSnsActivity extends BaseActivity {

	protected abstract int layoutResId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the content view right after super.onCreate lets subclasses find their views in
		// their own onCreate.
		setContentView(layoutResId());
	}

	protected RennClient getRenren() {
		return RennClient.getInstance(mContext);
	}

	/**
	 * Hands the saved Weibo token to onWeiboTokenSet, or authorizes and saves a new one first.
	 */
	protected void setupWeiboAccessToken() {
		Oauth2Token token = Oauth2TokenKeeper.readWeiboToken(mContext);
		if (token.isSessionValid()) {
			onWeiboTokenSet(token.toWeiboToken());
			return;
		}
		new SsoHandler(this, "YOUR_WEIBO_APP_KEY").authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// The token is built from the bundle's access_token, expires_in and uid strings
				// and checked before it is kept, so a token that is not session-valid is never
				// saved.
				Oauth2Token newToken = new Oauth2Token(values.getString("access_token"),
						values.getString("expires_in"), values.getString("uid"));
				if (newToken.isSessionValid()) {
					Oauth2TokenKeeper.keepWeiboToken(mContext, newToken);
					onWeiboTokenSet(newToken.toWeiboToken());
				} else {
					// An invalid new token, a cancel and an exception all end in the same
					// login-failure toast.
					onCancel();
				}
			}

			@Override
			public void onCancel() {
				Toasts.showFailure(mContext, R.string.msg_login_fail);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				onCancel();
			}
		});
	}

	protected void onWeiboTokenSet(Oauth2AccessToken accessToken) {
	}
}
