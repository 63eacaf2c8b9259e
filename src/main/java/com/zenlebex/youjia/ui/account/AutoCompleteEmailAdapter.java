/*
 * Supplies email completions by appending each known suffix from EmailAutoCompleteTextView to what
 * the user typed. Its filter builds the candidate list in performFiltering, and publishResults
 * then replaces the adapter's contents with that list.
 */
package com.zenlebex.youjia.ui.account;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.zenlebex.youjia.widgets.EmailAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the resulting adapter to EmailAutoCompleteTextView with a String array
 * returned as the correspond suffixes of users enter.
 * 
 * @see EmailAutoCompleteTextView
 * 
 */
class AutoCompleteEmailAdapter extends ArrayAdapter<String> {

	public AutoCompleteEmailAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public Filter getFilter() {
		return mEmailFilter;
	}

	Filter mEmailFilter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String input = constraint == null ? "" : constraint.toString();
			List<String> filtered = new ArrayList<String>();
			int end = input.indexOf("@");
			if (end > 0) {
				// anything to be done after "@"?
				String suffix = input.substring(end);
				for (String s : EmailAutoCompleteTextView.EMAIL_SUFFIXES) {
					if (s.startsWith(suffix)) {
						filtered.add(input.substring(0, end) + s);
					}
				}
			} else {
				// suggestions are all
				for (String s : EmailAutoCompleteTextView.EMAIL_SUFFIXES) {
					filtered.add(input + s);
				}
			}
			FilterResults results = new FilterResults();
			results.values = filtered;
			results.count = filtered.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Clears first so that an empty result leaves no stale suggestions.
			AutoCompleteEmailAdapter.this.clear();
			if (results != null) {
				List<String> filtered = (List<String>) results.values;
				if (filtered != null) {
					for (String s : filtered) {
						AutoCompleteEmailAdapter.this.add(s);
					}
				}
			}
		}
	};
}
