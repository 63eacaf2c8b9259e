/*
 * Pages through article details in a ViewPager. The adapter takes its size from the static
 * NewsListFragment.sCurrentNewsList and builds one NewsDetailsFragment per index, so that list
 * must already be filled by NewsListFragment. The first page is the index of the News passed as a
 * Parcelable extra. The adapter is kept in a static field so NewsListFragment can notify it when
 * the list is rebuilt. The share action builds a plain-text intent from the News on the current
 * page.
 */
package com.zenlebex.youjia.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.squareup.picasso.Picasso;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.News;
import com.zenlebex.youjia.ui.base.BaseActivity;

public class NewsDetailActivity extends BaseActivity {
	/**
	 * Static so NewsListFragment.cursorToList can call notifyDataSetChanged on it after a reload.
	 */
	static ArticlePagerAdapter sArticlePagerAdapter;
	private ViewPager mNewsViewPager;

	static Picasso picasso;
	private News _news;

	private void doShareThisNews() {
		// The page index is used directly as an index into sCurrentNewsList, which works because
		// the adapter counts that same list.
		int newsIndex = mNewsViewPager.getCurrentItem();
		News curNews = NewsListFragment.sCurrentNewsList.get(newsIndex);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(Intent.EXTRA_SUBJECT, "分享新闻");
		// Joins the title, summary, creator and source URL into one line with fixed wording around
		// them.
		String text = "《" + curNews.title + "》" + curNews.summary + " 来自" + curNews.creator + " " + curNews.sourceUrl + " 由 @示例应用 分享";
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_TITLE, "分享新闻");
		intent.setType("text/plain");
		// The chooser makes the user pick the receiving app each time.
		startActivity(Intent.createChooser(intent, "分享新闻到"));
	}

	private void shareThisNews() {
		doShareThisNews();
	}

	@Override
	protected void initViews() {
		super.initViews();

		mNewsViewPager = (ViewPager) findViewById(R.id.pager);
		sArticlePagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager());
		mNewsViewPager.setAdapter(sArticlePagerAdapter);

		_news = getIntent().getParcelableExtra("com.zenlebex.youjia.news");
		// indexOf depends on News equality and returns -1 when there is no match; ViewPager clamps
		// that to the first page.
		int newsIndex = NewsListFragment.sCurrentNewsList.indexOf(_news);
		mNewsViewPager.setCurrentItem(newsIndex);
	}

	@Override
	public void onBackPressed() {
		// Lets the current detail fragment consume the back press first; the activity goes back
		// only when the fragment returns false. Any exception falls back to the default behaviour.
		int currentItem = mNewsViewPager.getCurrentItem();
		try {
			NewsDetailsFragment fragment = (NewsDetailsFragment) mNewsViewPager.getAdapter().instantiateItem( //
					null, currentItem);
			if (fragment != null) {
				if (!fragment.onBackPressed()) {
					super.onBackPressed();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);
		initViews();
		// Kept statically so detail pages can load images through the same instance.
		picasso = Picasso.with(mContext);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem shareItem = menu.add(Menu.NONE, R.id.action_share, Menu.NONE, R.string.action_share);
		shareItem.setIcon(android.R.drawable.ic_menu_share);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_share:
			shareThisNews();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * FragmentStatePagerAdapter keeps only nearby pages alive. Each page receives just its
	 * position and looks its News up by that index.
	 */
	static class ArticlePagerAdapter extends FragmentStatePagerAdapter {
		public ArticlePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return NewsListFragment.sCurrentNewsList.size();
		}

		@Override
		public NewsDetailsFragment getItem(int position) {
			return NewsDetailsFragment.newInstance(position);
		}
	}

}
