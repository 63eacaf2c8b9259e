/*
 * Builds an image of the user's weekly timetable off-screen and lets the user share it with a
 * caption on social services or other apps. Once onCreate has run, a delayed task calls
 * createBitmapFromView. That method inflates a table layout, fills it with a section-number column
 * and seven day columns, draws it between a header and a footer drawable, and saves the result as
 * a PNG. The saved file's Uri, mShowPicURL, is the state that all sharing paths read. The caption
 * in mEditText comes from the emoji choice or the user's typing, and getShowText wraps it with
 * advertising text.
 */
package com.zenlebex.youjia.ui.show;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.UploadPhotoParam;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.util.BitmapUtils;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.Utils;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.sns.Oauth2Token;
import com.zenlebex.youjia.sns.SnsUtils;
import com.zenlebex.youjia.sns.TencentBaseUiListener;
import com.zenlebex.youjia.ui.base.BaseSnsActivity;
import com.zenlebex.youjia.ui.util.TextWatcherAdapter;
import com.zenlebex.youjia.util.ActivityUtils;
import com.google.common.collect.Lists;
import com.zenlebex.youjia.util.YoujiaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

import zenlebex.ui.Toasts;

public class ShowMySubjectActivity extends BaseSnsActivity implements View.OnClickListener {
	/**
	 * Maps each emoji option view id to the caption string it puts into the edit text.
	 */
	private static final SparseIntArray sEmojiStringArray = new SparseIntArray(4);
	/**
	 * Maps each emoji option view id to the indicator view that hideAllExcept leaves visible.
	 */
	private static final SparseIntArray sEmojiIndicatorArray;
	/**
	 * Sets the number of section rows in the table; onCreate overwrites the default of 12 with the
	 * login's maxSection before the delayed bitmap task runs.
	 */
	private static int sMaxSection = 12;

	static {
		sEmojiStringArray.append(R.id.option_emoji_happy, R.string.share_emotion_happy);
		sEmojiStringArray.append(R.id.option_emoji_depression, R.string.share_emotion_depression);
		sEmojiStringArray.append(R.id.option_emoji_sad, R.string.share_emotion_sad);
		sEmojiStringArray.append(R.id.option_emoji_cool, R.string.share_emotion_cool);

		sEmojiIndicatorArray = new SparseIntArray(4);
		sEmojiIndicatorArray.append(R.id.option_emoji_happy, R.id.emoji_happy_indicator);
		sEmojiIndicatorArray.append(R.id.option_emoji_depression, R.id.emoji_depression_indicator);
		sEmojiIndicatorArray.append(R.id.option_emoji_sad, R.id.emoji_sad_indicator);
		sEmojiIndicatorArray.append(R.id.option_emoji_cool, R.id.emoji_cool_indicator);

	}

	private EditText mEditText;

	private ImageView mThumbImageView;
	private ImageView mExpandImageView;
	private PhotoViewAttacher mExpandImageAttacher;

	/**
	 * Holds the four emoji indicator views, filled by initViews; hideAllExcept reads every slot,
	 * so all four must be set first.
	 */
	private View[] mIndicators = new View[4];

	private ProgressDialog mProgressDialog;

	private View mTermTableRootView;

	private boolean isNextTerm = false;
	private List<Subject> nextTermSubjects = null;

	protected final Handler mHandler = new Handler();
	/**
	 * Is posted from onCreate with a delay so the table image is built after the activity's views
	 * exist.
	 */
	private final Runnable mCreateBitmapFromTermTableTask = new Runnable() {

		@Override
		public void run() {
			createBitmapFromView();
		}
	};

	/**
	 * Accepts only the letters A to H in either case and the digits; a trailing letter such as 'Z'
	 * is not matched.
	 */
	public static boolean isLetterOrDigit(int c) {
		return (c >= 65 && c <= 72) || (c >= 97 && c <= 104) || (c >= 48 && c <= 57); // A~H, a~h, 0~9
	}

	/**
	 * 去掉括号及其中的内容，以及末尾的字母或数字
	 * 
	 * @param cname
	 * @return 标准化cname
	 */
	private static String normalizeCname(String cname) {

		// Uses a greedy pattern, so everything from the first opening bracket to the last closing
		// bracket is removed, in ASCII or full-width form. For example, "Math(1)A" becomes "MathA"
		// here and then "Math" below.
		String newCName = cname.replaceAll("[\\(（].*[\\)）]", "");

		// Strips at most one trailing character; the emptiness check guards charAt on a name that
		// was entirely bracketed.
		if (!newCName.isEmpty() && isLetterOrDigit(newCName.charAt(newCName.length() - 1))) {
			newCName = newCName.substring(0, newCName.length() - 1);
		}

		return newCName;
	}

	private static boolean isEmpty(List<?> ss) {
		return ss == null || ss.isEmpty();
	}

	/**
	 * 在调用此方法时请确保 subjects 非空而且是同一天的课程
	 * 
	 * @param subjects
	 * @return 一个砍去重复名称的Subjects，保存原来的排列
	 */
	private static List<Subject> uniqueSubject(List<Subject> subjects) {
		List<Subject> uniqueSubject = Lists.newArrayList();
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		for (Subject subject : subjects) {
			// Keeps the first subject seen for each name, so later duplicates are dropped and the
			// input order is kept.
			if (map.get(subject.name) == null) {
				uniqueSubject.add(subject);
				map.put(subject.name, true);
			}
		}
		return uniqueSubject;
	}

	/**
	 * Returns 0 for an empty list; dayColOf only calls it with a non-empty list.
	 */
	private static int maxSectionTo(List<Subject> subjects) {
		int max = 0;

		for (Subject subject : subjects) {
			max = subject.sectionTo > max ? subject.sectionTo : max;
		}

		return max;
	}

	/**
	 * Uses the in-memory next-term list only when next-term mode is on and that list is set;
	 * otherwise it queries the subjects provider.
	 */
	private List<Subject> getSubjectsByWeekday(int weekDay) {
		if (isNextTerm && nextTermSubjects != null) {
			return getNextTermSubjectsByWeekday(weekDay);
		}
		return Subjects.getSubjectsByWeekday(mContext, weekDay);
	}

	private List<Subject> getNextTermSubjectsByWeekday(int weekDay) {
		List<Subject> subjects = new ArrayList<Subject>();
		for (Subject subject : nextTermSubjects) {
			if (subject.weekday == weekDay) {
				subjects.add(subject);
			}
		}
		return subjects;
	}

	/**
	 * Lays subjects that start in the same section side by side in one row, giving each an equal
	 * share of the width.
	 */
	private View cellOf(List<Subject> subjects, int sectionSpan) {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		for (Subject s : subjects) {
			// Passes the subject count so a lone subject gets inner padding while shared cells get
			// none.
			TextView subjectView = viewForSubject(subjects.size());
			subjectView.setBackgroundColor(s.getColor());
			subjectView.setText(normalizeCname(s.name));

			linearLayout.addView(subjectView, forSubject());
		}

		return linearLayout;
	}

	private LinearLayout.LayoutParams paramsForCol(int width, int height, int marginRight) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.rightMargin = marginRight;
		return layoutParams;
	}

	private LinearLayout.LayoutParams paramsForCell(int width, int height, int marginBottom) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.bottomMargin = marginBottom;
		return layoutParams;
	}

	/**
	 * Gives zero width with weight 1, so each subject view takes an equal slice of the cell.
	 */
	private ViewGroup.LayoutParams forSubject() {
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
	}

	private int heightFor(int sectionSpan) {
		final int dividerWidth = 2;
		final int sectionCellHeight = 90;
		// Counts the dividers between the spanned sections but not after the last one. For
		// example, a span of 2 gives 2*90 + 1*2 = 182. With the 2px bottom margin added by
		// paramsForCell, each span of n fills n*92 px, which lines up with the 92 px rows of
		// sectionsCol.
		return sectionSpan * sectionCellHeight + (sectionSpan - 1) * dividerWidth;
	}

	/**
	 * 
	 * @param weekDay
	 * @return 一个竖着的LinearLayout，表示星期几的一整天，里面的元素是空的cell或者是横向的LinearLayout
	 */
	private View dayColOf(int weekDay) {
		// Walks the sections from 1 to sMaxSection and emits either a one-section empty cell or
		// one cell that spans every subject starting at that section.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		List<Subject> subjects = getSubjectsByWeekday(weekDay);

		int from;

		for (from = 1; from <= sMaxSection;) {
			// Gets the subjects that start exactly at section from; those that started earlier
			// were already covered by an earlier cell's span.
			List<Subject> lsSubjects = Subjects.filterSubjectsBySectionFrom(subjects, from);

			if (isEmpty(lsSubjects)) {
				from++;
				linearLayout.addView(emptyCell(), paramsForCell(sColumnWidth, heightFor(1), sDividerWidth));
				continue;
			}

			// Sets the cell's span by the longest subject starting here. For example, subjects at
			// 3-4 and 3-5 give sectionTo 5, a span of 3, a height of 274, and the next loop step
			// starts at section 6.
			int sectionTo = maxSectionTo(lsSubjects);

			// Dedupes after the span is computed, so a dropped duplicate's longer sectionTo still
			// counts toward the height.
			lsSubjects = uniqueSubject(lsSubjects);

			View cellView = cellOf(lsSubjects, sectionTo - from + 1);

			int heightForCell = heightFor(sectionTo - from + 1);
			linearLayout.addView(cellView, paramsForCell(sColumnWidth, heightForCell, sDividerWidth));

			// Jumps past the whole span. This moves forward only while each subject's sectionTo is
			// at least its start section.
			from = sectionTo + 1;
		}

		return linearLayout;
	}

	/**
	 * Fills a free section with the light gray background color.
	 */
	private View emptyCell() {
		View emptyCell = new View(this);
		emptyCell.setBackgroundColor(Color.rgb(242, 242, 242));
		return emptyCell;

	}

	/**
	 * Sets the layout sizes in raw pixels; the bitmap is a fixed 600 px wide, so screen density
	 * does not apply.
	 */
	private static final int sDividerWidth = 2;
	private static final int sColumnWidth = 79;

	/**
	 * Builds the 24 px wide row-label column. Each label row is 90 + 2 = 92 px high, with colors
	 * alternating between even and odd rows.
	 */
	private View sectionsCol() {
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90 + sDividerWidth);

		for (int i = 1; i <= sMaxSection; i++) {
			TextView sectionItem = new TextView(mContext);
			sectionItem.setBackgroundResource((i % 2 == 0) ? R.color.week_table_section_even_row
					: R.color.week_table_section_odd_row);
			sectionItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f);
			sectionItem.setGravity(Gravity.CENTER);
			// Pads the label down by the divider width so its text sits in the same band as the
			// day cells below their dividers.
			sectionItem.setPadding(0, sDividerWidth, 0, 0);
			sectionItem.setTextColor(getResources().getColor(R.color.gray_dark));
			sectionItem.setText(String.valueOf(i));
			linearLayout.addView(sectionItem, layoutParams);

		}

		return linearLayout;
	}

	/**
	 * Inflates the table afresh on each call, so repeated builds do not stack columns on an old
	 * view.
	 */
	private void createTermTableView() {
		mTermTableRootView = View.inflate(this, R.layout.term_table_for_screen_shot, null);

		createView();
	}

	private void createView() {
		LinearLayout tableBodyContent = (LinearLayout) mTermTableRootView.findViewById(R.id.table_body);

		// Adds the section column, then weekdays 0 to 6. The total width is 24 + 7*(79 + 2) = 591
		// px, which fits in the 600 px measure width.
		tableBodyContent.addView(sectionsCol(), 24, ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < 7; i++) {
			tableBodyContent.addView(dayColOf(i), paramsForCol(sColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT, sDividerWidth));
		}
	}

	/**
	 * Adds the 58 px header and the 148 px footer heights around the table height. For example,
	 * with 12 sections: 58 + (12*92 + 26) + 148 = 1336 px.
	 */
	private int getTotalHeight() {
		int topPadding = 58;
		int bottomPadding = 148;

		return topPadding + getContentHeight() + 0 + bottomPadding;
	}

	private Bitmap mBitmap = null;

	private boolean hasShown = false;

	/**
	 * Reads the login's section count directly rather than sMaxSection.
	 */
	private int getContentHeight() {
		return mLogin.maxSection() * 92 + 26;
	}

	/**
	 * Renders the table into a bitmap, shows it as the thumbnail, and writes it to external
	 * storage for sharing.
	 */
	protected void createBitmapFromView() {
		createTermTableView();

		int contentWidth = 600;
		int contentHeight = getContentHeight();

		int imageWidth = contentWidth;
		int imageHeight = getTotalHeight();

		// Measures and lays out the view by hand because the inflated table is never attached to a
		// window; without this step it would have no size and would draw nothing.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.AT_MOST);
		mTermTableRootView.measure(widthMeasureSpec, heightMeasureSpec);

		mTermTableRootView.layout(0, 0, contentWidth, contentHeight);

		mBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);

		Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		// Paints the whole bitmap white first, so areas the drawables and table leave uncovered
		// are not transparent.
		canvas.drawRect(0, 0, imageWidth, imageHeight, whitePaint);

		Drawable headerDrawable = this.getResources().getDrawable(R.drawable.share_term_table_header);
		headerDrawable.setBounds(0, 0, imageWidth, 58);
		headerDrawable.draw(canvas);

		// Shifts the canvas below the 58 px header while the table draws, then restores it so the
		// footer uses unshifted coordinates.
		final int saveCount = canvas.save();
		canvas.translate(0, 58);
		mTermTableRootView.draw(canvas);
		canvas.restoreToCount(saveCount);

		Drawable footerDrawable = this.getResources().getDrawable(R.drawable.share_term_table_footer);
		// Places the footer from the table's bottom edge to the image bottom, which makes it
		// bottomPadding tall.
		footerDrawable.setBounds(0, 58 + contentHeight + 0, imageWidth, imageHeight);
		footerDrawable.draw(canvas);

		mThumbImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mThumbImageView.setImageBitmap(mBitmap);

		// Sets mShowPicURL, or leaves it null on failure, which the check below reports to the
		// user.
		saveBitmap(mBitmap);
		hasShown = true;

		if (mShowPicURL == null) {
			Toasts.showFailure(mContext, "生成分享图片失败！");
		}
	}

	private TextView viewForSubject(int subjectCount) {
		final TextView cellView = (TextView) View.inflate(this, R.layout.term_subject_item_for_screenshot, null);

		int paddingLeftRight = 0;
		int paddingTopBottom = 0;

		if (subjectCount <= 1) {
			paddingLeftRight = 4;
			paddingTopBottom = 4;
		}
		cellView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
		return cellView;

	}

	/**
	 * Shows the indicator whose id matches and hides the other three.
	 */
	private void hideAllExcept(int id) {
		for (View view : mIndicators) {
			if (id == view.getId()) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	private boolean isExpandImageShowing() {
		int visibility = mExpandImageView.getVisibility();
		return visibility == View.VISIBLE;
	}

	private void hideExpandImage() {
		mExpandImageView.setVisibility(View.GONE);
	}

	/**
	 * Shows the thumbnail's drawable in the full-size view with pinch zoom. The attacher is
	 * created on the first call; later calls refresh it for the current drawable.
	 */
	private void zoomImageFromThumb() {
		Drawable thumbDrawable = mThumbImageView.getDrawable();
		mExpandImageView.setImageDrawable(thumbDrawable);

		if (mExpandImageAttacher == null) {
			mExpandImageAttacher = new PhotoViewAttacher(mExpandImageView);
		} else {
			mExpandImageAttacher.update();
		}
		// Lets a tap on the expanded image close it through onClick.
		mExpandImageView.setOnClickListener(this);

		mExpandImageView.setVisibility(View.VISIBLE);
	}

	@Override
	protected int layoutResId() {
		return R.layout.show_my_subject;
	}

	protected void initViews() {
		final View view = this.findViewById(R.id.bg_share_bottom_part);

		// Tiles the background horizontally and mirrors it vertically to fill the bottom panel.
		BitmapDrawable ninthDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_share_bottom_part);
		view.setBackgroundDrawable(ninthDrawable);
		ninthDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);

		mEditText = (EditText) findViewById(R.id.show_text);
		// Cancels and restarts the countdown on each edit; setText in onSelectEmoji also triggers
		// this.
		mEditText.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				mCountDownTimer.cancel();
				mCountDownTimer.start();
			}
		});

		mThumbImageView = (ImageView) findViewById(R.id.show_pic_thumb_imageView);
		mThumbImageView.setOnClickListener(this);
		mExpandImageView = (ImageView) findViewById(R.id.expand_image);

		mIndicators[0] = findViewById(R.id.emoji_happy_indicator);
		mIndicators[1] = findViewById(R.id.emoji_depression_indicator);
		mIndicators[2] = findViewById(R.id.emoji_sad_indicator);
		mIndicators[3] = findViewById(R.id.emoji_cool_indicator);

		findViewById(R.id.option_emoji_happy).setOnClickListener(this);
		findViewById(R.id.option_emoji_depression).setOnClickListener(this);
		findViewById(R.id.option_emoji_sad).setOnClickListener(this);
		findViewById(R.id.option_emoji_cool).setOnClickListener(this);

		// Preselects the cool emoji, which sets the initial caption and indicator.
		onSelectEmoji(R.id.option_emoji_cool);

		findViewById(R.id.option_share_to_weibo).setOnClickListener(this);
		findViewById(R.id.option_share_to_qzone).setOnClickListener(this);
		findViewById(R.id.option_share_to_renren).setOnClickListener(this);
		findViewById(R.id.option_share_to_weixin).setOnClickListener(this);
		findViewById(R.id.option_share_to_other).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_pic_thumb_imageView:
			zoomImageFromThumb();
			break;
		case R.id.option_emoji_happy:
		case R.id.option_emoji_depression:
		case R.id.option_emoji_sad:
		case R.id.option_emoji_cool:
			onSelectEmoji(v.getId());
			break;

		case R.id.option_share_to_weibo:
		case R.id.option_share_to_qzone:
		case R.id.option_share_to_renren:
		case R.id.option_share_to_weixin:
		case R.id.option_share_to_other:
			onSelectedShareTo(v.getId());
			break;
		case R.id.expand_image:
			hideExpandImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Needs one of the four option ids; any other id finds no mapping in either array.
	 */
	private void onSelectEmoji(int id) {
		hideAllExcept(sEmojiIndicatorArray.get(id));
		mEditText.setText(getString(sEmojiStringArray.get(id)));
	}

	/**
	 * Routes each share option to its own path. Only the generic chooser path checks whether the
	 * image exists before attaching it.
	 */
	private void onSelectedShareTo(int id) {

		if (id == R.id.option_share_to_other) {
			Intent intent = getShareIntent();
			intent.putExtra(Intent.EXTRA_TEXT, getShowText());

			if (mShowPicURL != null) {
				intent.putExtra(Intent.EXTRA_STREAM, mShowPicURL);
			}

			startActivity(Intent.createChooser(intent, "晒课表"));
			return;
		}
		if (id == R.id.option_share_to_weibo) {
			shareToWeibo();
			return;
		}
		if (id == R.id.option_share_to_qzone) {
			shareToQzone();
			return;
		}

		if (id == R.id.option_share_to_renren) {
			shareToRenren();
			return;
		}

		if (id == R.id.option_share_to_weixin) {
			shareToWeixin();
			return;
		}
	}

	/**
	 * Asks for a QQ token first and posts to Qzone only in the token callback.
	 */
	private void shareToQzone() {
		SnsUtils.reqQQAccessToken(this, new SnsUtils.QQAuthTokenSetListener() {

			@Override
			public void onTokenSet(Oauth2Token qqToken) {
				doShareToQzone();
			}
		});

	}

	/**
	 * Starts the Weibo upload here, in the override that receives the token; shareToWeibo only
	 * requests it.
	 */
	@Override
	protected void onWeiboTokenSet(Oauth2AccessToken accessToken) {
		doShareToWeibo(accessToken);
	}

	PackageManager mPackageManager;

	private void initShareToEntries() {
	}

	/**
	 * Builds an ACTION_SEND intent typed as an image, with the activity title as both subject and
	 * title.
	 */
	private Intent getShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		String subject = getString(R.string.title_activity_show_my_subject);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TITLE, subject);
		return intent;
	}

	private void shareToWeibo() {
		setupWeiboAccessToken();
	}

	/**
	 * Uploads at once if a Renren session exists. Otherwise it starts a login, and the listener
	 * calls this method again after a successful login.
	 */
	final void shareToRenren() {
		RennClient renren = getRenren();
		if (renren.isLogin()) {
			sharePhotoToRenren();
		} else {
			renren.login(this);
			renren.setLoginListener(mRenrenLoginListener);
		}
	}

	private RennClient.LoginListener mRenrenLoginListener = new RennClient.LoginListener() {

		@Override
		public void onLoginSuccess() {
			Toasts.showShort(mContext, R.string.msg_login_success);
			shareToRenren();
		}

		@Override
		public void onLoginCanceled() {
			Toasts.showFailure(mContext, R.string.msg_login_fail);
		}
	};

	private void sharePhotoToRenren() {
		UploadPhotoParam param = new UploadPhotoParam();
		// Reads the saved file path, so the image must have been saved successfully first.
		param.setFile(new File(mShowPicURL.getPath()));
		param.setDescription(getShowText());

		showProgressDialog();

		try {
			getRenren().getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {

				@Override
				public void onSuccess(RennResponse rennResponse) {
					// Dismisses the progress dialog in both callbacks, so it closes whether the
					// upload succeeds or fails.
					dismissProgressDialog();
					Toasts.showSuccess(mContext, R.string.classtable_show_success);
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					dismissProgressDialog();
					Toasts.showFailure(mContext, R.string.share_fail);
				}
			});
		} catch (RennException e) {
			e.printStackTrace();
			Toasts.showFailure(mContext, R.string.something_wrong);
		}
	}

	/**
	 * Targets a single app package through setPackage and starts it directly, without a chooser.
	 */
	private void shareToWeixin() {
		Intent intent = getShareIntent();
		intent.putExtra(Intent.EXTRA_TEXT, getShowText());

		if (mShowPicURL != null) {
			intent.putExtra(Intent.EXTRA_STREAM, mShowPicURL);
		}
		intent.setPackage("com.tencent.mm");
		String timelineName = null;
		String commonName = null;
		// Lists only the activities in that package that can take the send intent as a default
		// action.
		List<ResolveInfo> resolveList = mPackageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		if (resolveList != null && !resolveList.isEmpty()) {
			for (ResolveInfo resolveInfo : resolveList) {
				String name = resolveInfo.activityInfo.name;

				// Prefers a class whose name contains "timeline" in any case. Otherwise the last
				// other matching class in the list is used.
				if (name.toLowerCase().contains("timeline")) {
					timelineName = name;
				} else {
					commonName = name;
				}
			}

			if (timelineName != null) {
				intent.setClassName("com.tencent.mm", timelineName);
			} else {
				intent.setClassName("com.tencent.mm", commonName);
			}
			startActivity(intent);
		} else {
			Toasts.showShort(mContext, "您尚未安装微信");
		}
	}

	/**
	 * Sends the local image path in the image list together with the caption and the download
	 * link.
	 */
	final void doShareToQzone() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "晒课表");
		params.putString("summary", getShowText());
		params.putString("targetUrl", getString(R.string.youjia_app_download_url));
		ArrayList<String> files = new ArrayList<String>();

		// Throws if the bitmap was never saved, because mShowPicURL would be null.
		files.add(mShowPicURL.getPath());
		params.putStringArrayList("imageUrl", files);

		SnsUtils.tencent(mContext).shareToQzone(this, params, new TencentBaseUiListener());
	}

	private void doShareToWeibo(Oauth2AccessToken accessToken) {
		StatusesAPI statusesAPI = new StatusesAPI(mContext, "YOUR_WEIBO_APP_KEY", accessToken);

		if (YoujiaLog.DEBUG) {
			YoujiaLog.d("doShareToWeibo" + "img path=" + mShowPicURL.getPath());
		}

		DialogMaster.showProgressDialog(this, "晒课表到新浪微博...");

		// Decodes the saved PNG again from its Uri and uploads it with the caption; the listener
		// dismisses the dialog on both outcomes.
		statusesAPI.upload(getShowText(), BitmapUtils.getBitmap(mShowPicURL), null, null, new UploadToWeiboListener());

	}

	class UploadToWeiboListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			DialogMaster.dismissDialog();
			YoujiaLog.d(response);
		}

		@Override
		public void onWeiboException(WeiboException e) {

			DialogMaster.dismissDialog();
		}
	}

	/**
	 * Wraps the user's caption between the ad tag and the ad text.
	 */
	private String getShowText() {
		return getString(R.string.share_ads_tag) + mEditText.getText().toString() + getString(R.string.share_ads_text);
	}

	/**
	 * Holds the file Uri of the saved share image, or null if saving failed or has not run yet.
	 */
	private Uri mShowPicURL = null;

	/**
	 * Overwrites one fixed file name on every build. If the picture directory is missing, it
	 * returns early and leaves mShowPicURL unchanged.
	 */
	private void saveBitmap(Bitmap bitmap) {
		File file = null;
		File youjiaPictureDir = Utils.getExternalYoujiaPictureDir();

		if (youjiaPictureDir == null) {
			Toasts.showFailure(mContext, "无法生成晒课表图片,可能是没有SDcard");
			return;
		}

		file = new File(youjiaPictureDir, "youjia_share_pic.png");

		FileOutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(file);
			// Ignores the quality argument for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			mShowPicURL = Uri.fromFile(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mShowPicURL = null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Runs 3 seconds and ticks every 2 seconds; both callbacks are empty.
	 */
	final CountDownTimer mCountDownTimer = new CountDownTimer(3000, 2000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the entry transition before super.onCreate.
		ActivityUtils.fadeInFromRight(this);

		super.onCreate(savedInstanceState);

		// Catches any failure from the title or toolbar setup, so layouts without them still open.
		try {
			((TextView) findViewById(R.id.title)).setText(R.string.title_activity_show_my_subject);

			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		} catch (Exception e) {
			// the toolbar may be absent
		}

		mPackageManager = getPackageManager();

		initShareToEntries();
		initViews();

		// Posts the build with a 100 ms delay so it runs after onCreate returns. By then
		// sMaxSection below has been set.
		mThumbImageView.postDelayed(mCreateBitmapFromTermTableTask, 100);
		sMaxSection = mLogin.maxSection();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityUtils.fadeOutFromRight(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacks(mCreateBitmapFromTermTableTask);
	}

	/**
	 * Closes the expanded image first, so only a second back press leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		if (isExpandImageShowing()) {
			hideExpandImage();
		} else {
			super.onBackPressed();
		}
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Creates the dialog once and reuses it, resetting the message on each show.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setTitle(R.string.title_wait);
			mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
		}
		mProgressDialog.setMessage(getString(R.string.sharing));
		mProgressDialog.show();
	}

}
