/*
 * Splits a packed term code into century, start year, end year and term index, and labels it. For
 * 2013141, century is 20 + 1 = 21, and the remainder 13141 gives start 13 + 2000 = 2013, end 14 +
 * 2000 = 2014 and index 1.
 */
package com.zenlebex.timetable.model;

/**
 * <pre>
 * (yyyy)(yy)(term),term: 1/2/3.
 * 如：
 * 2013141,表示 2013-2014 学年第一学期；
 * 2013142,表示 2013-2014 学年第二学期；
 * 2013143,表示 2013-2014 学年第三学期。
 * </pre>
 */
public class Term {

    /**
     * (yyyy)(yy)(T)
     */
    public int term;
    /**
     * 世纪，21/22/..etc.
     */
    public int century;
    /**
     * 学年开始 year
     */
    public int startYear;
    /**
     * 学年结束 year
     */
    public int endYear;
    /**
     * 当前学期: 1,2,3,
     */
    public int termIndex;

    public Term(int term) {
        this.term = term;

        // Codes not above 2001021 leave every derived field at 0 and label as "未知学期".
        if (isValid()) {
            init(term);
        }
    }

    private void init(int term) {
        this.century = term / 100000 + 1;
        int yyyyT = term % 100000;
        this.startYear = yyyyT / 1000 + (century - 1) * 100;
        this.endYear = yyyyT % 1000 / 10 + (century - 1) * 100;
        this.termIndex = term % 10;
    }

    public boolean isValid() {
        return term > 2001021;// 2001-2002 学年第一学期
    }

    public String label() {
        return isValid() ? startYear + "-" + endYear + "学年" + xqLabel() : "未知学期";
    }

    // \u7b2c\u4e00\u5b66\u671f \u7b2c\u4e8c\u5b66\u671f \u7b2c\u4e09\u5b66\u671f
    public String xqLabel() {

        String r;
        if (termIndex == 1) {
            r = "一";
        } else if (termIndex == 2) {
            r = "二";
        } else {
            // Indexes other than 1 and 2 print as digits, so 3 becomes "第3学期".
            r = termIndex + "";
        }
        return String.format("第%s学期", r);
    }

}
