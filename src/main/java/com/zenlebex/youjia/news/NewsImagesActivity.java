/*
 * Shows the pictures of one news item in a swipeable pager, one zoomable image fragment per
 * picture, and lets the user share the picture on screen. onCreate reads the News parcel from the
 * intent, sets the shared static Picasso instance and counts the pictures, then initViews wires
 * the pager and its adapter. The options menu adds a page counter and a share item. Sharing loads
 * the current large image into picassoTarget, whose callback hands a saved file's Uri to
 * shareThisPic for a chooser.
 */
package com.zenlebex.youjia.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zenlebex.timetable.util.FileUtils;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.News;
import com.zenlebex.youjia.model.NewsPic;
import com.zenlebex.youjia.ui.base.BaseActivity;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.VersionUtils;

import zenlebex.ui.Toasts;

public class NewsImagesActivity extends BaseActivity {
	private News _news;
	/**
	 * Static so every ImageDetailFragment can read it; it is set in the activity's onCreate, which
	 * must run before any fragment loads an image.
	 */
	static Picasso picasso;
	ViewPager mViewPager;
	int mNums;
	TextView mPageCounterView;

	/**
	 * Kept as a field so the Target stays reachable while the load runs, since Picasso holds
	 * targets only by weak reference.
	 */
	private Target picassoTarget = new SimplePicassoTarget() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// Save the loaded bitmap locally and share the resulting file
			Uri uri = FileUtils.saveNewsBitmap(mContext, bitmap);
			shareThisPic(uri);
		}
	};
	
	
	private PagerAdapter getPagerAdapter() {
		// The page count is fixed at the number of pictures counted in onCreate.
		return new ImagePagerAdapter(getSupportFragmentManager(), mNums);
	}

	/**
	 * Fragments for off-screen pages are destroyed with their state saved, and getItem builds a
	 * new fragment whenever a page is needed again.
	 */
	class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(_news.newsPics
					.get(position));
		}
	}

	public static class ImageDetailFragment extends Fragment {

		private NewsPic _newsPic;
		private TouchImageView mImageView;

		/**
		 * The picture travels in the fragment arguments so it survives fragment recreation;
		 * onCreate reads it back under the same key.
		 */
		public static ImageDetailFragment newInstance(NewsPic newsPic) {
			final ImageDetailFragment f = new ImageDetailFragment();
			final Bundle args = new Bundle();
			args.putParcelable("com.zenlebex.youjia.news_pic", newsPic);
			f.setArguments(args);
			return f;
		}

		/**
		 * Empty constructor as per the Fragment documentation
		 */
		public ImageDetailFragment() {
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// onActivityCreated runs after onCreateView, so mImageView is already bound here.
			picasso.load(_newsPic.getLargeUrl()).into(mImageView);
			// Pass clicks on the ImageView to the parent activity to handle
			if (View.OnClickListener.class.isInstance(getActivity())
					&& VersionUtils.hasHoneycomb()) {
				mImageView.setOnClickListener((View.OnClickListener) getActivity());
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The key must match the one used in newInstance.
			_newsPic = getArguments().getParcelable(
					"com.zenlebex.youjia.news_pic");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.image_detail_fragment,
					container, false);
			mImageView = (TouchImageView) v.findViewById(R.id.imageView);
			
			TextView textView = (TextView) v.findViewById(R.id.news_images_description);
			// A picture without a description gets no caption row at all.
			if(Str.isNotEmpty(_newsPic.description)){
				textView.setText(_newsPic.description);
			}
			else {
				textView.setVisibility(View.GONE);
			}
			mImageView.setMaxZoom(3f);
			return v;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (mImageView != null) {
				// Cancelling stops a pending load from writing into a destroyed view, and clearing
				// the drawable drops the bitmap reference.
				picasso.cancelRequest(mImageView);
				mImageView.setImageDrawable(null);
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		mViewPager = (ViewPager) this.findViewById(R.id.pager_news_images);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
				// The argument is a scroll state, not a page index, so the counter only updates
				// once the pager comes to rest.
				if(position == ViewPager.SCROLL_STATE_IDLE) {
					// mPageCounterView is created in onCreateOptionsMenu, so this listener relies on the
					// menu being built before the first scroll settles. The label is one-based:
					// with item 2 of 5 showing, it reads "3/5".
					mPageCounterView.setText((mViewPager.getCurrentItem()+1)+"/"+mNums);
				}
			}
		});
		mViewPager.setAdapter(getPagerAdapter());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_images);

		_news = getIntent().getParcelableExtra("com.zenlebex.youjia.news");
		picasso = Picasso.with(mContext);
		mNums = _news.newsPics.size();

		Log.i("onCreate", _news.toString());
		initViews();
	}

	final void shareThisPic(Uri uri) {
		// A null Uri ends here with a failure toast and no chooser.
		if (uri == null) {
			Toasts.showFailure(mContext, "获取分享文件出错");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享图片");
		// The shared text combines the news title, summary and source link.
		intent.putExtra(
				Intent.EXTRA_TEXT,
				"《" + _news.title + "》" + _news.summary + " " + _news.sourceUrl + " 由 @掌上课表 分享");
		intent.putExtra(Intent.EXTRA_TITLE, "分享图片");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(intent, "分享图片到"));

	}
	
	public void share() {
		int position = mViewPager.getCurrentItem();
		// The pager's current index picks the picture; the bitmap arrives later, asynchronously,
		// in picassoTarget.
		String url = _news.newsPics.get(position).getLargeUrl();
		picasso.load(url).into(picassoTarget);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtils.overideActivityTransitionAnimation(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mPageCounterView = new TextView(this.getSupportActionBar().getThemedContext());
		// The pager opens on its first page, so with five pictures the counter starts at "1/5".
		mPageCounterView.setText("1"+"/"+mNums);
		// An untitled item whose action view is the counter, so it shows the text rather than
		// acting as a button.
		MenuItemCompat.setActionView(menu.add(""), mPageCounterView);
		
		MenuItem shareItem = menu.add(0, R.id.action_share, 0, R.string.action_share);
		shareItem.setIcon(android.R.drawable.ic_menu_share);
		MenuItemCompat.setShowAsAction(shareItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the share item is handled here; every other item goes to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_share:
			share();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
