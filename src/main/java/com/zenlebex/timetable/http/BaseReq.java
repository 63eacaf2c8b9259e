/*
 * Volley request base that decodes a JSON envelope into a typed BaseResult subclass.
 * parseNetworkResponse checks the envelope's ok flag, turns failures into FaildError, and maps
 * successes with fastjson, unwrapping a data object first. deliverResponse then hands the result
 * to the listener. getHeaders adds the login token as a cookie whenever one exists, and every
 * constructor turns Volley caching off.
 */
package com.zenlebex.timetable.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenlebex.youjia.error.FaildError;
import com.zenlebex.youjia.error.JSONError;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.util.DumpUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseReq<T extends BaseResult> extends Request<T> {
    private final Response.Listener<T> mListener;
    private final Map<String, String> mParams;
    private final Class<T> mClazz;
    /**
     * Created lazily by getHeaders when a token exists, then changed in place, so a
     * caller-supplied map also gains the Cookie entry.
     */
    private Map<String, String> mHeaders;

    public BaseReq(
            int method,
            String url,
            Class<T> clazz,
            Map<String, String> params,
            Map<String, String> headers,
            Response.Listener<T> listener,
            Response.ErrorListener errorListener
    ) {
        super(method, url, errorListener);
        VolleyLog.d("Begin Req method:%d url: %s, requestParams:%s", method, url, params + "");
        this.mListener = listener;
        this.mParams = params;
        this.mHeaders = headers;
        this.mClazz = clazz;

        setShouldCache(false);
    }

    /**
     * GET form used by EasListReq and EasValidCodeRequest, with no params or extra headers.
     */
    public BaseReq(String url, Class<T> outClazz, Response.Listener<T> res, Response.ErrorListener listener) {
        this(Method.GET, url, outClazz, null, null, res, listener);
        // 20 second timeout, no retries
        setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 0.0F));
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Read on each call, so a token obtained after construction is still sent; with no token
        // and no headers, Volley's default headers are returned.
        String authToken = Login.getAuthToken();
        if (!TextUtils.isEmpty(authToken)) {
            if (mHeaders == null) {
                mHeaders = new HashMap<>();
            }

            // For token abc the value is token=abc;path=/, and put replaces any earlier Cookie, so
            // repeated calls don't pile up entries.
            String cookie = String.format("%s=%s;path=/", "token", authToken);
            Log.i("BaseReq", "Add request header Cookie");
            mHeaders.put("Cookie", cookie);
        }
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> res;

        String json = "";

        try {
            json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers)
            );
            VolleyLog.d("End Req method:%d url: %s, responseBody:%s", getMethod(), getUrl(), json);
            VolleyLog.v("Response headers %s ", response.headers + "");

            JSONObject j = JSON.parseObject(json);

            // getBooleanValue treats a missing ok as false, so a body without the flag fails with
            // a null code and message.
            if (!j.getBooleanValue("ok")) {
                String errorCode = j.getString("code");
                String errorMsg = j.getString("message");

                if ("USER_NOT_LOGIN".equals(errorCode)) {
                }

                Log.e(
                        "BaseReq",
                        "Failed to " + DumpUtils.dumpVolleyMethod(getMethod()) +
                                " " + getUrl() + " error:" +
                                "code=" + errorCode + "," +
                                "message=" + errorMsg
                );

                res = Response.error(new FaildError(errorMsg, errorCode));
            } else {
                // unwrap the "data" payload and keep the ok flag on it
                if (j.containsKey("data")) {
                    // Example: ok true with data {eas: [...]} becomes {eas: [...], ok: true}
                    // before mapping, and a top-level message is not carried over.
                    JSONObject dataObject = j.getJSONObject("data");
                    dataObject.put("ok", true);
                    j = dataObject;
                }
                res = Response.success(
                        JSONObject.toJavaObject(j, mClazz),
                        HttpHeaderParser.parseCacheHeaders(response)
                );
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            res = Response.error(new ParseError(e));
        } catch (JSONException e) {
            // Malformed JSON surfaces as JSONError, while an unsupported charset gives Volley's
            // ParseError.
            Log.e("BaseReq", "Failed to req " + getUrl() + e);
            res = Response.error(new JSONError(e));
        }

        return res;
    }
}
