/*
 * Handles scores in the shared response flow: score JSON becomes Score objects, a non-empty list
 * is added through the database helper, and observers of the score URI are notified. It reports
 * success every time, even when nothing was saved.
 */
package com.zenlebex.timetable.service;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.zenlebex.timetable.model.Score;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;

import java.util.List;

public class ScoreTargetResultHandler extends TargetResultHandler<Score> {

	public ScoreTargetResultHandler(Context context) {
		super(context, Targets.SCORE);
	}

	@Override
	protected List<Score> parseJSONArray(JSONArray array) {
		return Score.createScores(array);
	}

	@Override
	protected boolean saveTargetResult(List<Score> scores) {
		if (scores != null && !scores.isEmpty()) {
			TimetableDatabaseHelper.getHelper(mContext).addScores(scores);

			// 通知成绩已经更新
			mContext.getContentResolver().notifyChange(Score.CONTENT_URI, null);
		}
		return true;
	}

}
