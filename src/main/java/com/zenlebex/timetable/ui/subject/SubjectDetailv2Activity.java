/*
 * Shows one subject. It reads the subject from the launching intent, colours the action bar and
 * header with the subject's colour, and hosts a SubjectDetailListFragment for its lessons. The
 * menu offers adding a lesson, editing and deleting. Deleting asks for confirmation, then runs
 * DeleteSubjectsTask off the main thread behind a progress dialog and ends with a toast and
 * finish. When the screen was opened from a notification, back replaces the task with
 * Subjectv2Activty.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.ui.base.BaseActivity;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.youjia.util.YoujiaLog;
import com.zenlebex.youjia.R;

import zenlebex.ui.Toasts;

public class SubjectDetailv2Activity extends BaseActivity {
    private Subject _subject;

    /**
     * Taken from the intent; it decides whether back rebuilds the task at Subjectv2Activty.
     */
    private boolean _isFromNotification;

    public SubjectDetailv2Activity() {
    }

    private void addLesson() {
        Intent intent = new Intent(this, SubjectAddActivity.class);
        intent.putExtra("com.zenlebex.youjia.subject", _subject);
        startActivity(intent);
    }

    final void doDelete() {
        DialogMaster.showProgressDialog(this, "正在删除");
        // Passes the subject's name as the task's single parameter, and the task deletes subjects
        // by that name.
        new DeleteSubjectsTask().execute(_subject.name);
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        _subject = null;
        _isFromNotification = intent.getBooleanExtra("is_from_notification",
                                                     false);
        boolean isFromWidget = intent.getBooleanExtra("is_from_widget",
                                                      false);
        // Notification and widget launches carry only an int id, which is looked up here with -1
        // as the default. Other launches pass the whole subject as a parcelable.
        if (_isFromNotification || isFromWidget) {
            int id = intent.getIntExtra("subject_id", -1);
            _subject = Subjects.getSubject(mContext, id);
        } else {
            _subject = intent.getParcelableExtra("com.zenlebex.youjia.subject");
        }
        if (YoujiaLog.DEBUG) {
            Log.d("SubjectDetailsActivity", "subject details#" + _subject);
        }

    }

    private void initHeader() {
        View header = findViewById(R.id.header);
        header.setBackgroundColor(_subject.getColor());
        TextView cnameText = (TextView) findViewById(R.id.cname);
        TextView tnameText = (TextView) findViewById(R.id.tname);
        cnameText.setText(_subject.name);
        tnameText.setText(_subject.teacherName);
    }

    private void onDeleteClicked() {
        DialogMaster.builder(this)
                .setTitle(R.string.title_warn)
                .setMessage(R.string.sure_to_delete_subject)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        doDelete();
                    }
                })
                .show();
    }

    private void onEditClicked() {
        Intent intent = new Intent(mContext, SubjectEditorActivity.class);
        if (_subject != null) {
            intent.putExtra("com.zenlebex.youjia.subject", _subject);
        }
        startActivity(intent);
    }

    /**
     * From a notification, back replaces the whole task with Subjectv2Activty instead of returning
     * to whatever launched this screen.
     */
    private void switchOnBack() {
        if (_isFromNotification) {
            enterSubject();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A positive result from the delete counts as success; zero or less reports failure. The
     * activity finishes either way.
     */
    public void doAfterDelete(final Integer deletedCount) {
        if (deletedCount > 0) {
            Toasts.showSuccess("删除成功");
        } else {
            Toasts.showFailure("删除失败");
        }
        finish();
    }

    public void enterSubject() {
        Intent intent = new Intent(this, Subjectv2Activty.class);
        // Clearing the task leaves Subjectv2Activty as the only activity, and finish removes this
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected void initViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(_subject.getColor()));
        }
        initHeader();
    }

    @Override
    public void onBackPressed() {
        switchOnBack();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The base onCreate must run first because it sets mContext, which initFromIntent uses for
        // id lookups.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_details);
        initFromIntent();
        // The subject of a notification or widget may have been deleted since: nothing to show.
        if (_subject == null) {
            finish();
            return;
        }
        if (YoujiaLog.DEBUG) {
            YoujiaLog.d(" WDB = " + getResources().getDisplayMetrics().xdpi);
        }

        // Needs both the inflated layout and a subject, so it has to come after setContentView and
        // initFromIntent.
        initViews();

        // On recreation the fragment manager restores the list fragment by itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            SubjectDetailListFragment details = SubjectDetailListFragment.newInstance(_subject);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container,
                             details,
                             "detail_list_fragment_tag")
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_subject_detail_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up always goes to Subjectv2Activty, whatever back would do.
            NavUtils.navigateUpTo(this, new Intent(this, Subjectv2Activty.class));
        } else if (id == R.id.menu_add_lesson) {
            addLesson();

        } else if (id == R.id.menu_edit) {
            onEditClicked();
        } else if (id == R.id.menu_delete) {
            onDeleteClicked();
        }
        // Returns true for every item, so items not matched above are also treated as handled.
        return true;
    }

    /**
     * An inner class, so onPostExecute can call this activity's doAfterDelete on the main thread.
     */
    class DeleteSubjectsTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(final String... params) {
            return Subjects.deleteByName(getApplicationContext(), params[0]);
        }

        @Override
        protected void onPostExecute(final Integer deletedCount) {
            // The progress dialog opened in doDelete is dismissed before the toast and finish.
            DialogMaster.dismissDialog();
            doAfterDelete(deletedCount);
        }

    }
}
