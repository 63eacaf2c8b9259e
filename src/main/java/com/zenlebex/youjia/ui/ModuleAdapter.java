package com.zenlebex.youjia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.Module;

import java.util.List;

import zenlebex.G;

/**
 * Grid adapter that sizes each new cell to one third of the grid height, giving three visible
 * rows.
 */
public class ModuleAdapter extends ArrayAdapter<Module> {

	private LayoutInflater mInflater;
	private GridView mGridView;

	public ModuleAdapter(Context context, List<Module> objects, GridView gridView) {
		super(context, R.layout.module_item_layout, objects);
		mInflater = LayoutInflater.from(context);
		mGridView = gridView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModuleViewHolder holder;
		// Inflates only for new views; recycled views reuse their holder. Every cell is sized to the
		// grid's height at this call, so one made before the grid's layout is sized again after it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.module_item_layout, parent,
					false);
			holder = new ModuleViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.module_name);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.module_icon);
			holder.unreadCountView = (TextView) convertView
					.findViewById(R.id.module_unread_count);
			convertView.setTag(holder);
		} else {
			holder = (ModuleViewHolder) convertView.getTag();
		}
		int scrollBarStyleHeight = G.dp2px(3);
		// Reserves 3dp for the scroll bar before splitting into three rows, e.g. 903px with
		// 3px reserved gives 300px per row. If the grid has not been laid out yet its height
		// is 0, and so is the row height, until the layout asks for the cell again.
		int itemHeight = (mGridView.getHeight() - scrollBarStyleHeight) / 3;
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
		convertView.setLayoutParams(layoutParams);
		Module module = getItem(position);
		holder.nameView.setText(module.label);
		holder.iconView.setImageBitmap(module.mBitmap);
		holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Hidden first so a recycled view does not keep a previous item's badge.
		holder.unreadCountView.setVisibility(View.GONE);
		if (module.mUnreadCount > 0) {
			// max count is: 99+
			String countStr = module.mUnreadCount > 99 ? "99+" : ""
					+ module.mUnreadCount;
			holder.unreadCountView.setText(countStr);
			holder.unreadCountView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ModuleViewHolder {
		public TextView nameView;
		public ImageView iconView;
		public TextView unreadCountView;
	}
}
