/*
 * GET of the valid code URL with the key appended as is, mapped by BaseReq into
 * EasValidCodeReqResult with a 20 second timeout and no retry.
 */
package com.zenlebex.timetable.http;

import com.android.volley.Response;
import com.zenlebex.youjia.api.ApiClient;

public class EasValidCodeRequest extends BaseReq<EasValidCodeReqResult> {
    public EasValidCodeRequest(
            String key,
            Response.Listener<EasValidCodeReqResult> res,
            Response.ErrorListener listener) {

        super(
                ApiClient.getEasVolidCodeUrl() + "/" + key,
                EasValidCodeReqResult.class,
                res,
                listener
        );
    }
}
