package com.zenlebex.youjia.requests.news;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zenlebex.youjia.news.NewsManager;

/**
 * GETs one article's content (HTML) by its news id.
 */
public class NewsReq extends StringRequest {

	public NewsReq(String newsId, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, NewsManager.getContentUrl(null, newsId), listener, errorListener);
	}
}
