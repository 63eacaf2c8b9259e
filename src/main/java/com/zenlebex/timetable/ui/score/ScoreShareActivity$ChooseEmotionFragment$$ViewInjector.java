/*
 * Binds ChooseEmotionFragment's views from an inflated layout and gives each emotion button and
 * the share button a debounced listener that calls the matching fragment method. Besides the five
 * checkboxes, only emotion 1 and the share button are stored as fields; emotions 2 to 5 just get
 * listeners. reset undoes the field binding.
 */
package com.zenlebex.timetable.ui.score;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

public class ScoreShareActivity$ChooseEmotionFragment$$ViewInjector
{

    /**
     * Each findRequiredView fails when its id is absent from source, and its description string
     * names the field or method in that error, so every listed id must exist in the layout.
     */
    public static void inject(ButterKnife.Finder finder, ScoreShareActivity.ChooseEmotionFragment target, Object source)
    {
        // The view found here is both stored and given its listener, so the field and the click
        // handler refer to the same button.
        View view = finder.findRequiredView(source, R.id.emotion1, "field 'mEmotion1' and method 'onSelectEmotion1'");
        target.mEmotion1 = (Button)view;
        view.setOnClickListener(new SelectEmotion1ClickListener(target));
        target.mEmotion1CheckBox = (CheckBox)finder.findRequiredView(source, R.id.emotion1_checkbox, "field 'mEmotion1CheckBox'");
        target.mEmotion2CheckBox = (CheckBox)finder.findRequiredView(source, R.id.emotion2_checkbox, "field 'mEmotion2CheckBox'");
        target.mEmotion3CheckBox = (CheckBox)finder.findRequiredView(source, R.id.emotion3_checkbox, "field 'mEmotion3CheckBox'");
        target.mEmotion4CheckBox = (CheckBox)finder.findRequiredView(source, R.id.emotion4_checkbox, "field 'mEmotion4CheckBox'");
        target.mEmotion5CheckBox = (CheckBox)finder.findRequiredView(source, R.id.emotion5_checkbox, "field 'mEmotion5CheckBox'");
        view = finder.findRequiredView(source, R.id.share_button, "field 'mShareButton' and method 'onShareButton'");
        target.mShareButton = (Button)view;
        view.setOnClickListener(new EmotionStepShareClickListener(target));
        finder.findRequiredView(source, R.id.emotion2, "method 'onSelectEmotion2'").setOnClickListener(new SelectEmotion2ClickListener(target));
        finder.findRequiredView(source, R.id.emotion3, "method 'onSelectEmotion3'").setOnClickListener(new SelectEmotion3ClickListener(target));
        finder.findRequiredView(source, R.id.emotion4, "method 'onSelectEmotion4'").setOnClickListener(new SelectEmotion4ClickListener(target));
        finder.findRequiredView(source, R.id.emotion5, "method 'onSelectEmotion5'").setOnClickListener(new SelectEmotion5ClickListener(target));
    }

    /**
     * Nulls every field that inject stored. Listeners already attached to the views are left in
     * place.
     */
    public static void reset(ScoreShareActivity.ChooseEmotionFragment target)
    {
        target.mEmotion1 = null;
        target.mEmotion1CheckBox = null;
        target.mEmotion2CheckBox = null;
        target.mEmotion3CheckBox = null;
        target.mEmotion4CheckBox = null;
        target.mEmotion5CheckBox = null;
        target.mShareButton = null;
    }
}
