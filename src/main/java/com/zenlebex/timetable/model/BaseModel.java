/*
 * Base for stored models: it carries the database row id and turns collections of ModelAware items
 * into ContentValues arrays.
 */
package com.zenlebex.timetable.model;

import android.content.ContentValues;
import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseModel implements BaseColumns, Serializable {

  /** 数据库的id */
  public int _id = 0;

  /**
   * Null input returns null. Otherwise each element's ContentValues is added in iteration order.
   */
  public static ContentValues[] toContentValuesArray(Iterable<? extends ModelAware> array) {
    if (array == null) {
      return null;
    }
    final ArrayList<ContentValues> list = new ArrayList<>();
    for (final ModelAware e : array) {
      final ContentValues value = e.toContentValues();
      list.add(value);
    }
    return list.toArray(new ContentValues[list.size()]);
  }
}
