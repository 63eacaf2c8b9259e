/*
 * Supplies a list of strings to a dropdown, such as auto-complete suggestions, and shows each item
 * in the simple_dropdown_item layout.
 */
package com.zenlebex.timetable.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zenlebex.youjia.R;

import java.util.List;

public class AutoCompleteStringAdapter extends ArrayAdapter<String> {

	public AutoCompleteStringAdapter(Context context, List<String> items) {
		super(context, R.layout.simple_dropdown_item, items);
	}
	
}
