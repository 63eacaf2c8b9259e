/*
 * Robolectric checks of Subjects queries: which lessons one weekday shows in a given week under
 * week ranges and odd/even flags, which section ranges are taken, and which stored subjects
 * conflict with a probe. names joins subject names in the order a query returns them, and weeks
 * overrides a subject's week range.
 */
package com.zenlebex.timetable.provider;

import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.subject;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zenlebex.timetable.model.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The week, odd/even and conflict rules of the day pages, the week table and the editor. */
@RunWith(RobolectricTestRunner.class)
public class SubjectsRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String names(List<Subject> subjects) {
        String s = "";
        for (Subject subject : subjects) s += subject.name;
        return s;
    }

    private static Subject weeks(Subject s, int from, int to) {
        s.weekFrom = from;
        s.weekTo = to;
        return s;
    }

    @Test
    public void aDayKeepsTheLessonsOfItsWeekAndParity() {
        Subjects.addSubject(app, weeks(subject("A", 0, 5, 6, 0), 4, 6));
        Subjects.addSubject(app, subject("O", 0, 1, 2, 1));
        Subjects.addSubject(app, subject("E", 0, 3, 4, 2));
        Subjects.addSubject(app, subject("T", 1, 1, 2, 0));
        // Weekday 0 holds A (sections 5-6, weeks 4-6), O (odd weeks) and E (even weeks). Week 3
        // gives O; weeks 4 and 6 give E then A, in section order; week 7 gives O again. T never
        // appears because it sits on weekday 1.
        assertEquals("O EA EA O", names(Subjects.getSubjectsByWeekWeekday(app, 3, 0)) + " " + names(Subjects.getSubjectsByWeekWeekday(app, 4, 0))
                + " " + names(Subjects.getSubjectsByWeekWeekday(app, 6, 0)) + " " + names(Subjects.getSubjectsByWeekWeekday(app, 7, 0)));
        // In week 4 the taken sections are E's 3-4 and A's 5-6, kept as two separate ranges.
        assertEquals("[IntRange{from=3, to=4}, IntRange{from=5, to=6}]", Subjects.getUsedSectionRange(app, 4, 0).toString());
    }

    @Test
    public void conflictsNeedOneDayOverlappingSectionsAndWeeksAndOneFlag() {
        Subject stored = weeks(subject("X", 1, 3, 4, 0), 1, 8);
        Subjects.addSubject(app, stored);
        Subject[] probes = {weeks(subject("", 1, 4, 5, 0), 8, 10), subject("", 1, 1, 6, 0), subject("", 1, 5, 6, 0),
                subject("", 2, 3, 4, 0), weeks(subject("", 1, 3, 4, 0), 9, 12), subject("", 1, 3, 4, 2), stored};
        String found = "";
        for (Subject probe : probes) found += names(Subjects.getConflictedSubjects(app, probe)) + ".";
        // Against X (weekday 1, sections 3-4, weeks 1-8) only the first two probes conflict:
        // sections 4-5 meet X in week 8, and 1-6 covers 3-4. Other sections, another day, weeks
        // 9-12, an even-week flag against X's flag 0, and X itself all find nothing.
        assertEquals("X.X......", found);
    }
}
