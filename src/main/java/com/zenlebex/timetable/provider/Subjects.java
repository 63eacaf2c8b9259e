/*
 * Wraps the subject content provider behind static helpers that build ContentResolver calls on
 * Subject.CONTENT_URI and turn the returned cursors into Subject lists, maps or plain values.
 * Query helpers pass their cursor to buildSubjectListFromCursor, which reads and closes it, while
 * cursorToSubjects serves loader-owned cursors and leaves them open. addSubject, deleteByName and
 * updateSubject on success send a subject widget update through BroadcastMaster after the write;
 * the other write helpers do not. The week and weekday queries share one filter, week within
 * weekFrom..weekTo plus an oddEvenFlag exclusion, and the in-memory filters narrow lists by
 * section numbers.
 */
package com.zenlebex.timetable.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.DayOfWeek;
import com.zenlebex.timetable.model.IntRange;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.util.ArrayUtils;
import com.zenlebex.timetable.util.Fn;
import com.zenlebex.youjia.util.BroadcastMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Subjects
{
    public static int addSubject(Context context, Subject subject)
    {
        ContentValues values = subject.toContentValues();

        // remove original id, let query engine assign new id.
        values.remove("_id");

        Uri uri = context.getContentResolver().insert(Subject.CONTENT_URI, values);
        // The provider returns the new row's URI, and its trailing id is written back into the
        // caller's subject, so the object can be updated or deleted by id afterwards.
        subject._id = (int) ContentUris.parseId(uri);

        BroadcastMaster.notifySubjectWidgetUpdate(context);
        return subject._id;
    }

    @NonNull
    public static List<Subject> buildSubjectListFromCursor(Cursor cursor)
    {
        // A null cursor yields an empty list. Reading starts from the cursor's current position,
        // which is before the first row for a fresh query result.
        List<Subject> subjects = new ArrayList<>();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                subjects.add(new Subject(cursor));
            }
            // The cursor is closed here, so it must not be reused after this call.
            cursor.close();
        }
        return subjects;
    }

    public static int bulkAddSubject(Context context, List<Subject> subjectList)
    {
        Log.v("Subjects", Fn.toString(subjectList));
        // Unlike addSubject, each row keeps whatever _id toContentValues puts in it, no widget
        // update is sent, and the ids the provider assigns are not written back to the subjects.
        List<ContentValues> contentValues = new ArrayList<>();
        for (Subject s : subjectList)
        {
            contentValues.add(s.toContentValues());
        }
        ContentValues[] cvs = contentValues.toArray(new ContentValues[contentValues.size()]);
        return context.getContentResolver()
                .bulkInsert(Subject.CONTENT_URI, cvs);
    }

    /**
     * For loader cursors: the cursor stays open, as its CursorLoader closes it and reloads on
     * changes, and may be handed over again.
     */
    public static List<Subject> cursorToSubjects(Cursor cursor)
    {
        List<Subject> subjectList = new ArrayList<>();
        if (cursor != null)
        {
            // Rewinds before reading, because a loader may hand over a cursor that was already
            // read to its end.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext())
            {
                subjectList.add(new Subject(cursor));
            }
        }
        return subjectList;
    }

    public static int delete(Context context, Subject subject)
    {
        return deleteById(context, subject._id);
    }

    public static int deleteAll(Context context)
    {
        // With no selection, every row behind Subject.CONTENT_URI is deleted; the return value is
        // the count the provider reports.
        return context.getContentResolver()
                .delete(Subject.CONTENT_URI, null, null);
    }

    public static int deleteById(Context context, int id)
    {
        // The id goes into the URI path rather than a selection, so the provider picks the single
        // row.
        Uri uri = ContentUris.withAppendedId(Subject.CONTENT_URI, id);
        return context.getContentResolver()
                .delete(uri, null, null);
    }

    public static int deleteByName(Context context, String name)
    {
        ContentResolver contentResolver = context.getContentResolver();
        // Deletes every row with that exact name, so all time slots of one course go at once.
        String selection = " name = ? ";
        String[] selectionArgs = {"" + name};
        int deleteCount = contentResolver.delete(Subject.CONTENT_URI, selection, selectionArgs);
        BroadcastMaster.notifySubjectWidgetUpdate(context);
        return deleteCount;
    }

    public static List<Subject> filterSubjectsBetweenSectionRange(List<Subject> originList, int rangeFrom, int rangeTo)
    {
        List<Subject> filtered = new ArrayList<>();
        for (Subject subject : originList)
        {
            // Keeps subjects wholly inside the inclusive range: for 3..5, sections 3-4 and 4-5
            // stay, while 2-3 and 5-6 are dropped.
            if (subject.sectionFrom >= rangeFrom && subject.sectionTo <= rangeTo)
            {
                filtered.add(subject);
            }
        }
        return filtered;
    }

    @NonNull
    public static List<Subject> filterSubjectsBySectionFrom(@Nullable List<Subject> subjects, int section)
    {
        List<Subject> filtered;
        if (subjects == null || subjects.isEmpty())
        {
            // The empty result here is Collections.emptyList(), which is immutable, whereas a
            // non-empty input returns a new ArrayList.
            return Collections.emptyList();
        } else
        {
            filtered = new ArrayList<>();
            for (Subject subject : subjects)
            {
                if (subject.sectionFrom == section)
                {
                    filtered.add(subject);
                }
            }
        }
        return filtered;
    }

    public static List<Subject> getAllSubjects(Context context)
    {
        // Results are ordered by first week, then weekday, then first section.
        Cursor cursor = context.getContentResolver()
                .query(Subject.CONTENT_URI,
                       Subject.SUBJECT_QUERY_COLUMNS,
                       null,
                       null,
                       " weekFrom,weekday,sectionFrom ASC ");
        return buildSubjectListFromCursor(cursor);
    }

    public static List<Subject> getConflictedSubjects(Context context, Subject subject)
    {
        // The two middle clauses are the usual test for overlapping closed intervals (stored from
        // <= given to and stored to >= given from), applied to sections and weeks; the first
        // clause keeps the subject from clashing with its own row, and only rows with exactly the
        // same oddEvenFlag count.
        String selection = " ( _id != ?) "
                + "AND ( weekday == ? ) "
                + "AND (sectionFrom <= ? AND sectionTo >= ? ) "
                + "AND ( weekFrom <= ? AND weekTo >= ? ) "
                + "AND (oddEvenFlag == ?) ";
        // Bounds are bound crosswise to match the overlap test: for a subject in sections 3-4, a
        // stored 4-6 conflicts (4 <= 4 and 6 >= 3), but 5-6 does not (5 <= 4 fails).
        String[] args = {"" + subject._id,
                "" + subject.weekday,
                "" + subject.sectionTo,
                "" + subject.sectionFrom,
                "" + subject.weekTo,
                "" + subject.weekFrom,
                "" + subject.oddEvenFlag,
        };

        Cursor cursor = context.getContentResolver().query(Subject.CONTENT_URI, Subject.SUBJECT_QUERY_COLUMNS, selection, args, null);
        return buildSubjectListFromCursor(cursor);
    }

    public static Subject getSubject(Context context, int subjectId)
    {
        // Stays null when the cursor is null, has no row for the id, or reading throws.
        Subject subject = null;
        Uri uri = ContentUris.withAppendedId(Subject.CONTENT_URI, subjectId);
        Cursor cursor = context.getContentResolver()
                .query(uri,
                       Subject.SUBJECT_QUERY_COLUMNS,
                       null,
                       null,
                       null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    subject = new Subject(cursor);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                cursor.close();
            }
        }
        return subject;
    }

    public static List<Subject> getSubjectsByName(Context context, String name)
    {
        String selection = " name = ? ";
        String[] args = {name};
        String orderBy = " weekFrom,weekday,sectionFrom ASC ";
        Cursor cursor = context.getContentResolver()
                .query(Subject.CONTENT_URI,
                       Subject.SUBJECT_QUERY_COLUMNS,
                       selection,
                       args,
                       orderBy);
        return buildSubjectListFromCursor(cursor);
    }

    public static List<Subject> getSubjectsByWeekWeekday(Context context, int week, int weekday)
    {
        // Rows carrying the flag that Subject.excludeWeekFlag derives for this week are left out;
        // BETWEEN includes both ends, so a subject spanning weeks 1-16 matches weeks 1 and 16.
        int calculatedOddEvenFlag = Subject.excludeWeekFlag(week);
        String selection = " ( ? BETWEEN weekFrom AND weekTo ) "
                + "AND  weekday = ? "
                + "AND oddEvenFlag != ?";
        String[] args = {"" + week, "" + weekday, "" + calculatedOddEvenFlag};
        String orderBy = " weekFrom,weekday,sectionFrom ASC ";
        Cursor cursor = context.getContentResolver()
                .query(Subject.CONTENT_URI,
                       Subject.SUBJECT_QUERY_COLUMNS,
                       selection,
                       args,
                       orderBy);
        List<Subject> subjects = buildSubjectListFromCursor(cursor);
        // The database order puts weekFrom first, so the list is re-sorted in memory with
        // Subject.sSectionFromComparator.
        Collections.sort(subjects, Subject.sSectionFromComparator);
        return subjects;
    }

    public static List<Subject> getSubjectsByWeekday(Context context, int weekday)
    {
        String selection = " weekday = ? ";
        String[] args = new String[]{"" + weekday};
        String orderBy = " weekFrom,weekday,sectionFrom ASC ";

        Cursor cursor = context.getContentResolver()
                .query(Subject.CONTENT_URI,
                       Subject.SUBJECT_QUERY_COLUMNS,
                       selection,
                       args,
                       orderBy);
        return buildSubjectListFromCursor(cursor);
    }

    @NonNull
    public static List<Subject> getSubjectsSinceWeek(Context context, int week)
    {
        // Only subjects whose last week is at or after the given week are returned, with no
        // ordering requested.
        String[] args = ArrayUtils.toStringArray(week);

        Cursor cursor = context.getContentResolver().query(Subject.CONTENT_URI,
                                                           Subject.SUBJECT_QUERY_COLUMNS ,
                                                           "weekTo >= ?",
                                                           args,
                                                           null);

        return buildSubjectListFromCursor(cursor);
    }

    public static List<Integer> getUsedColors(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        // DISTINCT is placed in the projection itself, so the provider's query returns each stored
        // color once.
        Cursor cursor = contentResolver.query(Subject.CONTENT_URI, new String[]{" distinct color"}, null, null, null);
        List<Integer> usedColors = new ArrayList<>();
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        int color = cursor.getInt(0);
                        usedColors.add(color);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e)
            {
                // return whatever was read so far
            } finally
            {
                cursor.close();
            }
        }
        return usedColors;
    }

    public static List<IntRange> getUsedSectionRange(Context context, int week, int weekday)
    {
        // Uses the same week, weekday and oddEvenFlag filter as getSubjectsByWeekWeekday, but
        // reads only the section pairs.
        int calculatedOddEvenFlag = Subject.excludeWeekFlag(week);

        String selection = " ( ? BETWEEN weekFrom AND weekTo ) "
                + "AND  weekday = ? "
                + "AND oddEvenFlag != ?";
        String[] args = {"" + week, "" + weekday, "" + calculatedOddEvenFlag};

        // Ordered by start section, then end section; overlapping ranges are neither merged nor
        // deduplicated.
        String orderBy = String.format(" %s, %s ", "sectionFrom", "sectionTo");

        Cursor cursor = context.getContentResolver().query(Subject.CONTENT_URI, new String[]{"sectionFrom", "sectionTo"}, selection, args, orderBy);

        List<IntRange> ranges = new ArrayList<>();
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        int sectionFrom = cursor.getInt(0);
                        int sectionTo = cursor.getInt(1);
                        // Column indexes 0 and 1 follow the two-column projection passed to the
                        // query.
                        ranges.add(new IntRange(sectionFrom, sectionTo));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e)
            {
                // return whatever was read so far
            } finally
            {
                cursor.close();
            }
        }
        return ranges;
    }

    public static String getWeekLabel(int week)
    {
        // Labels the week with today's weekday, taken from Dates.todayOfWeek.
        int todayWeekday = Dates.todayOfWeek();
        return getWeekLabel(week, todayWeekday);
    }

    public static String getWeekLabel(int week, int weekday)
    {
        // Builds a Chinese label from the week number and the weekday's Chinese name, for example
        // "第3周, 周" followed by DayOfWeek.of(weekday).getChineseName() for week 3.
        return "第" + week + "周, 周" + DayOfWeek.of(weekday)
                .getChineseName();
    }

    public static Map<String, Subject> subjectsMap(Context context)
    {
        // Queries with Subject.DISTINCT_NAME_QUERY_COLUMNS, and the helper closes the cursor once
        // it is read.
        List<Subject> subjects = buildSubjectListFromCursor(context.getContentResolver()
                                                          .query(Subject.CONTENT_URI,
                                                                 Subject.DISTINCT_NAME_QUERY_COLUMNS,
                                                                 null,
                                                                 null,
                                                                 null));
        Map<String, Subject> map = new HashMap<>();
        for (Subject subject : subjects)
        {
            // Keyed by name; if two rows share a name, the later row overwrites the earlier one.
            map.put(subject.name, subject);
        }
        return map;
    }

    public static boolean updateSubject(Context context, Subject subject)
    {
        Uri uri = ContentUris.withAppendedId(Subject.CONTENT_URI, subject._id);
        long affectedRows = context.getContentResolver()
                .update(uri, subject.toContentValues(), null, null);
        // Fewer than one affected row means no subject had that id, so the failure is logged and
        // no widget update is sent.
        if (affectedRows < 1)
        {
            Log.e("Subjects", "Error updating subject " + subject);
            return false;
        } else
        {
            BroadcastMaster.notifySubjectWidgetUpdate(context);
            return true;
        }

    }
}
