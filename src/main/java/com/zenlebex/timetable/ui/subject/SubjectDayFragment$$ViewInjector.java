/*
 * Looks up SubjectDayFragment's four views by id in a source object through a ButterKnife Finder
 * and assigns them to its fields; reset sets the same fields back to null.
 */
package com.zenlebex.timetable.ui.subject;

import android.widget.ListView;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

public class SubjectDayFragment$$ViewInjector {
  /**
   * Each findRequiredView call fails with an error naming the field when its id is missing from
   * the source.
   */
  public static void inject(ButterKnife.Finder finder, final com.zenlebex.timetable.ui.subject.SubjectDayFragment target, Object source) {
    target._subject_section_divider = finder.findRequiredView(source, R.id.subject_section_divider, "field '_subject_section_divider'");
    target._listView = (ListView) finder.findRequiredView(source, R.id.list, "field '_listView'");
    target._emptyView = finder.findRequiredView(source, R.id.empty, "field '_emptyView'");
    target._emptyNoAccountView = finder.findRequiredView(source, R.id.empty_view_for_noaccount, "field '_emptyNoAccountView'");
  }

  public static void reset(com.zenlebex.timetable.ui.subject.SubjectDayFragment target) {
    target._subject_section_divider = null;
    target._listView = null;
    target._emptyView = null;
    target._emptyNoAccountView = null;
  }
}
