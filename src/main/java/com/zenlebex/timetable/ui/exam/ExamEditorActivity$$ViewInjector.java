/*
 * Binds the exam editor layout's views into ExamEditorActivity fields and wires its two buttons.
 * inject looks up each id in source through the finder, casts the view to the field's widget type
 * and assigns it. It also attaches click listeners that call onCancel and attemptSaveExam. reset
 * nulls every field inject set.
 */
package com.zenlebex.timetable.ui.exam;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlebex.youjia.R;

public class ExamEditorActivity$$ViewInjector {
  /**
   * findRequiredView fails, naming the field in its message, when an id is missing from source, so
   * every listed view must exist in the layout passed in.
   */
  public static void inject(final ButterKnife.Finder finder, final ExamEditorActivity target, Object source) {
    target.inputName = (EditText) finder.findRequiredView(source, R.id.exam_editor_name, "field 'inputName'");
    target.inputLocation = (EditText) finder.findRequiredView(source, R.id.exam_editor_location, "field 'inputLocation'");
    target.inputMonth = (NumberPicker) finder.findRequiredView(source, R.id.exam_editor_month, "field 'inputMonth'");
    target.inputDay = (NumberPicker) finder.findRequiredView(source, R.id.exam_editor_day, "field 'inputDay'");
    target.inputHour = (NumberPicker) finder.findRequiredView(source, R.id.exam_editor_hour, "field 'inputHour'");
    target.inputMinute = (NumberPicker) finder.findRequiredView(source, R.id.exam_editor_minute, "field 'inputMinute'");
    target.inputDuration = (NumberPicker) finder.findRequiredView(source, R.id.exam_editor_duration, "field 'inputDuration'");
    View view;
    // The give-up and OK views are held in a local View so one lookup serves both the field
    // assignment and the listener.
    view = finder.findRequiredView(source, R.id.exam_editor_giveup, "field 'giveUpButton' and method 'onCancel'");
    target.giveUpButton = (Button) view;
    // DebouncingOnClickListener filters repeated clicks, so a quick double tap does not call the
    // handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onCancel();
        }
      });
    view = finder.findRequiredView(source, R.id.exam_editor_ok, "field 'okButton' and method 'attemptSaveExam'");
    target.okButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.attemptSaveExam();
        }
      });
    target.remarksContainer = (LinearLayout) finder.findRequiredView(source, R.id.exam_editor_remark_container, "field 'remarksContainer'");
    target.mScrollView = (ScrollView) finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
  }

  /**
   * Only the field references are dropped; the click listeners stay attached to the views
   * themselves.
   */
  public static void reset(ExamEditorActivity target) {
    target.inputName = null;
    target.inputLocation = null;
    target.inputMonth = null;
    target.inputDay = null;
    target.inputHour = null;
    target.inputMinute = null;
    target.inputDuration = null;
    target.giveUpButton = null;
    target.okButton = null;
    target.remarksContainer = null;
    target.mScrollView = null;
  }
}
