package com.zenlebex.timetable.model;

import android.content.ContentValues;
import android.provider.BaseColumns;

/**
 * 数据模型.
 */
public interface ModelAware extends BaseColumns {

    /**
     * Build contentValues from the fields of the current object.
     *
     * @return contentValues
     */
    ContentValues toContentValues();

}
