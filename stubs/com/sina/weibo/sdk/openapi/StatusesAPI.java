// Stand-in for Sina Weibo SDK's statuses API: a picture post answers at once, without a network.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
    private final String appKey;
    private final Oauth2AccessToken token;

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.appKey = appKey;
        this.token = token;
    }

    /** Succeeds when there is an app key, a valid token, text and a picture. */
    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        // lat and lon are ignored here, while Weibo's API attaches them to the new status as its
        // location.
        String missing = TextUtils.isEmpty(appKey) ? "app key"
                : token == null || TextUtils.isEmpty(token.getToken())
                || (token.getExpiresTime() != 0 && token.getExpiresTime() < System.currentTimeMillis()) ? "valid token"
                : TextUtils.isEmpty(content) ? "text" : bitmap == null ? "picture" : null;
        if (missing != null) {
            listener.onWeiboException(new WeiboException("upload failed: no " + missing));
            return;
        }
        try {
            JSONObject status = new JSONObject().put("id", System.currentTimeMillis()).put("text", content)
                    .put("uid", token.getUid()).put("pic_size", bitmap.getWidth() + "x" + bitmap.getHeight());
            listener.onComplete(status.toString());
        } catch (JSONException e) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}
