/*
 * Envelope fields shared by every typed response that BaseReq maps.
 */
package com.zenlebex.timetable.http;

import android.support.annotation.Nullable;

public abstract class BaseResult {
    public boolean ok;
    @Nullable
    public String message;
}
