/*
 * Builds request URLs. A resUrl that starts with "http" is used as it is, and any other value is
 * taken as a path under the news base of the app server (ApiClient.NEWS_BASE).
 */
package com.zenlebex.youjia.news;

import com.zenlebex.youjia.api.ApiClient;

public class NewsManager{
	public static String getUrl(String resUrl, int page) {
		String url = "";
		if (resUrl.startsWith("http")) {
			// Always asks for 10 items; for page 2 the query string is "?page=2&count=10".
			url = String.format("%s?page=%d&count=%d", resUrl, page, 10);
		} else {
			url = String.format(ApiClient.NEWS_BASE + "%s?page=%d&count=%d", resUrl, page, 10);
		}
		return url;
	}

	public static String getContentUrl(String resUrl, String contentUrl) {
		String url = "";
		if (resUrl != null && resUrl.startsWith("http")) {
			// Adds a trailing slash so the base and the content path do not run together.
			if (!resUrl.endsWith("/")) {
				resUrl = resUrl + "/";
			}
			url = resUrl + contentUrl;
		} else {
			url = ApiClient.NEWS_BASE + "content/"+contentUrl;
		}
		return url;
	}
}
