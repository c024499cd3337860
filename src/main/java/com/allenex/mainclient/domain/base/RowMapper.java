/*
 * Turns the cursor's current row into one object for SQLiteTemplate queries.
 */
package com.allenex.mainclient.domain.base;

import android.database.Cursor;

public interface RowMapper<T> {
    T mapRow(Cursor cursor, int rowNum);
}
