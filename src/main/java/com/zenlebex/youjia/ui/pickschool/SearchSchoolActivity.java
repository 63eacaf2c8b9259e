/*
 * Filters the stored school list as the user types and shows the ranked matches. Every edit in the
 * search box, and each search intent reaching onNewIntent, runs performSearch, which replaces the
 * list adapter and toggles a footer that holds a feedback button. initViews relies on the layout
 * installed by the superclass onCreate, so it must run after super.onCreate.
 */
package com.zenlebex.youjia.ui.pickschool;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.LocationSchoolEntry;
import com.zenlebex.youjia.service.SchoolEntriesService;
import com.zenlebex.youjia.ui.util.TextWatcherAdapter;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索学校列表
 */
public class SearchSchoolActivity extends SimpleAppActivity {
  /**
   * Runs a full search on every edit, so the list tracks the current text without a submit step.
   */
  private final TextWatcherAdapter _searchInputWatcher = new TextWatcherAdapter() {
    @Override public void afterTextChanged(Editable editable) {
      performSearch(editable.toString());
    }
  };
  private EditText _inputSearchSchool;
  private ListView _searchListView;

  private View _searchListViewFooter;

  /**
   * Each entry lands in at most one group, tested in order: name prefix, name substring, then
   * keywords when present, else key; the prefix group is placed before the substring group in the
   * result.
   */
  final void performSearch(String query) {
    if (YoujiaLog.DEBUG) {
      YoujiaLog.d("perform_search:" + query);
    }

    // Whitespace-only input counts as empty, so "  " clears the list and hides the footer.
    if ((query == null) || query.trim().equals("")) {
      _searchListView.setAdapter(null);
      _searchListViewFooter.setVisibility(View.INVISIBLE);
      return;
    }

    query = query.toLowerCase();

    final List<LocationSchoolEntry> entries = SchoolEntriesService.getAllSchoolEntries(mContext);
    final ArrayList<LocationSchoolEntry> newValues = new ArrayList<LocationSchoolEntry>();
    final List<LocationSchoolEntry> beginEntries = new ArrayList<LocationSchoolEntry>();
    final List<LocationSchoolEntry> containsEntries = new ArrayList<LocationSchoolEntry>();

    if ((entries != null) && !entries.isEmpty()) {
      for (final LocationSchoolEntry e : entries) {

        if (e.name.startsWith(query)) {
          beginEntries.add(e);
        } else if (e.name.contains(query)) {
          containsEntries.add(e);
        } else {
          // When keywords are non-empty they replace the key check entirely, so key is never
          // tested for that entry.
          if (Str.isNotEmpty(e.keywords)) {
            int level = weightMatches(e.keywords, query);
            // Level 3 means some keyword starts with the query and ranks it with prefix matches;
            // level 1 means only a substring hit.
            if (level > 2) {
              beginEntries.add(e);
            } else if (level > 0) {
              containsEntries.add(e);
            }

          } else if (e.key.startsWith(query)) {
            beginEntries.add(e);
          } else if (e.key.contains(query)) {
            containsEntries.add(e);
          }
        }
      }

      // Distance ordering needs a known location with a city; otherwise each group keeps the
      // service's order.
      if ((SchoolEntriesService.sLocation != null) && !TextUtils.isEmpty(SchoolEntriesService.sLocation.city)) {
        SchoolEntriesService.sortByDistance(beginEntries);
        SchoolEntriesService.sortByDistance(containsEntries);
      }

      newValues.addAll(beginEntries);
      newValues.addAll(containsEntries);

    }

    // An empty result becomes a single tip row, and the footer below it is still shown.
    if (newValues.isEmpty()) {
      newValues.add(LocationSchoolEntry.createEmptyTipSchoolEntry(getString(R.string.pick_school_search_result_empty)));
    }

    if (YoujiaLog.DEBUG) {
      YoujiaLog.d("newValues:" + newValues);
    }
    _searchListView.setAdapter(new SchoolEntryAdapter(mContext, newValues));
    _searchListViewFooter.setVisibility(View.VISIBLE);
  }

  /**
   * Splits the comma-separated keywords and returns 3 as soon as one starts with str, 1 if any
   * merely contains it, else 0; with keywords "abc,xbcd", query "bc" gives 1 and query "xb" gives
   * 3.
   */
  private int weightMatches(String keywords, String str) {
    String[] ks = keywords.split(",");
    int level = 0;
    for (String k : ks) {
      if (k.startsWith(str)) {
        level = 3;
        break;
      }
      if (level < 3) {
        if (k.contains(str)) {
          level = 1;
        }
      }
    }

    return level;
  }

  @Override
  public void finish() {
    super.finish();

    ActivityUtils.fadeOutFromCenter(this);
  }

  protected void initViews() {
    _searchListView = (ListView)findViewById(R.id.list);
    findViewById(R.id.home).setOnClickListener(this);

    _searchListViewFooter = getLayoutInflater().inflate(R.layout.pick_school_section_header_search_404, _searchListView,
        false);
    _searchListViewFooter.findViewById(R.id.btn_go_feedback).setOnClickListener(this);
    // Passing false makes the footer unselectable, so item clicks come only from result rows.
    _searchListView.addFooterView(_searchListViewFooter, null, false);

    _searchListView.setOnItemClickListener(this);
    _searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change hides the keyboard so it does not cover the results.
        hideSoftInput();
      }
    });

    _inputSearchSchool = (EditText)findViewById(R.id.input_search_school);
    _inputSearchSchool.requestFocus();
    _inputSearchSchool.addTextChangedListener(_searchInputWatcher);
  }

  @Override
  protected int layoutResId() {
    return R.layout.pick_school_search_school_activity;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.home:
      super.onBackPressed();
      ActivityUtils.overideActivityTransitionAnimation(this);
      break;
    case R.id.btn_go_feedback:
      ActivityUtils.enterFeedback(this);
      break;
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityUtils.hideActionBar(this);
    initViews();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      performSearch(intent.getStringExtra(SearchManager.QUERY));

    } else
      super.onNewIntent(intent);

  }

  public void search(View v) {
    _inputSearchSchool.setVisibility(View.VISIBLE);
  }

}
