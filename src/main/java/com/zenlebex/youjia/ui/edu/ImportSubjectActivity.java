package com.zenlebex.youjia.ui.edu;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.provider.SubjectProvider;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.ui.HomeActivity;
import com.zenlebex.youjia.ui.base.BaseActivity;
import com.zenlebex.youjia.ui.guide.GuideActivity;

/**
 * Last step of picking a school: import the subjects from the school's system, or go on without.
 * Either way the user has entered with the school; with "enter_to" = "to_home" home opens next.
 */
public class ImportSubjectActivity extends BaseActivity {
	private boolean mImporting;

	/**
	 * The import writes the subjects into the provider; the first change after the request means
	 * it succeeded.
	 */
	private final ContentObserver mSubjectsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (mImporting) {
				mImporting = false;
				goOn(true);
			}
		}
	};

	@Override
	protected boolean isPublic() {
		// The user is not entered yet, so the no-user redirect would lead back to picking a school.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_subject);
		initViews();
		getContentResolver().registerContentObserver(
				Uri.parse("content://" + SubjectProvider.AUTHORITY), true, mSubjectsObserver);
	}

	@Override
	protected void initViews() {
		super.initViews();
		((TextView) findViewById(R.id.import_subject_school)).setText(mLogin.getSchoolNameOrKey());
		findViewById(R.id.import_subject_btn_import).setOnClickListener(this);
		findViewById(R.id.import_subject_btn_skip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Entered before the import too: the school-system screen redirects users who are not.
		mLogin.setEntered(true);
		if (v.getId() == R.id.import_subject_btn_import) {
			mImporting = true;
			refresh(Targets.SUBJECT);
		} else {
			// The day timetable then offers to add or import subjects; a later import clears it.
			mLogin.setNoAccountFreshMan(true);
			goOn(false);
		}
	}

	void goOn(boolean imported) {
		if ("to_home".equals(getIntent().getStringExtra("enter_to"))) {
			Intent home = new Intent(this, HomeActivity.class);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			if (imported) {
				startActivities(new Intent[]{home, new Intent(this, GuideActivity.class)});
			} else {
				startActivity(home);
			}
		} else if (imported) {
			startActivity(new Intent(this, GuideActivity.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(mSubjectsObserver);
		super.onDestroy();
	}
}
