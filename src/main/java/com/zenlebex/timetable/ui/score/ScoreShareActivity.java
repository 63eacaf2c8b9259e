/*
 * Runs a three-step flow for sharing scores as a picture. Step 1 is ScoreShareFragment, a list of
 * one term's scores where tapping a row swaps its grade for a mosaic; its next button adds
 * ChooseEmotionFragment on top as step 2. Choosing an emotion and pressing share records the
 * emotion, pops back to the list and switches it to its share layout. The list is then drawn into
 * a bitmap, saved as a PNG and offered through the Frontia share panel. Both fragments call back
 * into the activity through getActivity casts, so they work only when hosted here, and each panel
 * outcome toasts and closes the activity.
 */
package com.zenlebex.timetable.ui.score;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.zenlebex.timetable.model.Score;
import com.zenlebex.timetable.provider.ScoreContract;
import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.timetable.ui.base.BaseFragment;
import com.zenlebex.timetable.ui.base.GeneralListFragmentLoader;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import zenlebex.ui.Toasts;

public class ScoreShareActivity extends AppActivity {
    private static final String TAG = "ScoreShareActivity";

    /**
     * Step 2 screen: five emotion buttons whose checkboxes behave as a single choice. The chosen
     * drawable id is handed to the activity when share is pressed.
     */
    public static class ChooseEmotionFragment extends BaseFragment {
        /**
         * Drawable id of the chosen emotion. 0 means nothing has been chosen yet, which
         * onShareButton refuses.
         */
        private int mEmotionRes = 0;

        Button mEmotion1;
        CheckBox mEmotion1CheckBox;
        CheckBox mEmotion2CheckBox;
        CheckBox mEmotion3CheckBox;
        CheckBox mEmotion4CheckBox;
        CheckBox mEmotion5CheckBox;
        Button mShareButton;

        public ChooseEmotionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.up_score_share_emotion_fragment, container, false);

            // Binds fields and click listeners through the generated ViewInjector. selectEmotion
            // and onShareButton read these fields, so this must run before any click.
            ButterKnife.inject(this, v);

            return v;
        }

        /**
         * Clears all five checkboxes, then checks one and stores its drawable, so exactly one
         * stays checked. For example, selectEmotion(3) leaves only box 3 checked and sets
         * mEmotionRes to up_score_emotion_3. Any value outside 1 to 5 falls back to emotion 1.
         */
        private void selectEmotion(int emotion) {
            mEmotion1CheckBox.setChecked(false);
            mEmotion2CheckBox.setChecked(false);
            mEmotion3CheckBox.setChecked(false);
            mEmotion4CheckBox.setChecked(false);
            mEmotion5CheckBox.setChecked(false);

            switch(emotion) {
                case 1:
                    mEmotion1CheckBox.setChecked(true);
                    mEmotionRes = R.drawable.up_score_emotion_1;
                    break;
                case 2:
                    mEmotion2CheckBox.setChecked(true);
                    mEmotionRes = R.drawable.up_score_emotion_2;
                    break;
                case 3:
                    mEmotion3CheckBox.setChecked(true);
                    mEmotionRes = R.drawable.up_score_emotion_3;
                    break;
                case 4:
                    mEmotion4CheckBox.setChecked(true);
                    mEmotionRes = R.drawable.up_score_emotion_4;
                    break;
                case 5:
                    mEmotion5CheckBox.setChecked(true);
                    mEmotionRes = R.drawable.up_score_emotion_5;
                    break;
                default:
                    mEmotion1CheckBox.setChecked(true);
                    mEmotionRes = R.drawable.up_score_emotion_1;
                    break;
            }
        }

        public void onSelectEmotion1() {
            selectEmotion(1);
        }
        public void onSelectEmotion2() {
            selectEmotion(2);
        }
        public void onSelectEmotion3() {
            selectEmotion(3);
        }
        public void onSelectEmotion4() {
            selectEmotion(4);
        }
        public void onSelectEmotion5() {
            selectEmotion(5);
        }

        /**
         * Without a choice, only a short toast is shown. Otherwise the emotion goes to the
         * activity before prepareShareScore runs, because both the share text and the emotion
         * image on the list come from it.
         */
        public void onShareButton() {
            if (mEmotionRes == 0) {
                Toasts.showShort("请选择一个表情");
            } else {
                ((ScoreShareActivity)getActivity()).setEmotionRes(mEmotionRes);
                ((ScoreShareActivity)getActivity()).prepareShareScore();
            }
        }
    }

    /**
     * Adapter for the share list. Each row is either a tag row (Score.isTag), which shows cname as
     * a label, or a score row, whose grade can be hidden behind a mosaic image.
     */
    public static class ShareScoreListAdapter extends ArrayAdapter<Score> {
        /**
         * Mosaic state per adapter position. Positions never toggled are absent and render
         * unmosaicked. Because entries are keyed by position, they describe only the current list
         * contents.
         */
        private LinkedHashMap<Integer, Boolean> mosaickedItemMap = new LinkedHashMap<Integer, Boolean>();

        public ShareScoreListAdapter(Context context, List<Score> scores) {
            super(context, R.layout.score_item, scores);
            mInflater = LayoutInflater.from(context);
        }

        static class ScoreViewHolder {
            TextView cname;
            TextView grade;
            ImageView mosaic;
        }

        static class ScoreViewTag {
            TextView tag;
        }

        private final LayoutInflater mInflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Score item = getItem(position);

            if (item.isTag()) {
                ScoreViewTag viewTag = null;
                // ArrayAdapter reports a single view type, so a recycled view may come from the
                // other kind of row. Whether the tag TextView is present decides between reusing
                // the view and inflating a fresh tag layout; score rows use the cname view the
                // same way.
                if (convertView == null || (convertView.findViewById(R.id.score_tag_textview) == null)) {
                    convertView = mInflater.inflate(R.layout.score_list_tag, null);
                    viewTag = new ScoreViewTag();
                    viewTag.tag = (TextView) convertView
                            .findViewById(R.id.score_tag_textview);

                    convertView.setTag(viewTag);
                } else {
                    viewTag = (ScoreViewTag) convertView.getTag();
                }

                viewTag.tag.setText(item.cname);
            } else {
                ScoreViewHolder holder;

                if (convertView == null || (convertView.findViewById(R.id.cname) == null)) {
                    convertView = mInflater.inflate(R.layout.up_score_share_list_item, null);

                    holder = new ScoreViewHolder();
                    holder.cname = (TextView) convertView.findViewById(R.id.cname);
                    holder.grade = (TextView) convertView.findViewById(R.id.grade);
                    holder.mosaic = (ImageView) convertView.findViewById(R.id.mosaic_image);
                    convertView.setTag(holder);
                } else {
                    holder = (ScoreViewHolder) convertView.getTag();
                }

                holder.cname.setText(item.cname);
                Boolean isMosaicked = mosaickedItemMap.get(position);
                // A missing entry counts as not mosaicked. For example, after setMosaicked(2,
                // true), row 2 hides its grade and shows the mosaic each time it is rebound.
                if (isMosaicked == null || !isMosaicked) {
                    holder.grade.setText(item.grade);
                    holder.grade.setVisibility(View.VISIBLE);
                    holder.mosaic.setVisibility(View.GONE);
                } else {
                    holder.grade.setVisibility(View.GONE);
                    holder.mosaic.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        /**
         * Only records the state and triggers no redraw; onListItemClick updates the visible row
         * itself.
         */
        public void setMosaicked(int position, boolean mosaicked) {
            mosaickedItemMap.put(position, mosaicked);
        }

        /**
         * Tag rows are disabled, so the list ignores clicks on them and only score rows reach
         * onListItemClick.
         */
        @Override
        public boolean isEnabled(int position) {
            return !getItem(position).isTag();
        }
    }

    /**
     * Step 1 screen: loads scores through the base loader fragment, keeps those of one term, and
     * hosts the layout that is later drawn into the share picture.
     */
    public static class ScoreShareFragment extends GeneralListFragmentLoader<Score> {
        Button mNextStepButton;
        Button mShareButton;
        ImageView mEmotionImageView;
        TextView mChooseCourseTextview;
        View mShareLayout;
        View mShareLayoutTop;
        View mShareLayoutBottom;
        View mShareImageLayout;
        ImageView mShareImage;

        /**
         * Kept so that onListItemClick can record mosaic state in the adapter that createAdapter
         * built.
         */
        private ShareScoreListAdapter mShareScoreListAdapter;

        public ScoreShareFragment() {
        }

        @Override
        protected Uri contentUri() {
            return Score.CONTENT_URI;
        }

        @Override
        protected ArrayAdapter<Score> createAdapter(ArrayList<Score> array) {
            mShareScoreListAdapter = new ShareScoreListAdapter(mContext, array);
            return mShareScoreListAdapter;
        }

        @Override
        protected Collection<Score> cursorToList(Cursor cursor) {
            List<Score> scores = ScoreContract.cursorToScores(cursor);
            // Sorting comes before filtering because getLatestTermScore takes only leading runs of
            // the list, stopping at the first score from another term.
            Collections.sort(scores);

            return getLatestTermScore(scores, mLogin.getCurrentTerm());
        }

        // Leading scores of the current term; if there are none, the leading scores of the latest term seen
        static List<Score> getLatestTermScore(List<Score> scores, int currentTerm) {
            List<Score> result = new ArrayList<Score>();

            // Updated before each break, so when the first score's term differs from currentTerm
            // this holds that first term. For example, terms [3, 3, 2] with currentTerm 4 give an
            // empty result and latestTerm 3.
            int latestTerm = 0;
            for(Score score : scores) {
                int term = score.getTerm();
                if (term > latestTerm) {
                    latestTerm = term;
                }

                if (term == currentTerm) {
                    result.add(score);
                } else {
                    break;
                }
            }

            // Fallback: the leading run of scores that share latestTerm, which in the example
            // above is the first two scores. An empty input returns an empty list.
            if (result.isEmpty()) {
                for(Score score : scores) {
                    if(score.getTerm() == latestTerm) {
                        result.add(score);
                    } else {
                        break;
                    }
                }
            }

            return result;
        }

        public View getShareView() {
            return mShareLayout;
        }

        @Override
        protected int loaderId() {
            return 30;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // No selection or sort order is set here; filtering and sorting happen in
            // cursorToList.
            return new CursorLoader(getActivity(), Score.CONTENT_URI,
                    Score.SCORE_QUERY_COLUMNS, null, null, null);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.score_share_fragment, container, false);
            ButterKnife.inject(this, v);

            return v;
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);

            ImageView mosaicImage = (ImageView) v.findViewById(R.id.mosaic_image);
            TextView gradeTextview = (TextView) v.findViewById(R.id.grade);
            // Only score rows have both views. The toggle flips what is visible now and records it
            // in the adapter, so the row keeps that state when recycled and rebound. For example,
            // a row showing its grade switches to the mosaic and stores true.
            if (mosaicImage != null && gradeTextview != null) {
                if (mosaicImage.getVisibility() == View.VISIBLE) {
                    mosaicImage.setVisibility(View.GONE);
                    gradeTextview.setVisibility(View.VISIBLE);
                    mShareScoreListAdapter.setMosaicked(position, false);
                } else {
                    mosaicImage.setVisibility(View.VISIBLE);
                    gradeTextview.setVisibility(View.GONE);
                    mShareScoreListAdapter.setMosaicked(position, true);
                }
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            super.onLoadFinished(loader, cursor);

            // A loaded cursor that leaves mList empty means there is nothing to share, so the user
            // is told and the activity closes.
            if (cursor != null && mList.isEmpty()) {
                Toasts.showShort("没有本学期成绩");

                getActivity().finish();
            }
        }

        /**
         * Adds the emotion chooser as step 2 on top of this list, which stays in the container
         * underneath.
         */
        public void onNextStep() {
            ((ScoreShareActivity)getActivity()).transitionToState(2);
        }

        /**
         * Switches from choosing rows to the share layout. prepareShareScore calls this before
         * shareScore so these views are in place when createBitmap draws mShareLayout.
         */
        public void prepareShare() {
            mChooseCourseTextview.setVisibility(View.GONE);
            mNextStepButton.setVisibility(View.GONE);
            mShareButton.setVisibility(View.VISIBLE);
            mShareLayoutTop.setVisibility(View.VISIBLE);
            mShareLayoutBottom.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the chosen emotion; called through the activity's setEmotionRes.
         */
        public void setEmotionRes(int emotionRes) {
            mEmotionImageView.setImageResource(emotionRes);
            mEmotionImageView.setVisibility(View.VISIBLE);
        }

        /**
         * Bound to the share button by the ViewInjector. It draws, saves and shares again through
         * the activity.
         */
        void share() {
            ((ScoreShareActivity) getActivity()).shareScore();
        }

        /**
         * Replaces the live share layout with the rendered picture once that picture has been
         * saved.
         */
        public void setShareImage(Bitmap bitmap) {
            mShareImage.setImageBitmap(bitmap);
            mShareLayout.setVisibility(View.GONE);
            mShareImageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the fragment tag for a step; for example, 1 gives "1_step", which onCreate uses to
     * find the restored list fragment.
     */
    private static String tagForStep(int step) {
        return String.format("%d_step", step);
    }

    /**
     * Handles the share panel's result. Cancel, failure and success each show a toast and close
     * the activity, which ends the flow.
     */
    private class ShareListener implements FrontiaSocialShareListener {
        @Override
        public void onCancel() {
            Toasts.showShort("取消分享");
            ScoreShareActivity.this.finish();
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            Toasts.showShort("分享失败：(" + errCode + ")" + errMsg);
            ScoreShareActivity.this.finish();
        }

        @Override
        public void onSuccess() {
            Toasts.showShort("分享成功");
            ScoreShareActivity.this.finish();
        }
    }

    /**
     * File URI of the last saved share picture. It is null after a failed save, which stops
     * shareScore from opening the panel.
     */
    private Uri mShowPicURL;
    /**
     * The step shown now: 1 is the list, 2 the emotion chooser, 3 sharing. transitionToState sets
     * it and goPreviousStep lowers it.
     */
    private int mCurrentStep = 1;
    /**
     * Chosen emotion drawable id, read by getShareContent; it stays 0 until setEmotionRes runs.
     */
    private int mEmotionRes = 0;
    /**
     * The single list fragment. fragmentByStep reuses it, and the share methods read and draw
     * through it.
     */
    private ScoreShareFragment mScoreShareFragment = null;

    /**
     * Renders the list fragment's share layout into a bitmap as wide as the screen and as tall as
     * its full content, including list rows that would be scrolled off screen.
     */
    private Bitmap createBitmap() {
        View view = mScoreShareFragment.getShareView();

        // Stretch the list to the full height of all its items so the whole list gets drawn
        ListView listView = (ListView)view.findViewById(android.R.id.list);
        ListAdapter listAdapter = listView.getAdapter();
        int itemsCount = listAdapter.getCount();
        int itemsHeight = 0;
        for(int itemPos = 0; itemPos < itemsCount; itemPos++) {
            View listItem = listAdapter.getView(itemPos, null, listView);
            // measure(0, 0) passes unspecified specs, so each row reports its natural height.
            listItem.measure(0,0);
            itemsHeight += listItem.getMeasuredHeight();
        }

        // Adds one divider between each pair of rows. For example, 3 rows of 60 px with 2 px
        // dividers give 180 + 2 × 2 = 184 px.
        int totalItemsHeight = itemsHeight + (listView.getDividerHeight() * (itemsCount-1));

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalItemsHeight;
        listView.setLayoutParams(params);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Exact screen width and unbounded height let the layout grow to hold the stretched list.
        // Laying out at the origin then gives the size used for the bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        final int measuredHeight = view.getHeight();
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 × 3000 view needs about 13 MB.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);

        // Requests a fresh layout pass so the view is laid out again by its parent after this
        // manual measure and layout.
        view.requestLayout();

        return b;
    }

    /**
     * Maps a step to the fragment to add. Step 3 adds none, and any step outside 1 to 3 throws.
     */
    private Fragment fragmentByStep(int step) {
        Fragment fragment = null;

        if (step == 1) {
            // Step 1 always yields the same instance, created on first use, because the share
            // methods reach the list through mScoreShareFragment.
            if (mScoreShareFragment == null) {
                mScoreShareFragment = new ScoreShareFragment();
            }
            fragment = mScoreShareFragment;
        } else if (step == 2) {
            fragment = new ChooseEmotionFragment();
        } else if (step == 3) {
            // step 3 needs no fragment, sharing is done after the transition
        } else {
            throw new IllegalStateException("Unkown step");
        }

        return fragment;
    }

    /**
     * Goes back one step by popping the top back-stack entry; it needs a step other than 1 and
     * more than one entry, and otherwise throws IllegalStateException. For example, during
     * sharing, step 3 with entries step1 and step2 pops the emotion chooser and leaves step 2.
     */
    public void goPreviousStep() {
        if (mCurrentStep != 1) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
                --mCurrentStep;
            } else {
                throw new IllegalStateException("No BackState In backstack");
            }
        } else {
            throw new IllegalStateException("Current step is first step");
        }
    }

    @Override
    protected int layoutResId() {
        return R.layout.up_score_share_activity;
    }

    @Override
    public void onBackPressed() {
        // With only step 1 on the back stack, popping would remove the list and leave the
        // container empty, so the activity finishes instead.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            this.finish();
        } else {
            try {
                goPreviousStep();
            } catch(IllegalStateException e) {
                // If goPreviousStep refuses to step back, the activity is closed rather than left
                // in place.
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the steps and their back stack; adding step
        // 1 again would stack a second list. The step and the list fragment follow what it restored.
        if (savedInstanceState == null) {
            this.transitionToState(1);
        } else {
            mScoreShareFragment = (ScoreShareFragment) getSupportFragmentManager().findFragmentByTag(tagForStep(1));
            // For example, a restore with entries for steps 1 and 2 gives mCurrentStep 2.
            mCurrentStep = getSupportFragmentManager().getBackStackEntryCount();
        }
    }

    /**
     * Order matters here. Step 3 is recorded, the emotion chooser is popped so the list is on top
     * again, the list switches to its share layout, and only then is it drawn and shared.
     */
    public void prepareShareScore() {
        this.transitionToState(3);
        this.goPreviousStep();
        mScoreShareFragment.prepareShare();
        this.shareScore();
    }

    /**
     * Stores the emotion for getShareContent and shows it on the list fragment, which must already
     * exist.
     */
    public void setEmotionRes(int emotionRes) {
        mEmotionRes = emotionRes;
        mScoreShareFragment.setEmotionRes(emotionRes);
    }

    /**
     * Draws, saves and shares the list. Sharing needs the saved file's URI, so a failed save shows
     * its failure toast and opens no panel.
     */
    public void shareScore(){
        Bitmap bitmap = createBitmap();
        if (bitmap != null) {
            saveBitmapToPublicDirectory(bitmap);
        }

        if (mShowPicURL != null) {
            mScoreShareFragment.setShareImage(bitmap);
            shareScore("晒成绩",
                    getShareContent() + "\r\n —— 点击下载「掌上课表」查成绩",
                    "http://app.example/m/?src=share_score",
                    mShowPicURL);
        }
    }

    /**
     * Picks the share text for the chosen emotion. VersionUtils.IS_YUNS selects one of two text
     * sets, which differ only for emotions 3 to 5. An id that matches no case, such as 0, yields
     * an empty string.
     */
    private String getShareContent() {
        String shareText = "";

        if (VersionUtils.IS_YUNS) {
            switch(mEmotionRes) {
                case R.drawable.up_score_emotion_1:
                    shareText = "传说很多人膜拜我……";
                    break;
                case R.drawable.up_score_emotion_2:
                    shareText = "啦~今年不补考啊，不补考！";
                    break;
                case R.drawable.up_score_emotion_3:
                    shareText = "呀！我可以过个好年。";
                    break;
                case R.drawable.up_score_emotion_4:
                    shareText = "我距离神已经很近了~";
                    break;
                case R.drawable.up_score_emotion_5:
                    shareText = "感觉自己神一般的存在。";
                    break;
            }
        } else {
            switch(mEmotionRes) {
                case R.drawable.up_score_emotion_1:
                    shareText = "传说很多人膜拜我……";
                    break;
                case R.drawable.up_score_emotion_2:
                    shareText = "啦~今年不补考啊，不补考！";
                    break;
                case R.drawable.up_score_emotion_3:
                    shareText = "呀！我可以安静的做个美男子了。";
                    break;
                case R.drawable.up_score_emotion_4:
                    shareText = "下次……战个痛快。";
                    break;
                case R.drawable.up_score_emotion_5:
                    shareText = "我距离补考已经很近了~";
                    break;
            }
        }

        return shareText;
    }

    /**
     * Configures the Frontia social share component for this activity and opens its panel over the
     * window's decor view with the given title, text, link and image. The result arrives in
     * ShareListener.
     */
    void shareScore(String strTitle, String strContent, String strUrl, Uri imgUri){
        // 获取分享组件
        FrontiaSocialShare socialShare = Frontia.getSocialShare();

        // 设置 Context
        socialShare.setContext(this);

        // Registers an app id for each media type offered in the panel; the QQ friend entry also
        // gets the app name as its client name.
        socialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_ID");
        socialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
        socialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
        socialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(),
                getResources().getString(R.string.app_name));
        socialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");

        // 得到 rootView
        View rootView = getWindow().getDecorView();
        socialShare.setParentView(rootView);

        // 构造待分享内容
        FrontiaSocialShareContent imageContent = new FrontiaSocialShareContent();
        imageContent.setTitle(strTitle);
        imageContent.setContent(strContent);
        imageContent.setLinkUrl(strUrl);
        imageContent.setImageUri(imgUri);
        imageContent.setWXMediaObjectType(2);
        imageContent.setQQRequestType(5);
        imageContent.setQQFlagType(0);

        // 打开分享面板
        socialShare.show(getWindow().getDecorView(),
                imageContent,
                FrontiaSocialShare.FrontiaTheme.LIGHT,
                new ShareListener());
    }

    /**
     * Writes the bitmap as a PNG into the public pictures directory, creating the directory if
     * needed, and records the file URI in mShowPicURL.
     */
    private void saveBitmapToPublicDirectory(Bitmap b)  {
        try {
            File publicDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The name is fixed, so each save overwrites the previous picture.
            String pictureName = "youjia_share_score_pic.png";
            File picturePath = new File(publicDir, pictureName);

            if (!publicDir.exists()) {
                publicDir.mkdirs();
            }

            FileOutputStream out = new FileOutputStream(picturePath);
            // PNG is lossless, so the quality argument of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            mShowPicURL = Uri.fromFile(picturePath);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();

            // Clearing the URI keeps shareScore from sharing a stale file left by an earlier save.
            mShowPicURL = null;
            Toasts.showFailure(R.string.failed_to_save_share_picture);
        }

    }

    /**
     * Records the step. For a step that has a fragment, it adds the fragment to the container in a
     * committed transaction, tagged by tagForStep and pushed to the back stack as "step" plus the
     * number.
     */
    public void transitionToState(int toState) {
        Log.i(TAG, "transitionToState " + toState);
        mCurrentStep = toState;

        Fragment fragment = fragmentByStep(toState);
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            String tag = tagForStep(toState);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // add rather than replace, so earlier steps stay in the container underneath and
            // popping this entry reveals them again.
            fragmentTransaction.add(R.id.container, fragment, tag);
            fragmentTransaction.addToBackStack("step" + toState);
            fragmentTransaction.commit();
        }
    }
}
