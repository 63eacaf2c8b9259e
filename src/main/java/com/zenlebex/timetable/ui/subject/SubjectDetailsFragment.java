/*
 * Shows a subject as a header above its lesson list; both child fragments are built from the same
 * Subject. The subject comes from the fragment arguments: a parcelable under the subject key, or
 * else an int "subject_id" looked up through Subjects. The options menu has edit, which opens the
 * editor with the subject, and delete, which is consumed with no action.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.ui.base.BaseFragment;
import com.zenlebex.youjia.R;

public class SubjectDetailsFragment extends BaseFragment {


	private Subject mSubject;
	private int mSubjectId;

	/**
	 * The subject travels in the arguments Bundle so that it is still available when the framework
	 * recreates the fragment.
	 */
	public static SubjectDetailsFragment newInstance(Subject s) {
		SubjectDetailsFragment f = new SubjectDetailsFragment();
		Bundle b = new Bundle();
		b.putParcelable("com.zenlebex.youjia.subject", s);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		if (args != null) {
			if (args.containsKey("com.zenlebex.youjia.subject")) {
				mSubject = args.getParcelable("com.zenlebex.youjia.subject");
			}
			// Also reached when the key is present but holds null. Bundle.getInt returns 0 when
			// "subject_id" is absent, and that 0 is then passed to the lookup.
			if (mSubject == null) {
				mSubjectId = args.getInt("subject_id");
				mSubject = Subjects.getSubject(mContext, mSubjectId);
			}
		}

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.activity_subject_detail_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView =
				inflater.inflate(R.layout.fragment_subject_details, container, false);


		// The child fragments are replaced every time the view is created, so each new view gets a
		// header and list built from the current mSubject, which may be null if no lookup
		// succeeded.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_subject_header,
				SubjectHeaderFragment.newInstance(mSubject))
		  .replace(R.id.fragment_lessson_list, LessonListFragment.newInstance
				(mSubject))
		  .commit();

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so that edit and delete both report the event as consumed; other items go
		// to the superclass.
		boolean handled = true;
		int id = item.getItemId();
		if (id == R.id.menu_edit) {
			Intent intent = new Intent(mContext, SubjectEditorActivity.class);
			// Without a subject, the editor starts with no subject extra.
			if (mSubject != null)
				intent.putExtra("com.zenlebex.youjia.subject", mSubject);
			startActivity(intent);
		} else if (id == R.id.menu_delete) {
			// delete is consumed without further action
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}


}
