/*
 * Adapts LocationSchoolEntry items to single-TextView rows that show each entry's name and carry
 * its key as the view tag. A row is enabled only when Str.isNotEmpty accepts its key, so a
 * placeholder entry without a key cannot be tapped.
 */
package com.zenlebex.youjia.ui.pickschool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.LocationSchoolEntry;

import java.util.List;

class SchoolEntryAdapter extends ArrayAdapter<LocationSchoolEntry> {

    private final LayoutInflater mInflater;

    public SchoolEntryAdapter(Context context, List<LocationSchoolEntry> items) {
        super(context, R.layout.pick_school_school_entry, items);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationSchoolEntry item = getItem(position);
        View view;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.pick_school_school_entry, parent, false);
        } else {
            view = convertView;
        }
        // The cast requires the root of the row layout to be a TextView; a recycled row is reused
        // as is, with only its text and tag replaced.
        TextView txtView = (TextView) view;
        txtView.setText(item.name);
        txtView.setTag(item.key);

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        LocationSchoolEntry item = getItem(position);
        return Str.isNotEmpty(item.key);
    }
}
