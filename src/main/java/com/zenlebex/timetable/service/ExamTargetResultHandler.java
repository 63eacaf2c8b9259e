/*
 * Handles exams in the shared response flow: a non-empty exam list is added through the database
 * helper, and a change on the exam URI is then signalled to observers. A null or empty list writes
 * nothing, and the result is success every time.
 */
package com.zenlebex.timetable.service;

import android.content.ContentResolver;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;

import java.util.List;

public class ExamTargetResultHandler extends
		TargetResultHandler<Exam> {
	public ExamTargetResultHandler(Context context) {
		super(context, Targets.EXAM);
	}

	protected List<Exam> parseJSONArray(JSONArray array) {
		return Exam.createExams(array);
	}

	protected boolean saveTargetResult(List<Exam> exams) {
		if (exams != null && !exams.isEmpty()) {
			ContentResolver cr = mContext.getContentResolver();
			TimetableDatabaseHelper.getHelper(mContext).addExams(exams);
			cr.notifyChange(Exam.CONTENT_URI, null);
		}
		return true;
	}
}
