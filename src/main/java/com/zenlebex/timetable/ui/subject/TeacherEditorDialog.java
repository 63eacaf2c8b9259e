/*
 * Shows a dialog for entering a teacher's name, prefilled with the given name, and reports the
 * trimmed text to the listener when OK is pressed; cancel just closes it.
 */
package com.zenlebex.timetable.ui.subject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.youjia.R;

public class TeacherEditorDialog {

  public static void show(Activity activity, final OnTeacherChangeListener listener, String name) {
    View dialogView = activity.getLayoutInflater().inflate(R.layout.lesson_teacher_edit, null);
    final EditText text = (EditText) dialogView.findViewById(R.id.input_teacher);
    // With a given name the cursor goes to its end so typing appends; null leaves the field empty.
    if (name != null) {
      text.setText(name);
      text.setSelection(name.length());
    }
    AlertDialog dialog = DialogMaster.builder(activity)
        .setTitle(R.string.label_teacher)
        .setView(dialogView)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The listener may be null, in which case OK only closes the dialog.
            if (listener != null) {
              listener.onTeacherChange(text.getText().toString().trim());
            }
          }
        })
        .create();
    // Asks for the soft keyboard to be shown as soon as the dialog opens.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    dialog.show();
  }

  public interface OnTeacherChangeListener {
    void onTeacherChange(String teacherName);
  }
}
