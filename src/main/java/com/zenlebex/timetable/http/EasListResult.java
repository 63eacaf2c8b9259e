/*
 * Result of EasListReq: the ok envelope plus a list of EasInfo.
 */
package com.zenlebex.timetable.http;

import com.zenlebex.timetable.model.EasInfo;

import java.util.List;

public class EasListResult extends BaseResult {
    public List<EasInfo> eas;
}
