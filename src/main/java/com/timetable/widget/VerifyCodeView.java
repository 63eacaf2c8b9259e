/*
 * Shows a captcha bitmap in a frame that stacks an image, a small spinner and a failure text, and
 * show() makes at most one of them visible. Callers drive the states: showLoading while fetching,
 * setVerifyCode with the bitmap on success, and showFailure on error. A tap anywhere on the frame
 * only asks the delegate for a new code. The view never loads anything itself, so the delegate has
 * to call showLoading and then one of the other two states.
 */
package com.timetable.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Captcha image with a loading and a failure state; a tap asks the delegate for a new code.
 */
public class VerifyCodeView extends FrameLayout implements View.OnClickListener {
    public interface VerifyCodeViewDelegate {
        void changeVerifyCode();
    }

    private final ImageView mImageView;
    private final ProgressBar mProgressBar;
    private final TextView mFailureView;
    private VerifyCodeViewDelegate mDelegate;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mFailureView = new TextView(context);
        mFailureView.setText("加载失败，点击重试");
        mFailureView.setGravity(Gravity.CENTER);
        addView(mFailureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
        // Starts with all three children hidden, because null matches none of them, so the frame
        // stays blank until a state is set.
        show(null);
    }

    private void show(View visible) {
        // The image turns INVISIBLE rather than GONE, so it still takes part in measuring while
        // loading or failed, and the other two drop out entirely.
        mImageView.setVisibility(visible == mImageView ? VISIBLE : INVISIBLE);
        mProgressBar.setVisibility(visible == mProgressBar ? VISIBLE : GONE);
        mFailureView.setVisibility(visible == mFailureView ? VISIBLE : GONE);
    }

    public void setVerifyCodeViewDelegate(VerifyCodeViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void showLoading() {
        show(mProgressBar);
    }

    public void setVerifyCode(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        show(mImageView);
    }

    public void showFailure() {
        show(mFailureView);
    }

    @Override
    public void onClick(View v) {
        // With no delegate set, taps do nothing, including the retry that the failure text offers.
        if (mDelegate != null) {
            mDelegate.changeVerifyCode();
        }
    }
}
