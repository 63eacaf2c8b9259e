package com.zenlebex.youjia.requests.news;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zenlebex.youjia.api.ApiClient;

/**
 * GETs one article's content (HTML) by its news id.
 */
public class NewsReq extends StringRequest {

	public NewsReq(String newsId, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, ApiClient.NEWS_BASE + "content/" + newsId, listener, errorListener);
	}
}
