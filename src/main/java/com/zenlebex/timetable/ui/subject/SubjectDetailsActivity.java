/*
 * Shows one subject's details screen and finds the subject from the launching intent. A positive
 * "subject_id" extra is looked up through Subjects first; if that yields nothing, the parcelable
 * subject extra is used. The action bar is tinted with the subject's color. The details fragment
 * is added only on a fresh start, because after recreation the fragment manager restores it.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.ui.base.BaseActivity;
import com.zenlebex.youjia.R;

/**
 * This activity displays a {@link Subject}.
 */
public class SubjectDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_details);

		Intent intent = getIntent();
		int id = intent.getIntExtra("subject_id", -1);
		Subject subject = null;
		// Ids of zero or below, including the -1 default when the extra is absent, skip the
		// lookup.
		if (id > 0) {
			subject = Subjects.getSubject(mContext, id);
		}
		if (subject == null) subject = intent.getParcelableExtra
				("com.zenlebex.youjia.subject");

		if (subject != null) {
			ActionBar ab = getSupportActionBar();
			ab.setBackgroundDrawable(new ColorDrawable(subject.getColor()));
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
		}

		// When no subject is found, the container stays empty and the action bar keeps its default
		// look.
		if (savedInstanceState == null && subject != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, SubjectDetailsFragment.newInstance(subject))
					.commit();
		}

	}

}
