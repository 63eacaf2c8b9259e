/*
 * Handles subjects in the shared response flow: the JSON array is read as courses, turned into
 * subjects, and stored through the subject provider in one batch. A batch failure shows a toast
 * and returns false, which the base class turns into a save error; otherwise a widget update is
 * broadcast.
 */
package com.zenlebex.timetable.service;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONArray;
import com.zenlebex.timetable.model.Course;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.provider.SubjectProvider;
import com.zenlebex.timetable.util.ArrayUtils;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.util.BroadcastMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenlebex.ui.Toasts;

public class SubjectTargetResultHandler extends TargetResultHandler<Subject> {

	public SubjectTargetResultHandler(Context context) {
		super(context, Targets.SUBJECT);
	}

	@Override
	protected List<Subject> parseJSONArray(JSONArray array) {
		// Null or empty input gives an immutable empty list, which makes saveTargetResult skip the
		// batch.
		List<Subject> subjects = Collections.emptyList();

		if (array == null || array.isEmpty()) {
			return subjects;
		}
		List<Course> courses = Course.createCourses(array);
		subjects = Course.getSubjectsFromCourses(courses);
		return subjects;
	}

	/**
	 * 
	 * @param subjects
	 *            需要保存的课程
	 * @return 是否成功
	 */
	@Override
	protected boolean saveTargetResult(List<Subject> subjects) {
		if (subjects != null && !subjects.isEmpty()) {
			final Uri uri = Subject.CONTENT_URI;
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			// The two deletes come first in the list, so they run before the new rows are
			// inserted. They remove rows whose sourceFrom is 0 and rows from terms before the
			// current one.
			ops.add(ContentProviderOperation.newDelete(uri)
					.withSelection(" sourceFrom =  ? ", ArrayUtils.toStringArray(0L)).build());

			// delete those subjects before today's term
			int todayTerm = Login.getLogin(mContext).getCurrentTerm();
			ops.add(ContentProviderOperation.newDelete(uri)
					.withSelection(" term < ? ", ArrayUtils.toStringArray(todayTerm)).build());
			for (Subject subject : subjects) {
				ops.add(ContentProviderOperation.newInsert(uri).withValues(subject.toContentValues()).build());
			}

			ContentResolver cr = mContext.getContentResolver();
			try {
				cr.applyBatch(SubjectProvider.AUTHORITY, ops);
			} catch (OperationApplicationException | RemoteException e) {
				Toasts.showFailure("课程保存失败");
				return false;
			}
		}
		// Also runs for an empty or null list, so the widget is told to refresh even when nothing
		// changed.
		BroadcastMaster.notifySubjectWidgetUpdate(mContext);
		return true;
	}

}
