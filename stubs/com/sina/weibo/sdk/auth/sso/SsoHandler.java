// Stand-in for Sina Weibo SDK's SSO login: grants a local token at once, without the Weibo app.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {
    private final Activity activity;
    private final String appKey;

    public SsoHandler(Activity activity, String appKey) {
        this.activity = activity;
        this.appKey = appKey;
    }

    /** Answers with access_token, expires_in and uid; fails when the activity or app key is missing. */
    public void authorize(WeiboAuthListener listener) {
        if (activity == null || TextUtils.isEmpty(appKey)) {
            listener.onWeiboException(new WeiboException("authorize failed: no activity or app key"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "7776000");
        values.putString("uid", String.valueOf(Math.abs(UUID.nameUUIDFromBytes(appKey.getBytes()).getLeastSignificantBits())));
        listener.onComplete(values);
    }
}
