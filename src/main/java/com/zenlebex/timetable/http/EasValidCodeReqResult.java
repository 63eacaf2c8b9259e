/*
 * Result of EasValidCodeRequest, holding vcode and session strings.
 */
package com.zenlebex.timetable.http;

public class EasValidCodeReqResult extends BaseResult{
    public String vcode;
    public String session;
}
