/*
 * Helpers for the WeChat app and for QQ login. A single lazily created Tencent instance is shared
 * across calls and primed with the last saved QQ token. reqQQAccessToken starts a login through it
 * and, when the reply holds a valid token, saves it and passes it to the listener.
 */
package com.zenlebex.youjia.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.zenlebex.youjia.util.VersionUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import org.json.JSONException;
import org.json.JSONObject;

import zenlebex.ui.Toasts;

public class SnsUtils {
	public interface Oauth2TokenSetListener {
		public void onTokenSet(Oauth2Token token);
	}

	public interface QQAuthTokenSetListener extends Oauth2TokenSetListener {
	}

	/**
	 * Created on the first call to tencent() and reused by every later call.
	 */
	private static Tencent _tencent;

	public static boolean isWXAppInstalled(Context context) {
		return VersionUtils.hasPackage(context, "com.tencent.mm");
	}

	/**
	 * Returns false if the app has no launch intent or starting it throws; any exception is
	 * swallowed.
	 */
	public static boolean openWXApp(Context context) {
		try {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage("com.tencent.mm");
			if (intent != null) {
				context.startActivity(intent);
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	public static Tencent reqQQAccessToken(Activity activity,
			final Oauth2TokenSetListener listener) {
		final Context appCtx = activity.getApplicationContext();
		final Tencent tencent = SnsUtils.tencent(appCtx);
		String scope = "get_simple_userinfo,add_share,add_topic,upload_pic";
		// Only onComplete is overridden, so cancel and error keep the base listener's logging and
		// toasts, and the base success toast is replaced here.
		tencent.login(activity, scope, new TencentBaseUiListener() {
			@Override
			public void onComplete(JSONObject values) {
				try {
					if (YoujiaLog.DEBUG) {
						YoujiaLog.d("qq onComplete" + values.toString(4));
					}
					Oauth2Token token = Oauth2Token.fromQQ(values);
					// When the reply lacks a usable token, nothing is saved and the listener is
					// not called.
					if (token.isSessionValid()) {
						Toasts.showShort("QQ授权成功");
						Oauth2TokenKeeper.keepQQToken(appCtx, token);
						listener.onTokenSet(token);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return tencent;
	}

	public static Tencent tencent(Context context) {
		if (_tencent == null) {
			String qqAppid = "YOUR_QQ_APP_ID";
			_tencent = Tencent.createInstance(qqAppid, context);
			Oauth2Token token = Oauth2TokenKeeper.readQQToken(context);
			_tencent.setOpenId(token.uid);
			// The saved expiry is absolute milliseconds, passed as its decimal string; a
			// never-saved token gives an empty open id and token with "0".
			_tencent.setAccessToken(token.accessToken, "" + token.getExpires());
		}
		return _tencent;
	}
}
