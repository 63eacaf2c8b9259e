/*
 * Works out which span of today's timetable sections to show and which subject fills it, from the
 * clock or a given section. The constructor settles the current section, either given or computed
 * by getNextSection from the section times in Login, loads today's subjects for the current week,
 * and then calc picks the subject starting at (forward view) or ending at (backward view) that
 * section along with the displayed section range. When no subject matches, the range becomes the
 * free gap around the section. state records why the section could not be computed.
 */
package com.zenlebex.youjia.model;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.SectionTime;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;

import java.util.List;

public class LessonsOfToday {

	/**
	 * Nonzero values of state, set only by getNextSection; 0 means normal.
	 */
	public static final int STATE_NO_TIMETABLE = 1;
	public static final int STATE_TIMETABLE_NOT_FULL = 2;
	public int state = 0;

	private boolean mForNext;
	public int mMaxSection;
	private int mCurrentSection;

	private List<Subject> mSubjects;
	private Subject mNextSubject, mPrevSubject;
	private Login mLogin;

	private int mDisplayedSectionFrom, mDisplayedSectionTo;

	public LessonsOfToday(Context context) {
		this(context, -1, true);
	}

	public LessonsOfToday(Context context, int currentSection, boolean forNext) {
		mLogin = Login.getLogin(context);
		mForNext = forNext;
		mMaxSection = mLogin.maxSection();

		// A section of 0 or below means use the clock; if getNextSection fails it returns -1, the
		// constructor stops before loading subjects, and state says why.
		if (currentSection > 0) {
			mCurrentSection = currentSection;
		} else {
			mCurrentSection = getNextSection();
			if (mCurrentSection < 1) {
				return;
			}
		}

		mSubjects = Subjects.getSubjectsByWeekWeekday(context, mLogin.weekOfTerm(),
				Dates.todayOfWeek());

		if (mSubjects.isEmpty()) {
			return;
		}
		calc();
	}

	/**
	 * Example: subjects in sections 1-2 and 5-6, current section 3, forward view: none starts at
	 * 3, so the range runs from 3 (one past section 2) to 4 (one before section 5).
	 */
	private void calc() {
		// lesson 存在的情况下
		mNextSubject = getNextSubject();
		mPrevSubject = getPrevSubject();
		if (isForNext()) {
			mDisplayedSectionFrom = mCurrentSection;
			if (mNextSubject != null) {
				mDisplayedSectionTo = mNextSubject.sectionTo;
			} else {
				// 下面没有课时
				mDisplayedSectionFrom = maxSectionDownwardPrevSubject();
				mDisplayedSectionTo = maxSectionUptoNextSubject();
			}
		} else {
			mDisplayedSectionTo = mCurrentSection;
			if (mPrevSubject != null) {
				mDisplayedSectionFrom = mPrevSubject.sectionFrom;
			} else {
				// 上面没有课时
				mDisplayedSectionFrom = maxSectionDownwardPrevSubject();
				mDisplayedSectionTo = maxSectionUptoNextSubject();
			}
		}
	}

	/**
	 * First subject in list order whose first section equals the current one.
	 */
	private Subject getNextSubject() {
		for (Subject subject : mSubjects) {
			if (subject.sectionFrom == mCurrentSection) {
				return subject;
			}
		}

		return null;
	}

	private Subject getPrevSubject() {
		for (Subject subject : mSubjects) {
			if (subject.sectionTo == mCurrentSection) {
				return subject;
			}
		}

		return null;
	}

	private boolean isForNext() {
		return mForNext;
	}

	private boolean isForPrev() {
		return !mForNext;
	}

	public boolean hasNextSubject() {
		return mNextSubject != null;
	}

	public boolean hasPrevSubject() {
		return mPrevSubject != null;
	}

	public boolean stateNotNormal() {
		return state != 0;
	}

	public boolean isEmpty() {
		return mSubjects.isEmpty();
	}

	public int count() {
		return mSubjects.size();
	}

	/**
	 * Counts subjects starting strictly after the current section, so one that starts at it is
	 * excluded.
	 */
	public int countForNextExcludeCurrent() {
		int count = 0;
		for (Subject subject : mSubjects) {
			if (subject.sectionFrom > mCurrentSection) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts subjects that end strictly before the current section.
	 */
	public int countForPrev() {
		int count = 0;
		for (Subject subject : mSubjects) {
			if (subject.sectionTo < mCurrentSection) {
				count++;
			}
		}
		return count;
	}

	public Subject currentOrNextSubject() {
		return mNextSubject;
	}

	public Subject prevSubject() {
		return mPrevSubject;
	}

	public Subject getDisplayedSubject() {
		return isForNext() ? currentOrNextSubject() : prevSubject();
	}

	public boolean hasDisplayedSubject() {
		return isForNext() ? hasNextSubject() : hasPrevSubject();
	}

	public int getDisplayedSectionFrom() {
		return mDisplayedSectionFrom;
	}

	public int getDisplayedSectionTo() {
		return mDisplayedSectionTo;
	}

	/**
	 * 现在应该上到第几节课，当返回 <b>-1</b> 说明作息时间缺失或不完整
	 */
	public int getNextSection() {
		SparseArrayCompat<SectionTime> sectionTimes = mLogin
				.getSectionTimeMap();
		if (sectionTimes == null || sectionTimes.size() < 1) {
			state = STATE_NO_TIMETABLE;
			return -1;
		}
		// Walks sections from 1 and stops at the first that has not started or is still running;
		// if all have ended it returns mMaxSection + 1. Example: section 1 runs from minute 480 to
		// 525 and section 2 starts at 535; at minute 530 section 1 is over and section 2 has not
		// started, so it returns 2.
		int todayPassedMinutes = Dates.todayPassedMinutes();
		int section = 1;
		for (; section <= mMaxSection; section++) {
			SectionTime sectionTime = sectionTimes.get(section);
			// A gap in the section times for any section up to mMaxSection fails the whole lookup.
			if (sectionTime == null) {
				state = STATE_TIMETABLE_NOT_FULL;
				return -1;
			}
			// 开始时间大于时间，显示该节课
			if (sectionTime.getStart() > todayPassedMinutes) {
				break;
			}
			// 时间处于开始时间和结束时间段之间，显示该节课
			if (sectionTime.getEnd() > sectionTime.getStart()) {
				if (todayPassedMinutes < sectionTime.getEnd())
					break;
			} else {
				// 如果结束时间小于开始时间，规定一节课时间为40分钟
				if (todayPassedMinutes < sectionTime.getStart() + 40)
					break;
			}
		}

		return section;
	}

	/**
	 * One past the end of the latest subject that ends before the current section, or 1 when none
	 * does.
	 */
	private int maxSectionDownwardPrevSubject() {
		int maxSection = 1;
		for (Subject subject : mSubjects) {
			if (subject.sectionTo < mCurrentSection) {
				maxSection = Math.max(maxSection, subject.sectionTo + 1);
			}
		}
		return maxSection;
	}

	/**
	 * One before the start of the earliest subject that starts after the current section, or
	 * mMaxSection when none does.
	 */
	private int maxSectionUptoNextSubject() {
		int minSection = mMaxSection;
		for (Subject subject : mSubjects) {
			if (subject.sectionFrom > mCurrentSection) {
				minSection = Math.min(minSection, subject.sectionFrom - 1);
			}
		}
		return minSection;
	}

	/**
	 * Empty text for state 0, otherwise a message for missing or incomplete section times.
	 */
	public String error() {
		return state == 0 ? "" : state == STATE_NO_TIMETABLE ? "请对设置中添加作息时间"
				: "作息时间不完整";
	}
}
