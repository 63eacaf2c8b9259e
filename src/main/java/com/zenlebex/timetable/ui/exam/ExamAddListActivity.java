/*
 * Lets the user pick common exams to add to the timetable. onCreate builds the views, fills the
 * list from the local top-exam table, then asks the server for fresh entries and rebuilds the list
 * when they arrive. Each top exam is marked added when a stored exam has the same name. Text typed
 * in the search box filters the rows by name and updates the hint. Tapping the add wrapper sends a
 * custom exam with the typed name to the editor. A row's button deletes an added exam, opens the
 * editor for exams with a remark or CET exams, or inserts the exam directly.
 */
package com.zenlebex.timetable.ui.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.TopExam;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;
import com.zenlebex.timetable.provider.TopExamDatabaseHelper;
import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.data.Faker;
import com.zenlebex.youjia.util.YoujiaLog;

import zenlebex.ui.Toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExamAddListActivity extends AppActivity implements View.OnClickListener {

    ListView mListView;
    TextView mTextViewTips;
    EditText mEditText;

    @Override
    protected int layoutResId() {
        return R.layout.activity_exam_add_list;
    }

    @Override
    protected void debugInit() {
        // Seeds the top-exam table with test exams from Faker.
        TopExamDatabaseHelper db = TopExamDatabaseHelper.getInstance(mContext);
        List<TopExam> tops = Faker.createTestTopExams();
        db.bulkInsert(tops);
    }

    /**
     * The footer is added in initViews first, so the ListView wraps this adapter in a
     * HeaderViewListAdapter, which afterTextChanged unwraps.
     */
    private void setListAdapter(TopExamAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    protected void initViews() {
        mListView = (ListView) findViewById(R.id.exam_add_list_top_listview);

        // 添加自定义考试
        View customAdd = getLayoutInflater().inflate(R.layout.exam_add_list_footer, null);
        // The footer is added before any adapter is set, so every adapter set later is shown with
        // it.
        mListView.addFooterView(customAdd);

        mTextViewTips = (TextView) findViewById(R.id.exam_add_list_add_hint);
        mEditText = (EditText) findViewById(R.id.exam_add_list_search_edit);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If no adapter is set yet, or it is not wrapped as expected, the exception is
                // only printed and the hint below is still updated.
                try {
                    ((TopExamAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter()).getFilter()
                            .filter(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String tips = getResources().getString(R.string.exam_add_list_add_tips);
                String text;
                // For example, typing math formats the hint with a space and "math" in quotes,
                // while an empty box formats it with the empty text, as at start-up.
                if (Str.isNotEmpty(s.toString())) {
                    text = " \"" + s.toString() + "\"";
                } else {
                    text = s.toString();
                }
                mTextViewTips.setText(String.format(tips, text));
            }
        });
        findViewById(R.id.exam_add_list_add_wrapper).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The custom exam takes whatever is typed, even nothing, and is passed to the
                // editor instead of being stored here.
                String name = mEditText.getText().toString();
                Exam exam = new Exam();
                exam.setName(name);
                exam.sourceFrom = 1;
                goToEditExam(exam);
            }
        });


        // Sets the hint shown before any text is typed, with the same empty argument that an empty
        // search uses.
        String tips = getResources().getString(R.string.exam_add_list_add_tips);
        mTextViewTips.setText(String.format(tips, ""));
    }

    /**
     * Opens the editor activity chosen by the app config with the exam and the remark-edit flag.
     * finish() closes this screen, so leaving the editor does not return to the list.
     */
    final void goToEditExam(Exam exam) {
        Intent intent = new Intent(ExamAddListActivity.this, TimeTableApp.appConfig().examEditorActivity());
        intent.putExtra("com.zenlebex.youjia.exam", exam);
        intent.putExtra("is_for_edit_exam_remark", true);
        startActivity(intent);
        finish();
    }

    /**
     * Loads the top exams, marks those already stored and sorts them by TopExam's own ordering.
     * The match is exact: a stored "CET-4" marks the top exam "CET-4" as added, but not "cet-4".
     * Each inner loop stops at the first stored exam with the same name.
     */
    private List<TopExam> getTopExams() {
        TopExamDatabaseHelper helper = TopExamDatabaseHelper.getInstance(mContext);
        List<TopExam> result = helper.getTopExams();
        // 通过name匹配判断是否已添加
        List<Exam> addedExams = TimetableDatabaseHelper.getHelper(mContext).findExams();
        for (TopExam top : result) {
            for (Exam ex : addedExams) {
                if (top.getName().equals(ex.getName())) {
                    top.added = true;
                    break;
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Asks the app server for the common exams and stores the new ones; without an answer the list
     * keeps what it has.
     */
    private void tryGetNewTopExams() {
        // The response is parsed as a JSON array of TopExam and bulk-inserted, then the list is
        // rebuilt from the table. A parse or insert failure is only logged. Volley delivers this
        // callback on the main thread, so updateListView can touch the views.
        StringRequest request = new StringRequest(ApiClient.API_TOP_EXAMS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    TopExamDatabaseHelper.getInstance(mContext).bulkInsert(JSON.parseArray(response, TopExam.class));
                    updateListView();
                } catch (Exception e) {
                    YoujiaLog.e(e, "tryGetNewTopExams");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                YoujiaLog.w("tryGetNewTopExams failed: " + error);
            }
        });
        // Skips Volley's cache, so each call sends a request over the network instead of reusing a
        // stored answer.
        request.setShouldCache(false);
        TimeTableApp.queue().add(request);
    }

    private void updateListView() {
        // Each call builds a new adapter from the table, so added flags and server rows are read
        // again.
        TopExamAdapter adapter = new TopExamAdapter(mContext, getTopExams());
        setListAdapter(adapter);
        // A search typed before the list came keeps filtering it.
        adapter.getFilter().filter(mEditText.getText());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first: updateListView needs mListView and mEditText to exist.
        initViews();
        updateListView();
        tryGetNewTopExams();
    }

    /**
     * Keeps two lists. mData is what the rows show, and the filter refills it. mSrcData keeps
     * every top exam and is the list the filter searches.
     */
    class TopExamAdapter extends BaseAdapter implements Filterable {

        private final LayoutInflater mInflater;
        private List<TopExam> mData;
        List<TopExam> mSrcData;

        public TopExamAdapter(Context context, List<TopExam> data) {
            // mData is the caller's list itself, which publishResults later clears and refills.
            // mSrcData is a separate list holding the same TopExam objects, so a change to an
            // added flag shows in both.
            mData = data;
            mSrcData = new ArrayList<TopExam>();
            mSrcData.addAll(mData);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public TopExam getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is only the position, so it changes whenever the filter changes the rows.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TopExamViewHolder holder;
            // A recycled row reuses the views cached in its tag, so findViewById runs only for
            // newly inflated rows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.exam_add_list_item, null);
                holder = new TopExamViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.exam_time);
                holder.addButton = (Button) convertView.findViewById(R.id.btn_add);
                convertView.setTag(holder);
            } else {
                holder = (TopExamViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            TopExam data = mData.get(position);
            holder.name.setText(data.getName());
            holder.time.setText(data.timeLabel());

            if (data.added) {
                holder.addButton.setSelected(true);
                holder.addButton.setBackgroundResource(R.drawable.up_ic_exam_added);
            } else {
                holder.addButton.setSelected(false);
                holder.addButton.setBackgroundResource(R.drawable.up_ic_exam_add);
            }
            // Both the tag and the listener are reset on every bind, so a recycled button always
            // acts on the exam now shown in its row.
            holder.addButton.setTag(data);
            holder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TopExam tagData = (TopExam) v.getTag();
                    // 注意：持有的tagData是外部的，修改了的话就修改了原数据的对象，而不是自带的信息
                    Exam exam = new Exam(tagData);
                    if (tagData.added) {
                        // The delete matches by name, the same key getTopExams uses to set the
                        // added flag.
                        boolean deleted = TimetableDatabaseHelper.getHelper(mContext).removeExamByExamName(exam.getName());
                        Toasts.showShort(mContext, deleted ? R.string.exam_add_list_delete_success
                                : R.string.exam_add_list_delete_false);
                        // indexOf finds the same object, so this sets the flag on tagData itself.
                        // A failed delete leaves the exam shown as added.
                        if (deleted) {
                            mSrcData.get(mSrcData.indexOf(tagData)).added = false;
                            holder.addButton.setSelected(false);
                            holder.addButton.setBackgroundResource(R.drawable.up_ic_exam_add);
                        }
                    } else if (tagData.hasExamRemark() || tagData.isCET()) {
                        goToEditExam(exam);
                    } else {
                        boolean success = TimetableDatabaseHelper.getHelper(mContext).insertExam(exam);
                        Toasts.showShort(mContext, success ? R.string.add_success : R.string.add_failed);
                        // The button and flag switch to added only when the insert succeeded.
                        if (success) {
                            holder.addButton.setSelected(true);
                            holder.addButton.setBackgroundResource(R.drawable.up_ic_exam_added);
                            mSrcData.get(mSrcData.indexOf(tagData)).added = true;
                        }
                    }
                    // Redraws all rows from the flags, so other rows that show the same object
                    // stay consistent.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Created on first request, then the same instance is reused by the adapter.
         */
        private TopExamFilter filter;

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new TopExamFilter();
            }
            return filter;
        }

        private class TopExamFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<TopExam> filterData = new ArrayList<TopExam>();
                FilterResults results = new FilterResults();

                // mSrcData is set in the constructor. If it is ever null, it is rebuilt from the
                // rows now shown.
                if (mSrcData == null) {
                    mSrcData = new ArrayList<TopExam>();
                    mSrcData.addAll(mData);
                }
                for (TopExam topExam : mSrcData) {
                    if (topExam.getName().contains(constraint))
                        filterData.add(topExam);
                }

                results.values = filterData;
                results.count = filterData.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread and replaces the contents of mData in place, so getCount
                // and getItem see the filtered rows.
                mData.clear();
                mData.addAll((List<TopExam>) results.values);
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Holds the three views of a row in that row's tag, so recycled rows skip the lookups.
     */
    static class TopExamViewHolder {

        TextView name;

        TextView time;

        Button addButton;

    }

    @Override
    public void onClick(View v) {
    }

}
