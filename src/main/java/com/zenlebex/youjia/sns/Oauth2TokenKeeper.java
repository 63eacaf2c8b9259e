/*
 * Saves and loads Oauth2Token values in one SharedPreferences file, with each field under a key
 * prefixed by the Platform constant name, such as "QQ_access_token". Keep and read come in pairs
 * for QQ and Weibo, and each pair goes through the same private helpers, so the key scheme lives
 * in one place and a token always reads back from the keys it was written under.
 */
package com.zenlebex.youjia.sns;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * token 保存
 * 
 */
public class Oauth2TokenKeeper {

	private static void keepOauth2Token(Context ctx, Oauth2Token token,
			Platform p) {
		SharedPreferences pref = ctx.getSharedPreferences("sns_oauth2_token",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(p.name() + "_access_token", token.accessToken);
		editor.putString(p.name() + "_refresh_token", token.refreshToken);
		editor.putString(p.name() + "_uid", token.uid);
		editor.putString(p.name() + "_uname", token.uname);
		editor.putLong(p.name() + "_expires", token.getExpires());
		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();
	}

	public static void keepQQToken(Context ctx, Oauth2Token token) {
		Oauth2TokenKeeper.keepOauth2Token(ctx, token, Platform.QQ);
	}

	public static void keepWeiboToken(Context ctx, Oauth2Token token) {
		Oauth2TokenKeeper.keepOauth2Token(ctx, token, Platform.WEIBO);
	}

	/**
	 * A platform never saved yields empty strings and expiry 0, which isSessionValid reports as
	 * invalid because the access token is empty.
	 */
	private static Oauth2Token readOauth2Token(Context ctx, Platform p) {
		Oauth2Token token = new Oauth2Token();
		SharedPreferences pref = ctx.getSharedPreferences("sns_oauth2_token",
				Context.MODE_APPEND);
		token.accessToken = pref.getString(p.name() + "_access_token", "");
		token.refreshToken = pref.getString(p.name() + "_refresh_token", "");
		token.uid = pref.getString(p.name() + "_uid", "");
		token.uname = pref.getString(p.name() + "_uname", "");
		token.setExpires(pref.getLong(p.name() + "_expires", 0));
		return token;
	}

	public static Oauth2Token readQQToken(Context ctx) {
		return Oauth2TokenKeeper.readOauth2Token(ctx, Platform.QQ);
	}

	public static Oauth2Token readWeiboToken(Context ctx) {
		return Oauth2TokenKeeper.readOauth2Token(ctx, Platform.WEIBO);
	}
}
