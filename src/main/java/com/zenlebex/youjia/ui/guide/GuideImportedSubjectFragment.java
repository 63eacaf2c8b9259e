package com.zenlebex.youjia.ui.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlebex.youjia.R;

/**
 * Shown once the subjects are imported: where to find and change them; the button closes the guide.
 */
public class GuideImportedSubjectFragment extends Fragment implements View.OnClickListener {

	public static Fragment newInstance() {
		return new GuideImportedSubjectFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_imported_subject, container, false);
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		getActivity().finish();
	}
}
