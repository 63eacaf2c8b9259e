/*
 * GET of the EAS list URL with the key appended as is as a path segment, mapped by BaseReq into
 * EasListResult.
 */
package com.zenlebex.timetable.http;

import com.android.volley.Response;
import com.zenlebex.youjia.api.ApiClient;

public class EasListReq extends BaseReq<EasListResult> {
    public EasListReq(
            String key,
            Response.Listener<EasListResult> res,
            Response.ErrorListener listener
    ) {
        super(
                ApiClient.getEasListUrl() + "/" + key,
                EasListResult.class,
                res,
                listener
        );
    }
}
