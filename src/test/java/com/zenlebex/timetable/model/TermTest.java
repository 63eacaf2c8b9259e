package com.zenlebex.timetable.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The score list groups scores under their term's label. */
public class TermTest {

    @Test
    public void labelsTermCodesAndRejectsInvalidOnes() {
        assertEquals("2013-2014学年第二学期", new Term(2013142).label());
        assertEquals("2013-2014学年第3学期", new Term(2013143).label());
        assertEquals("未知学期", new Term(2001021).label());
    }
}
