package com.zenlebex.timetable.provider;

import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.login;
import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.subject;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zenlebex.timetable.model.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The week, odd/even and conflict rules that the day pages, the week table and the editor rest on. */
@RunWith(RobolectricTestRunner.class)
public class SubjectsRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> names(List<Subject> subjects) {
        List<String> names = new ArrayList<>();
        for (Subject s : subjects) names.add(s.name);
        return names;
    }

    private static Subject weeks(Subject s, int from, int to) {
        s.weekFrom = from;
        s.weekTo = to;
        return s;
    }

    @Test
    public void aDayKeepsTheLessonsOfItsWeekAndParity() throws Exception {
        login(app, 14, false);
        Subjects.addSubject(app, weeks(subject("A", 0, 5, 6, 0), 4, 6));
        Subjects.addSubject(app, subject("Odd", 0, 1, 2, 1));
        Subjects.addSubject(app, subject("Even", 0, 3, 4, 2));
        Subjects.addSubject(app, subject("Tue", 1, 1, 2, 0));
        assertEquals("[Odd]", names(Subjects.getSubjectsByWeekWeekday(app, 3, 0)).toString());
        assertEquals("[Even, A]", names(Subjects.getSubjectsByWeekWeekday(app, 4, 0)).toString());
        assertEquals("[Even, A]", names(Subjects.getSubjectsByWeekWeekday(app, 6, 0)).toString());
        assertEquals("[Odd]", names(Subjects.getSubjectsByWeekWeekday(app, 7, 0)).toString());
        assertEquals("[IntRange{from=3, to=4}, IntRange{from=5, to=6}]", Subjects.getUsedSectionRange(app, 4, 0).toString());
    }

    @Test
    public void conflictsNeedOneDayOverlappingSectionsAndWeeksAndOneFlag() throws Exception {
        login(app, 14, false);
        Subject stored = weeks(subject("X", 1, 3, 4, 0), 1, 8);
        Subjects.addSubject(app, stored);
        assertEquals("[X]", names(Subjects.getConflictedSubjects(app, weeks(subject("n", 1, 4, 5, 0), 8, 10))).toString());
        assertEquals("[X]", names(Subjects.getConflictedSubjects(app, subject("n", 1, 1, 6, 0))).toString());
        assertEquals("[]", names(Subjects.getConflictedSubjects(app, subject("n", 1, 5, 6, 0))).toString());
        assertEquals("[]", names(Subjects.getConflictedSubjects(app, subject("n", 2, 3, 4, 0))).toString());
        assertEquals("[]", names(Subjects.getConflictedSubjects(app, weeks(subject("n", 1, 3, 4, 0), 9, 12))).toString());
        assertEquals("[]", names(Subjects.getConflictedSubjects(app, subject("n", 1, 3, 4, 2))).toString());
        assertEquals("[]", names(Subjects.getConflictedSubjects(app, stored)).toString());
    }
}
