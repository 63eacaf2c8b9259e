/*
 * Callback the host activity implements to receive AuthFragment's completed credentials.
 */
package com.zenlebex.timetable.ui.edu;

import com.zenlebex.timetable.model.AcademicAuthInfo;

public interface OnAcademicAuthInfoSettedListener {
    public void refresh(AcademicAuthInfo info);

}
