/*
 * Binds a list of Score items that mixes term header rows with course rows. isTag() picks either a
 * one-text header layout or a course-name-and-grade layout, and each layout keeps its own holder
 * in the view's tag. Header rows are disabled, so only course rows respond to clicks.
 */
package com.zenlebex.timetable.ui.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlebex.timetable.model.Score;
import com.zenlebex.youjia.R;

import java.util.List;

/**
 * Score类型的二合一成绩单条目列表适配器
 */
class ScoreListAdapter extends ArrayAdapter<Score> {
    private final LayoutInflater mInflater;

    public ScoreListAdapter(Context context, List<Score> objects) {
        super(context, R.layout.score_item, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;


        Score score = getItem(position);
        if (score.isTag()) {
            ScoreViewTag viewTag;
            // A recycled view may come from either row layout. A view without the header text id
            // is of the other kind, so it is inflated anew instead of casting its tag to the wrong
            // holder type.
            if (convertView == null || convertView.findViewById(R.id.score_tag_textview) == null) {
                convertView = mInflater.inflate(R.layout.score_list_tag, null);
                view = convertView;
                viewTag = new ScoreViewTag();
                viewTag.tag = (TextView) view.findViewById(R.id.score_tag_textview);
                view.setTag(viewTag);
            } else {
                view = convertView;
                viewTag = (ScoreViewTag) view.getTag();
            }
            // For a header item, cname holds the term label built by
            // ScoreListFragment.createListWithTags.
            viewTag.tag.setText(score.cname);
        } else {
            ScoreViewHolder holder;

            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            if (convertView == null || convertView.findViewById(R.id.cname) == null) {
                //没有creatView缓存或缓存无效，替换convertView，重新获取UI句柄
                convertView = mInflater.inflate(R.layout.score_item, null);
                view = convertView;
                // Creates a ViewHolder and store references to the two children views
                holder = new ScoreViewHolder();
                holder.cname = (TextView) view.findViewById(R.id.cname);
                holder.grade = (TextView) view.findViewById(R.id.grade);
                view.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                view = convertView;
                holder = (ScoreViewHolder) view.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.cname.setText(score.cname);
            holder.grade.setText(score.grade);
        }

        // Each of the four branches assigns view, so a row view is always returned.
        return view;
    }

    @Override
    public boolean isEnabled(int position){
        // Header rows cannot be selected or clicked; only course rows are enabled.
        return !getItem(position).isTag();
    }

    /**
     * Caches the two text views of a course row so rebinding skips findViewById.
     */
    static class ScoreViewHolder {
        TextView cname;
        TextView grade;
    }

    static class ScoreViewTag {
        TextView tag;
    }
}
