// Stand-in for Tencent Open SDK (QQ login, Qzone share): answers at once, without a network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class Tencent {
    private final String appId;
    private String openId, accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void setOpenId(String openId) { this.openId = openId; }

    /**
     * The expiry argument is ignored, so a token never expires here, while the SDK keeps the
     * expiry with the token.
     */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
    }

    /** Grants a new token for the scope; fails when the activity or scope is missing. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (activity == null || TextUtils.isEmpty(scope) || TextUtils.isEmpty(appId)) {
            listener.onError(new UiError(-1, "login failed", "missing activity, scope or app id"));
            return -1;
        }
        accessToken = UUID.randomUUID().toString().replace("-", "");
        if (TextUtils.isEmpty(openId)) openId = UUID.nameUUIDFromBytes(appId.getBytes()).toString();
        JSONObject r = new JSONObject();
        try {
            r.put("ret", 0).put("openid", openId).put("access_token", accessToken).put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        listener.onComplete(r);
        return 0;
    }

    /** Succeeds when there is a token, a title, a summary and readable images. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        String missing = null;
        if (TextUtils.isEmpty(accessToken)) missing = "access_token";
        else if (TextUtils.isEmpty(params.getString("title"))) missing = "title";
        else if (TextUtils.isEmpty(params.getString("summary"))) missing = "summary";
        else {
            // Only readable local paths pass; an http image URL fails here, though the SDK also
            // accepts network image URLs.
            List<String> images = params.getStringArrayList("imageUrl");
            if (images == null || images.isEmpty()) missing = "imageUrl";
            else for (String p : images) if (p == null || !new File(p).canRead()) missing = "imageUrl " + p;
        }
        if (missing != null) {
            listener.onError(new UiError(-6, "share failed", "missing " + missing));
            return;
        }
        JSONObject r = new JSONObject();
        try {
            r.put("ret", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        listener.onComplete(r);
    }
}
