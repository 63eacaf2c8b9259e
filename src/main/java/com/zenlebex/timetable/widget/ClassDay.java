package com.zenlebex.timetable.widget;

/**
 * 上课日, 有从第几周到第几周, 并且有单双周之分.
 */
public class ClassDay {
	/**
	 * 从第几周开始
	 */
	public int weekFrom;
	/**
	 * 上到第几周
	 */
	public int weekTo ;
	/**
	 * 周几
	 */
	public int weekday;
	/**
	 * 单双周标志, 0-全周, 1-单周, 2-双周
	 */
	public int weekFlag;
	
	/**
	 * Copies all four fields by value, so later edits to other do not reach this object.
	 */
	public void copyFrom(ClassDay other) {
		weekFrom = other.weekFrom;
		weekTo = other.weekTo;
		weekday = other.weekday;
		weekFlag  = other.weekFlag;
	}
}
