/*
 * Holds one OAuth2 login for a social platform: access and refresh tokens, user id, display name
 * and an absolute expiry in epoch milliseconds. It is built from a Weibo SDK token, from a QQ
 * login JSON reply, or empty so storage code can fill its fields, and can be turned back into a
 * Weibo SDK token.
 */
package com.zenlebex.youjia.sns;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2Token {

	public String accessToken;
	public String refreshToken;
	public String uid;
	public String uname;

	/**
	 * Absolute expiry time in milliseconds; 0 means unknown, and isSessionValid treats that as
	 * never expiring.
	 */
	private long expires;

	public Oauth2Token() {
		accessToken = "";
		refreshToken = "";
		uid = "";
		uname = "";
	}

	public Oauth2Token(Oauth2AccessToken token, String uname) {
		accessToken = token.getToken();
		refreshToken = token.getRefreshToken();
		uid = token.getUid();
		this.uname = uname;
		expires = token.getExpiresTime();
	}

	/**
	 * expires_in is a relative count of seconds, which setExpiresIn turns into an absolute time.
	 */
	public Oauth2Token(String access_token, String expires_in, String uid) {
		refreshToken = "";
		accessToken = access_token;
		setExpiresIn(expires_in);
		this.uid = uid;
		uname = "";
	}

	/**
	 * Returns null when any of the three keys is missing, since the exception is caught and the
	 * token stays unset.
	 */
	public static Oauth2Token fromQQ(JSONObject json) {
		Oauth2Token token = null;
		try {
			String access_token = json.getString("access_token");
			String expires_in = json.getString("expires_in");
			String openid = json.getString("openid");
			token = new Oauth2Token(access_token, expires_in, openid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return token;
	}

	public long getExpires() {
		return expires;
	}

	/**
	 * 判断token是否有效
	 * 
	 * @return Is Session Valid
	 */
	public boolean isSessionValid() {
		// Valid needs a non-empty access token and either no expiry (0) or a current time before
		// it.
		return !TextUtils.isEmpty(accessToken)
				&& (expires == 0 || (System.currentTimeMillis() < expires));
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public void setExpiresIn(String expiresIn) {
		// Null or "0" leaves expires at its default 0, meaning no expiry; for example "7200" gives
		// now plus 7,200,000 ms. A non-numeric string throws NumberFormatException from parseLong.
		if (expiresIn != null && !expiresIn.equals("0")) {
			setExpires(System.currentTimeMillis() + Long.parseLong(expiresIn)
					* 1000);
		}
	}

	public Oauth2AccessToken toWeiboToken() {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(uid);
		token.setExpiresTime(expires);
		token.setRefreshToken(refreshToken);
		token.setToken(accessToken);
		return token;
	}
}
