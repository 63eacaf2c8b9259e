/*
 * ExamRemark subtype that adds no members or overrides of its own.
 */
package com.zenlebex.timetable.model;

public class NullExamRemark extends ExamRemark {
}
