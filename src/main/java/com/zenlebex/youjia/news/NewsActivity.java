/*
 * Shows the news screen with swipe-to-refresh. A refresh either starts LoginSyncIntentService when
 * VersionUtils.isVIP() is true, or fetches one page itself with Volley and stores the parsed items
 * in the database off the UI thread. The service path reports back through a local broadcast,
 * which mRefreshNewsReceiver receives only between onResume and onPause. On a fresh start the
 * screen refreshes at once on Wi-Fi, and on other networks only when the news table is empty.
 */
package com.zenlebex.youjia.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenlebex.timetable.util.AsyncHandler;
import com.zenlebex.timetable.util.Fn;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.database.NewsContract;
import com.zenlebex.youjia.database.NewsDatabaseHelper;
import com.zenlebex.youjia.model.News;
import com.zenlebex.youjia.service.LoginSyncIntentService;
import com.zenlebex.youjia.ui.base.BaseActivity;
import com.zenlebex.youjia.util.VersionUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import java.util.List;

import zenlebex.G;
import zenlebex.ui.Toasts;

public class NewsActivity extends BaseActivity {
	/**
	 * Page number passed to NewsManager.getUrl; it starts at 1 and nothing here changes it, so
	 * every direct refresh asks for the first page.
	 */
	private int _page = 1;
	SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Static, so it holds the value set by the most recent onCreate and is shared by every
	 * instance; only the direct Volley refresh reads it.
	 */
	static String sBaseUrl;

	/**
	 * An empty or null parse result shows a failure toast and writes nothing; otherwise the insert
	 * runs through AsyncHandler so the UI thread does not wait on the database. The spinner stops
	 * in both cases.
	 */
	final void handleNewsResponse(String response) {
		final List<News> list = News.newsListOf(response);
		mSwipeRefreshLayout.setRefreshing(false);
		if (Fn.nullOrEmpty(list)) {
			Toasts.showFailure("更新新闻出错");
		} else {
			AsyncHandler.post(new Runnable() {

				@Override
				public void run() {
					// insert into db
					NewsContract.add(mContext, list);
				}
			});
		}
	}

	/**
	 * The spinner starts here; the receiver stops it on the service path, and handleNewsResponse
	 * or the error listener stops it on the Volley path.
	 */
	final void refreshNews() {
		mSwipeRefreshLayout.setRefreshing(true);
		if (VersionUtils.isVIP()) {
			LoginSyncIntentService.startRefreshNews(mContext);
		} else {
			// refresh manually
			String url = NewsManager.getUrl(sBaseUrl, _page);
			StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					handleNewsResponse(response);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError e) {
					mSwipeRefreshLayout.setRefreshing(false);
					Toasts.networkError();
				}
			});
			_requestQueue.add(stringRequest);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_v2);
		// Read before any refresh below, because the Volley path builds its URL from it.
		sBaseUrl = getIntent().getStringExtra("resUrl");
		initViews();

		// Must be assigned before any refreshNews call, since refreshNews and every callback call
		// setRefreshing on it.
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_1, // Refresh progress indicator 1
				R.color.refresh_color_2, // Refresh progress indicator 2
				R.color.refresh_color_3, // Refresh progress indicator 3
				R.color.refresh_color_4); // Refresh progress indicator 4

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshNews();
			}
		});

		// 在wifi网络环境下刷新新闻
		if (savedInstanceState == null) {
			if (G.isWifi()) {
				refreshNews();
			} else { //移动网络环境下，如果数据为空则刷新
				// The emptiness check queries the database, so it runs through AsyncHandler;
				// refreshNews touches views, so it is posted back with runOnUiThread.
				AsyncHandler.post(new Runnable() {

					@Override
					public void run() {
						NewsDatabaseHelper helper = NewsDatabaseHelper.from(mContext);
						if (helper.isEmpty()) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									refreshNews();	
								}
							});
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.add(Menu.NONE, R.id.menu_refresh, Menu.NONE, R.string.refresh);
		refreshItem.setIcon(R.drawable.ic_menu_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refreshNews();
			break;
		default:
			// Anything other than the refresh item goes to the base class.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so a broadcast sent while paused is not
		// delivered to this receiver.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRefreshNewsReceiver);
	}

	/**
	 * Handles completion of the service refresh. It stops the spinner and shows a toast whose
	 * success style follows "is_ok" (false when the extra is absent), along with the message the
	 * service sent.
	 */
	private final BroadcastReceiver mRefreshNewsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean ok = intent.getBooleanExtra("is_ok", false);
			String message = intent.getStringExtra("message");
			mSwipeRefreshLayout.setRefreshing(false);
			if (YoujiaLog.INFO) {
				YoujiaLog.i("refreshNewsDone ok=" + ok + ",message=" + message);
			}
			Toasts.show(ok, message);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again each time the activity comes to the foreground.
		final IntentFilter refreshFilter = new IntentFilter("action.ACTION_REFRESH_NEWS_DONE");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mRefreshNewsReceiver, refreshFilter);
	}
}
