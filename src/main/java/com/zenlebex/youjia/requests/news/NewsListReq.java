/*
 * Posts the given form parameters to the news list endpoint and turns the JSON array reply into a
 * NewsListResult for the listener; parse failures reach the error listener as a ParseError through
 * the base class.
 */
package com.zenlebex.youjia.requests.news;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.requests.BaseJSONArrayFormReq;

import java.util.Map;

public class NewsListReq extends BaseJSONArrayFormReq<NewsListResult> {

	public NewsListReq(Map<String, String> params,
			Response.Listener<NewsListResult> listener,
			Response.ErrorListener errorListener) {
		super(ApiClient.API_VIP_NEWS_LIST,
                params, listener, errorListener);
	}

	@Override
	protected NewsListResult parseJSONArray(JSONArray json) {
		return new NewsListResult(json);
	}
	
}
