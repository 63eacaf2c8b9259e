/*
 * Wraps the list of News built by News.newsListOf from a reply array.
 */
package com.zenlebex.youjia.requests.news;

import com.alibaba.fastjson.JSONArray;
import com.zenlebex.youjia.model.News;

import java.util.List;

public class NewsListResult {

	public List<News> newsList;

	public NewsListResult(JSONArray json) {
        newsList = News.newsListOf(json);
	}

}
