/*
 * Shows the saved exams one per page in a swipeable pager and lets the user edit, delete or share
 * the exam on a page. The activity loads and sorts the exam list, and its adapter builds each page
 * as a fresh fragment carrying its exam in the arguments. Editing goes through the activity, so
 * the result reloads the list and reselects the exam by name. Sharing draws a separate layout off
 * screen into a bitmap, saves it as a PNG and offers it through a send chooser.
 */
package com.zenlebex.timetable.ui.exam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;
import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.timetable.ui.base.BaseFragment;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.view.ExamShareOptionDialogFragment;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.appwidget.UpdateExamToWidgetService;
import com.zenlebex.youjia.util.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import zenlebex.ui.Toasts;

public class ExamDetailActivity extends AppActivity implements View.OnClickListener {


    /**
     * Filled by ButterKnife.inject in onCreate, so nothing may use it before that call.
     */
    ViewPager        mViewPager;
    /**
     * The adapter reads this list by page index, so it must be reloaded before the pager is
     * refreshed.
     */
    private   List<Exam>     mExamList; //当前考试列表，用viewpager来实现左右划动浏览
    /**
     * Page to show: the intent's position extra at start, or the edited exam's new index after an
     * edit.
     */
    int initPosition;

    @Override
    protected int layoutResId() {
        return R.layout.exam_detail_wrapper;
    }

    /**
     * Returns the index of the first exam whose name equals examName, or backUp if none matches.
     * For names [Math, Physics] and the name Physics the result is 1. examName must not be null,
     * because equals is called on it.
     */
    private int findIdFromExamList(String examName, int backUp) {
        for (int i = 0; i < mExamList.size(); i++) {
            if (examName.equals(mExamList.get(i).getName())) {
                return i;
            }
        }
        return backUp;
    }

    /*
    从数据库中重新读取考试列表
     */
    private void getExamListFromDB() {
        // Replaces the whole list. The page order follows Exam's compareTo, and each date is
        // logged after sorting, which shows the resulting order.
        mExamList = TimetableDatabaseHelper.getHelper(mContext).findExams();
        if (!mExamList.isEmpty()) {
            Collections.sort(mExamList);
            for (Exam exam : mExamList) {
                Log.i("ExamDetailActivity", exam.getDate() + "");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request code 1, the code editCurrentExam uses, together with result code
        // 2. In that case data must carry an examname extra.
        if (1 == requestCode && 2 == resultCode) {
            // 这里要找到当前编辑的考试的位置
            getExamListFromDB();
            // Setting the same adapter again makes the pager drop its pages and ask getItem for
            // new fragments, so the pages show the reloaded exams rather than old argument copies.
            // It also moves the pager back to page 0, which is why setCurrentItem follows.
            mViewPager.setAdapter(mViewPager.getAdapter());
            mViewPager.getAdapter().notifyDataSetChanged();
            String curName = data.getExtras().getString("examname");
            // An edit can change an exam's name and sort position, so the exam is found again by
            // name. If no exam has that name, the first page is shown.
            initPosition = findIdFromExamList(curName, 0);
            mViewPager.setCurrentItem(initPosition);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.inject(this);//绑定界面view

        // The list must exist before setAdapter, because the pager calls getCount as soon as the
        // adapter is set.
        getExamListFromDB();
        mViewPager.setAdapter(new ExamDetailFragmentPageAdapter(getSupportFragmentManager()));
        Intent intent = getIntent();

        initPosition = intent.getIntExtra("position", 0);
        mViewPager.setCurrentItem(initPosition);


    }


    private void goToEditThisExam(Exam exam) {
        Intent intent = new Intent(this, TimeTableApp.appConfig().examEditorActivity());
        intent.putExtra("com.zenlebex.youjia.exam", exam);
        startActivityForResult(intent, 2);
    }

    /**
     * Only R.id.menu_edit is handled. It edits the exam at the pager's current position in
     * mExamList.
     */
    @Override
    public void onClick(View v) {
        Exam exam = (Exam) v.getTag();
        switch (v.getId()) {
            case R.id.menu_edit:
                int curPosition = mViewPager.getCurrentItem();//找出当前被选择的考试
                Exam currentExam = mExamList.get(curPosition);
                goToEditThisExam(currentExam);
                break;
        }
    }

    /**
     * The page count is tied to mExamList.size(), so an empty list gives an empty pager.
     */
    class ExamDetailFragmentPageAdapter extends FragmentStatePagerAdapter {
        public ExamDetailFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mExamList.size();
        }

        @Override
        public Fragment getItem(int index) {
            // A new fragment is built on each call. The exam goes into the arguments rather than a
            // field, because arguments survive fragment recreation.
            ExamDetailFragment examDetailFragment = new ExamDetailFragment();
            Bundle curExamData = new Bundle();
            curExamData.putSerializable("com.zenlebex.youjia.exam", mExamList.get(index));
            examDetailFragment.setArguments(curExamData);
            return examDetailFragment;

        }
    }

    public static class ExamDetailFragment extends BaseFragment {


        TextView mExamName;
        TextView mExamTime;
        TextView mExamLocation;
        TextView mExamDays;
        TextView mExamRemark;
        /**
         * Read from the arguments in onCreate. onCreateView and the share and delete paths assume
         * it is set.
         */
        protected Exam mExam;

        /**
         * Share layout built off screen by createView and drawn by createBitmap, so createView
         * must run first.
         */
        private View   layoutView;
        /**
         * URI of the last saved share picture. saveBitmapToPublicDirectory sets it and leaves it
         * null after a failed save.
         */
        private Uri    mShowPicURL;

        /**
         * When VersionUtils.IS_YUNS is true this calls onDelete without a dialog. Otherwise
         * deleteCurrentItem runs only if the user presses OK.
         */
        public void delete(View view) {
            if (VersionUtils.IS_YUNS) {
                onDelete();
            } else {
                DialogMaster
                        .builder(getActivity())
                        .setTitle(R.string.title_warn)
                        .setMessage("确定要删除吗？")
                        .setPositiveButton(R.string.ok, new ExamDeleteConfirmListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }

        /**
         * Removes the exam by its _id. On success it asks the widget update service to refresh and
         * finishes the whole activity, not just this page, so the list needs no reload. On failure
         * only a toast appears.
         */
        protected void deleteCurrentItem() {
            Context context = getActivity().getApplicationContext();
            if ((TimetableDatabaseHelper.getHelper(context)).removeExamById(mExam._id)) {
                Toasts.showShort(context, "删除成功");
                // 更新小部件
                mContext.startService(new Intent(mContext, UpdateExamToWidgetService.class));


                getActivity().finish();
            } else {
                Toasts.showShort(context, "删除失败");
            }
        }
        public void onDelete() {

        }

        /**
         * setHasOptionsMenu is needed for onCreateOptionsMenu to be called. A missing exam is only
         * logged, and onCreateView then needs mExam.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);

            //获取自定义的参数
            Bundle argument = getArguments();
            if (argument != null) {
                mExam = (Exam) argument.getSerializable("com.zenlebex.youjia.exam");
            }

            if (null == mExam) {
                Log.e("ExamDetailActivity", "current Exam is null");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.activity_exam_detail, null);

            ButterKnife.inject(this, view);
            mExamName.setText(mExam.getName());
            mExamTime.setText(mExam.timeLabel());
            mExamLocation.setText(mExam.getLocation());
            mExamDays.setText(mExam.daysLabel());
            mExamRemark.setText(mExam.remarksLabel());
            bindExam();
            return view;
        }

        public void bindExam() {
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.menu_exam_detail_fragment, menu);
        }

        /**
         * Consumes menu_edit and returns true. Any other item is passed to the superclass, whose
         * result is returned.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = true;
            int id = item.getItemId();
            if (R.id.menu_edit == id) {
                editCurrentExam();
            } else {
                result = super.onOptionsItemSelected(item);
            }
            return result;
        }

        private void editCurrentExam() {
            Log.v("ExamDetailActivity", "editCurrentExam" + mExam);
            Intent intent = new Intent(mContext, TimeTableApp.appConfig().examEditorActivity());
            intent.putExtra("com.zenlebex.youjia.exam", mExam);
            // Started through the activity, so the result reaches
            // ExamDetailActivity.onActivityResult with request code 1. That method reloads the
            // list and reselects this exam by name.
            getActivity().startActivityForResult(intent, 1);
        }

        // 分享图片中的考试信息，可隐藏考试地点
        static class ExamShareViewHolder {
            TextView mExamShareTitle;
            TextView mExamShareTime;
            TextView mExamShareLocation;
            TextView mExamShareDays;

            ExamShareViewHolder(View view) {
                ButterKnife.inject(this, view);
            }

            /**
             * When showLocation is false the location view becomes INVISIBLE rather than GONE. It
             * keeps its space, so the picture's height stays the same, and its text is left unset.
             */
            public void bind(Exam exam, boolean showLocation) {
                mExamShareTitle.setText(exam.getName());
                mExamShareTime.setText(exam.timeLabel());
                mExamShareLocation.setVisibility(showLocation ? View.VISIBLE : View.INVISIBLE);
                if (showLocation) {
                    mExamShareLocation.setText(exam.getLocation());
                }
                mExamShareDays.setText(exam.daysLabel());
            }
        }
        /**
         * Measures the share layout at exactly 600 px wide with unlimited height, then lays it out
         * at that size so getWidth and getHeight are set. It then draws the layout into an
         * ARGB_8888 bitmap. A layout measuring 320 px tall gives 600 × 320 × 4 bytes, which is
         * 768000 bytes. A zero measured height makes Bitmap.createBitmap throw.
         */
        private Bitmap createBitmap(){
            /* 这里固定写死宽度，根据需要自己动态获取吧 */
            int width = 600;
            int height;
            /** 测量并布局layout 创建bitmap **/
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0/*这个值无效*/, View.MeasureSpec.UNSPECIFIED);
            layoutView.measure(widthSpec, heightSpec);
            layoutView.layout(0, 0, layoutView.getMeasuredWidth(),layoutView.getMeasuredHeight() );// 完成子view layout

            height = layoutView.getHeight();

            Bitmap bmp = Bitmap.createBitmap(layoutView.getWidth(), height, Bitmap.Config.ARGB_8888);
            // 创建画布
            Canvas canvas = new Canvas(bmp);
            layoutView.draw(canvas);
            return bmp;

        }

        /*
  * 创建布局视图
  * @param layoutStyle 为1时显示考试地点
  * @param exam 进行分享的考试
  * */
        private void createView(int layoutStyle, Exam exam){

            // Only layoutStyle 1 shows the location, and any other value hides it. Each call
            // inflates a new layout and replaces layoutView.
            LayoutInflater inflater = LayoutInflater.from(mContext);
            layoutView = inflater.inflate(R.layout.exam_share_layout, null);


            // 使用ButterKnife pushing information to the view
            ExamShareViewHolder examShareViewHolder = new ExamShareViewHolder(layoutView);
            examShareViewHolder.bind(exam, layoutStyle == 1);

        }
        /**
         * Runs the share steps in order: build the view, draw it, save it, then open the chooser
         * only if the save left a URI. A failed save nulls mShowPicURL, so no earlier picture is
         * sent.
         */
        final void goToExamShare(int layoutStyle) {
            createView(layoutStyle, mExam);

            Bitmap saveBm = createBitmap();
            if(null != saveBm){
                saveBitmap(saveBm);
            }

            if(null != mShowPicURL) {
                // 跳转到分享界面
                Log.i("ExamDetailActivity", "sharePicUri=" + mShowPicURL);

                realShare();
            }

        }

       //跳转到真正的分享界面
        private void realShare(){
            // Sends the saved PNG with a caption built from the exam name. setFlags leaves the
            // read grant as the only flag, and setDataAndType repeats the picture URI as data with
            // type image/png.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(Intent.EXTRA_STREAM, mShowPicURL);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予读取图片uri的权限
            intent.putExtra(Intent.EXTRA_TEXT, getShowText());
            intent.putExtra(Intent.EXTRA_TITLE, "分享考试详情");
            intent.setDataAndType(mShowPicURL, "image/png");
            startActivity(Intent.createChooser(intent, "分享考试"));
        }

        /**
         * Both branches show a dialog whose listener passes the chosen option to goToExamShare.
         * IS_YUNS selects the dialog fragment, and otherwise ExamShareOptionDialog is used.
         */
        public void share(View view) {
            if (VersionUtils.IS_YUNS) {
                final ExamShareOptionDialogFragment examShareDialogFragment = new ExamShareOptionDialogFragment();
                examShareDialogFragment.setOnShareListener(new ExamShareOptionFragmentListener(this));
                examShareDialogFragment.show(getFragmentManager(), "examShareOptionsDialog");
            } else {
                ExamShareOptionDialog dialog = new ExamShareOptionDialog(getActivity(), new ExamShareOptionDialogListener(this));
                dialog.show();
            }
        }

        private String getShowText(){
            return "又要考试啦。。。"+ mExam.getName() +" 考试详情";
        }
        private void saveBitmap(Bitmap saveBmp) {
            saveBitmapToPublicDirectory(saveBmp);
        }

        /**
         * Always writes the same file name in the public Pictures directory, so each share
         * overwrites the previous picture. The quality value has no effect for lossless PNG. An
         * IOException is printed, shown as a failure toast and leaves the URI null.
         */
        private void saveBitmapToPublicDirectory(Bitmap bitmap) {

            Uri shareUri;
            try {
                File sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file = new File(sdcard, "youjia_share_exam_pic.png");

                if (!sdcard.exists()) {
                    sdcard.mkdirs();
                }

                FileOutputStream fileoutputstream = new FileOutputStream(file);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileoutputstream);
                shareUri = Uri.fromFile(file);
                fileoutputstream.close();

            } catch (IOException e) {
                e.printStackTrace();
                shareUri = null;
                Toasts.showFailure(R.string.failed_to_save_share_picture);
            }
            mShowPicURL = shareUri;
        }


    }
}
