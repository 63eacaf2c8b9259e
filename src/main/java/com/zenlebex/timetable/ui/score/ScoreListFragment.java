/*
 * Shows scores grouped by term. Rows from the score content URI become Score objects, which are
 * sorted and interleaved with a header item before each new term; the adapter draws those headers
 * separately. Header labels come from the term number compared with the login's current term. A
 * refresh, from the menu or the empty view's button, asks the login object to refresh scores, or
 * to pick a school first when none is set.
 */
package com.zenlebex.timetable.ui.score;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenlebex.timetable.model.Score;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.model.Term;
import com.zenlebex.timetable.provider.ScoreContract;
import com.zenlebex.timetable.ui.base.GeneralListFragmentLoader;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.VersionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ScoreListFragment extends GeneralListFragmentLoader<Score> {

  /**
   * A header is added whenever a score's term differs from the previous one, so each term's scores
   * must be adjacent, or headers repeat. A header is a Score with cname as its label and grade
   * "tag". A leading run of scores with term 0 gets no header, because termFlag starts at 0.
   */
  static List<Score> createListWithTags(List<Score> scoreList, int currentTerm) {
    final List<Score> scoreListWithTag = new ArrayList<Score>();

    int termFlag = 0;
    for ( Score score : scoreList ) {
      if ( score.getTerm() != termFlag ) {
        termFlag = score.getTerm();
        Score tag = new Score();
        tag.cname = createTagName(termFlag, currentTerm);
        tag.grade = "tag";

        scoreListWithTag.add(tag);
      }
      scoreListWithTag.add(score);
    }

    return scoreListWithTag;
  }

  private static String createTagName(int term, int currentTerm) {

    // Terms below 20133 use the older numbering handled by tagFromOldTerm. Later terms show "本学期"
    // for the current term and the Term label otherwise.
    return term < 20133 ? tagFromOldTerm(term, currentTerm) : (term == currentTerm) ? "本学期" : new Term(term).label();

  }

  private static String tagFromOldTerm(int term, int currentTerm) {
    String tag;
    if ( term < 20000 ) {
      tag = "未知学期";
    } else if ( term == currentTerm ) {
      tag = "本学期";
    } else {
      // Example: 20121 gives startYear 2012 and an odd remainder, so the label is "2012~2013
      // 第一学期"; 20122 gives "2012~2013 第二学期".
      int startYear = term / 10;
      String semesterNumName = term % 2 == 1 ? "第一学期" : "第二学期";
      int endYear = startYear + 1;
      tag = startYear + "~" + endYear + " " + semesterNumName;
    }
    return tag;
  }

  @Override
  protected Uri contentUri() {
    return Score.CONTENT_URI;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

  }


  @Override
  protected int loaderId() {
    return 30;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Loads every score row with no selection or sort order; cursorToList does the sorting.
    return new CursorLoader(getActivity(), Score.CONTENT_URI, Score.SCORE_QUERY_COLUMNS, null, null, null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    return inflater.inflate(R.layout.fragment_score_list, container, false);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    super.onLoadFinished(loader, data);

    // The empty view's refresh button is wired only when the load produced no items.
    if ( data != null && mList.isEmpty() ) {
      updateListEmptyContent();
    }
  }

  @Override
  protected ArrayAdapter<Score> createAdapter(ArrayList<Score> list) {
    return new ScoreListAdapter(mContext, list);
  }

  @Override
  protected Collection<Score> cursorToList(Cursor data) {
    final List<Score> scoreList = ScoreContract.cursorToScores(data);
    // Sorting uses Score's own ordering and must come before grouping.
    Collections.sort(scoreList);
    return createListWithTags(scoreList, mLogin.getCurrentTerm());
  }

  private void updateListEmptyContent() {
    final View emptyView = getView().findViewById(android.R.id.empty);
    if ( emptyView != null ) {
      View btnRefresh = emptyView.findViewById(R.id.btn_click_refresh);
      btnRefresh.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          goRefresh();
        }
      });
    }
  }



  /**
   * 刷新成绩列表
   */
  final void goRefresh() {
    // On builds with VersionUtils.IS_YUNS set, the refresh runs directly. Otherwise, a missing
    // school sends the user to school selection instead of refreshing.
    if ( VersionUtils.IS_YUNS ) {
      mLogin.refresh(getActivity(), Targets.SCORE);
    } else {
      if ( !mLogin.hasSchool() ) {
        mLogin.selectSchool(getActivity());
      } else {
        mLogin.refresh(getActivity(), Targets.SCORE);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if ( itemId == R.id.menu_refresh_score ) {
      goRefresh();
    } else if ( itemId == R.id.menu_share_score ) {
      startActivity(new Intent(mContext, ScoreShareActivity.class));
    } else {
      return super.onOptionsItemSelected(item);
    }
    // Both handled menu items report the event as consumed.
    return true;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.activity_score, menu);

  }

}
