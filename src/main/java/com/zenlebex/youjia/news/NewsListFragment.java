/*
 * Loads news rows from News.CONTENT_URI with a CursorLoader and, in cursorToList, splits them into
 * top stories that have pictures and ordinary stories. Top stories feed a horizontally paged
 * header shown as list row 0, and ordinary stories become the list adapter's data. The combined
 * order, top stories first, goes into the static sCurrentNewsList that NewsDetailActivity pages
 * through, and its adapter is notified when it exists. Whenever hasTopNews() is true, row
 * positions in getCount, getItemViewType, getView and onListItemClick are shifted by one for the
 * header.
 */
package com.zenlebex.youjia.news;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;
import com.zenlebex.timetable.ui.base.GeneralListFragmentLoader;
import com.zenlebex.timetable.util.Numbers;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.database.NewsContract;
import com.zenlebex.youjia.model.News;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NewsListFragment extends GeneralListFragmentLoader<News> {
	/**
	 * Set in onCreate and used by both adapters for thumbnails and header images, so it must be
	 * created before the first row is drawn.
	 */
	volatile Picasso picasso;

	/**
	 * Puts one extra row at position 0 when there are top stories, so list rows and data indexes
	 * differ by one.
	 */
	class NewsListAdapter extends ArrayAdapter<News> {
		private final LayoutInflater mInflater;

		public NewsListAdapter(Context context, ArrayList<News> newsList) {
			super(context, R.layout.news_item, newsList);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int cnt = super.getCount();
			boolean hasTopNews = hasTopNews();
			// For example, 8 ordinary stories plus a header give 9 rows.
			return cnt + (hasTopNews ? 1 : 0);
		}

		public int getItemViewType(int position) {
			boolean hasTopNews = hasTopNews();
			// Type 0 is the header pager and type 1 an ordinary row; without top stories the
			// ArrayAdapter default is used, matching the count of 1 in getViewTypeCount.
			return hasTopNews ? (position == 0 ? 0 : 1) : super.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean hasTopNews = hasTopNews();
			if (hasTopNews) {
				// check if is top view
				if (position == 0) {
					// top news is position 0
					return topNewsContainer(mInflater, parent);
				}
				// Turns the row into a data index, so row 3 shows item 2.
				position -= 1;
			}

			final NewsViewHolder holder;
			// A recycled view that contains a pager is the header layout, not news_item, so it is
			// not reused and a fresh row is inflated instead.
			if (convertView == null || convertView.findViewById(R.id.pager) != null) {
				holder = new NewsViewHolder();
				convertView = mInflater.inflate(R.layout.news_item, parent, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.news_title);
				holder.summaryView = (TextView) convertView.findViewById(R.id.news_summary);
				holder.thumbView = (ImageView) convertView.findViewById(R.id.news_image_thumb);

				// cache
				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}

			final News news = getItem(position);
			holder.titleView.setText(news.title);
			holder.summaryView.setText(news.summary);

			// set even/odd background
			convertView.setBackgroundResource(Numbers.isEven(position) ? R.color.white : R.color.gray_white);

			// Hidden first so a recycled row does not keep the previous story's thumbnail; it is
			// shown again only when this story has a picture.
			holder.thumbView.setVisibility(View.GONE);
			if (news.hasPic()) {
				String thumbUrl = news.previewPic().getSmallUrl();
				if (YoujiaLog.INFO) {
					YoujiaLog.i("thumbUrl=" + thumbUrl);
				}
				picasso.load(thumbUrl).placeholder(R.drawable.img_loading_placehoder).into(holder.thumbView);

				holder.thumbView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			boolean hasTopNews = hasTopNews();
			return hasTopNews ? 2 : 1;
		}
	}

	static class NewsViewHolder {
		ImageView thumbView;
		TextView summaryView;
		TextView titleView;
	}

	/**
	 * Supplies the header's pages from mTopNews. Each page is inflated on demand and removed in
	 * destroyItem, and tapping it opens that story's details.
	 */
	class TopNewsViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

		@Override
		public int getCount() {
			return mTopNews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final News topNews = mTopNews.get(position);
			if (DEBUG) {
				YoujiaLog.d("DEBUG TOPNEWS=" + topNews.title);
			}
			View view = LayoutInflater.from(mContext).inflate( //
					R.layout.news_list_image_header, container, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.news_image);
			TextView titleView = (TextView) view.findViewById(R.id.news_image_title);
			TextView indicatorTextView = (TextView) view.findViewById(R.id.image_index_indicator);

			titleView.setText(topNews.title);
			// For the second of three top stories this reads "2/3".
			indicatorTextView.setText((position + 1) + "/" + getCount());

			String topImgUrl = topNews.previewPic().getMediumUrl();

			if (YoujiaLog.INFO) {
				YoujiaLog.i("topImg url=" + topImgUrl);
			}
			picasso.load(topImgUrl).into(imageView);

			// set onclick listener
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterDetails(topNews);
				}
			});
			// The view is added to the container before it is returned, and isViewFromObject
			// matches the page by that same view object.
			container.addView(view, 0);

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	/**
	 * Shared with NewsDetailActivity and its adapter; it is cleared and rebuilt on every cursor
	 * load.
	 */
	public static List<News> sCurrentNewsList = Lists.newArrayList();

	/**
	 * Replaced on every load, and empty when it has no top stories; hasTopNews() reads it to decide
	 * whether the header row exists.
	 */
	public List<News> mTopNews = Lists.newArrayList();

	@Override
	protected Uri contentUri() {
		return News.CONTENT_URI;
	}
	@Override
	protected ArrayAdapter<News> createAdapter(ArrayList<News> newsList) {
		return new NewsListAdapter(mContext, newsList);
	}

	@Override
	protected Collection<News> cursorToList(Cursor cursor) {
		// A story counts as a top story only if it is marked top and also has a picture; a top
		// story without a picture goes to the ordinary list. Only the ordinary stories are
		// returned to become the list adapter's data.
		List<News> newsList = NewsContract.cursorToNews(cursor);

		List<News> splitTopNews = Lists.newArrayList();
		List<News> otherNews = Lists.newArrayList();

		for (News news : newsList) {
			if (news.top && news.hasPic()) {
				splitTopNews.add(news);
			} else {
				otherNews.add(news);
			}
		}

		// When this load has no top stories, mTopNews is emptied so the header goes too.
		if (splitTopNews.size() > 0) {
			// Both groups are sorted by News natural ordering, which overrides the loader's
			// created DESC order.
			Collections.sort(splitTopNews);
			mTopNews.clear(); // 清空新闻列表
			mTopNews.addAll(splitTopNews); // 添加新元素
			YoujiaLog.i("HAS topNews " + splitTopNews.size());
		} else {
			mTopNews.clear();
			YoujiaLog.i("NO TOP NEWS");
		}

		if (otherNews.size() > 0) {
			Collections.sort(otherNews);
		}

		// Rebuilt so detail paging follows the same order, top stories then ordinary ones.
		sCurrentNewsList.clear();
		if (!mTopNews.isEmpty()) {
			sCurrentNewsList.addAll(splitTopNews);
		}

		if (!otherNews.isEmpty()) {
			sCurrentNewsList.addAll(otherNews);
		}

		// The static adapter exists only once NewsDetailActivity has run initViews; notifying it
		// keeps its page count in step with the rebuilt list.
		if (NewsDetailActivity.sArticlePagerAdapter != null) {
			NewsDetailActivity.sArticlePagerAdapter.notifyDataSetChanged();
		}

		return otherNews;
	}

	@Override
	protected int loaderId() {
		// Identifies this fragment's loader.
		return 14040801;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picasso = Picasso.with(mContext);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Requests News.QUERY_COLUMNS for every row, newest first by the created column.
		return new CursorLoader(mContext, News.CONTENT_URI, //
				News.QUERY_COLUMNS, // columns
				null, null, "created DESC ");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_content_pull_to_refresh, container, false);
	}

	/**
	 * Anything that is not a News is logged instead of opening details. A News is passed as a
	 * Parcelable extra, which NewsDetailActivity then looks up in sCurrentNewsList.
	 */
	void enterDetails(Object obj) {
		if (obj != null && obj instanceof News) {
			Intent intent = new Intent(mContext, NewsDetailActivity.class);
			intent.putExtra("com.zenlebex.youjia.news", (News) obj);
			startActivity(intent);
			ActivityUtils.overideActivityTransitionAnimation(getActivity());
		} else {
			YoujiaLog.e(" NOT A NEWS  OBJECT: " + obj);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Row 0 is the header pager, so clicks on it are ignored; each pager page handles its own
		// taps.
		if (hasTopNews()) {
			// position 0 is the top news pager
			if (position == 0) {
				if (DEBUG) {
					YoujiaLog.i("TOP NEWS CLICK VIEW IS =" + v);
				}
				return;
			} else {
				// Subtracts one for the header, the same offset getView applies.
				Object obj = l.getItemAtPosition(position - 1);
				enterDetails(obj);
				return;
			}
		}

		Object obj = l.getItemAtPosition(position);
		enterDetails(obj);
	}

	public boolean hasTopNews() {
		return mTopNews != null && !mTopNews.isEmpty();
	}

	/**
	 * Builds a header view whose pager reads mTopNews through a new TopNewsViewPagerAdapter.
	 */
	public View topNewsContainer(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.news_top_news_pager, container, false);
		// 获取到ViewPagerAdapter
		TopNewsViewPagerAdapter pagerAdapter = new TopNewsViewPagerAdapter();
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		// 挂接到ViewPager上
		pager.setAdapter(pagerAdapter);
		return view;
	}

}
