/*
 * Binds ScoreShareFragment's buttons, emotion image, course hint, share layouts and share image
 * from an inflated layout. It also hooks the next-step and share buttons to debounced listeners
 * that call onNextStep and share. reset clears the same fields.
 */
package com.zenlebex.timetable.ui.score;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

public class ScoreShareActivity$ScoreShareFragment$$ViewInjector
{

    /**
     * findRequiredView fails if an id is missing, and its description names the field or method.
     * Every id here is required, including the share layout views that createBitmap and
     * setShareImage use.
     */
    public static void inject(ButterKnife.Finder finder, ScoreShareActivity.ScoreShareFragment target, Object source)
    {
        View view = finder.findRequiredView(source, R.id.next_step_button, "field 'mNextStepButton' and method 'onNextStep'");
        target.mNextStepButton = (Button)view;
        view.setOnClickListener(new ScoreStepNextClickListener(target));
        view = finder.findRequiredView(source, R.id.share_button, "field 'mShareButton' and method 'share'");
        target.mShareButton = (Button)view;
        view.setOnClickListener(new ScoreStepShareClickListener(target));
        target.mEmotionImageView = (ImageView)finder.findRequiredView(source, R.id.emotion, "field 'mEmotionImageView'");
        target.mChooseCourseTextview = (TextView)finder.findRequiredView(source, R.id.choose_course_textview, "field 'mChooseCourseTextview'");
        // These are plain View fields, so no cast is applied.
        target.mShareLayout = finder.findRequiredView(source, R.id.share_layout, "field 'mShareLayout'");
        target.mShareLayoutTop = finder.findRequiredView(source, R.id.share_layout_top, "field 'mShareLayoutTop'");
        target.mShareLayoutBottom = finder.findRequiredView(source, R.id.share_layout_bottom, "field 'mShareLayoutBottom'");
        target.mShareImageLayout = finder.findRequiredView(source, R.id.share_image_layout, "field 'mShareImageLayout'");
        target.mShareImage = (ImageView)finder.findRequiredView(source, R.id.share_image, "field 'mShareImage'");
    }

    /**
     * Nulls each field that inject set. The listeners on the two buttons stay attached to their
     * views.
     */
    public static void reset(ScoreShareActivity.ScoreShareFragment target)
    {
        target.mNextStepButton = null;
        target.mShareButton = null;
        target.mEmotionImageView = null;
        target.mChooseCourseTextview = null;
        target.mShareLayout = null;
        target.mShareLayoutTop = null;
        target.mShareLayoutBottom = null;
        target.mShareImageLayout = null;
        target.mShareImage = null;
    }
}
