/*
 * Generic SQLite access over an SQLiteOpenHelper: entity objects become rows by reflection, and
 * rows become objects through a RowMapper. Each write method is synchronized on the template and
 * runs in its own transaction, which is ended in finally so a thrown error rolls the change back.
 * Column names are field names, the primary-key column defaults to _id, and fields listed in
 * ignoredField are not written. Read methods close their cursor in finally before returning.
 */
package com.allenex.mainclient.domain.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.allenex.mainclient.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log.Logger;

public class SQLiteTemplate extends BaseDao {
    protected SQLiteOpenHelper mDatabaseOpenHelper;
    /**
     * Column used by deleteById, updateById, isExistsById and updateObject, and left out of
     * inserts and updates by convertContentValues.
     */
    protected String mPrimaryKey = _ID;

    /**
     * Null until addIgnoredField is first called, and null means no field is skipped.
     */
    protected Set<String> ignoredField = null;

    public SQLiteTemplate(SQLiteOpenHelper databaseOpenHelper) {
        this.mDatabaseOpenHelper = databaseOpenHelper;
        Logger.i("new SQLiteTemplate: " + this.mDatabaseOpenHelper);
    }

    public SQLiteTemplate(SQLiteOpenHelper databaseOpenHelper, String primaryKey) {
        this(databaseOpenHelper);
        setPrimaryKey(primaryKey);
    }

    public synchronized int deleteByField(String table, String field, String value) {
        int result;
        SQLiteDatabase db = getDb(true);
        try {
            db.beginTransaction();
            // Only the value is bound; the table and field go into the SQL text as given.
            result = db.delete(table, field + " = ? ", new String[]{value});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Builds one "field = ?" term per field, with " and " between terms. For fields {"uid","year"}
     * the clause reads uid = ? and year = ?, so value must hold one entry per field, in the same
     * order.
     */
    public synchronized int deleteByFields(String table, String[] fields, String[] value) {
        int result;
        SQLiteDatabase db = getDb(true);
        try {
            db.beginTransaction();
            String whereClause = "";
            int index = 0;
            for (String field : fields) {
                if (index == 0) {
                    whereClause = StringUtils.join(whereClause, field, " = ?");
                } else {
                    whereClause = StringUtils.join(whereClause, " and ", field, " = ?");
                }
                index++;
            }
            result = db.delete(table, whereClause, value);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * 根据指定Id删除记录
     */
    public int deleteById(String table, String id) {
        return deleteByField(table, mPrimaryKey, id);
    }

    public synchronized int updateById(String table, String id, ContentValues values) {
        int result;
        SQLiteDatabase db = getDb(true);

        try {
            db.beginTransaction();
            result = db.update(table, values, mPrimaryKey + "=?", new String[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    public boolean isExistsById(String table, String id) {
        return isExistsByField(table, mPrimaryKey, id);
    }

    public boolean isExistsByField(String table, String field, String value) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) FROM ").append(table).append(" WHERE ")
                .append(field).append(" =?");

        return isExistsBySQL(sql.toString(), new String[]{value});
    }

    /**
     * Returns the first column of the first row, or 0 when the query yields no rows, so the SQL
     * should select the count as its first column.
     */
    public int getTableCount(String sql, String... selectionArgs) {
        int result = 0;
        SQLiteDatabase db = getDb(false);
        Cursor c = db.rawQuery(sql, (String[]) selectionArgs);

        try {
            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * True only when the first column of the first row is above 0. A query returning no rows gives
     * false.
     */
    public boolean isExistsBySQL(String sql, String[] selectionArgs) {
        boolean result = false;
        SQLiteDatabase db = getDb(false);
        Cursor c = db.rawQuery(sql, selectionArgs);

        try {
            if (c.moveToFirst()) {
                if (c.getInt(0) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * convertContentValues with true leaves out the primary-key and _id fields, so the database
     * assigns the key. insert returns -1 on failure, which becomes false.
     */
    public synchronized boolean saveObject(String tableName, Object entity) {
        boolean result;
        SQLiteDatabase db = getDb(true);
        try {
            db.beginTransaction();
            ContentValues values = convertContentValues(entity, true);
            long val = db.insert(tableName, null, values);

            db.setTransactionSuccessful();

            result = val != -1;
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Returns the new row id from insert cast to int, or -1 when the insert fails.
     */
    public synchronized int saveObjectResultInt(String tableName, Object entity) {
        long val;
        SQLiteDatabase db = getDb(true);
        try {
            db.beginTransaction();
            ContentValues values = convertContentValues(entity, true);
            val = db.insert(tableName, null, values);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return (int) val;
    }

    /**
     * The entity's primary-key field is read by reflection, and its text is used in the WHERE
     * clause. An empty key returns false before setTransactionSuccessful, so nothing is committed.
     * A missing key field, a null key value or any other exception is logged and also gives false.
     * True means at least one row changed.
     */
    public synchronized boolean updateObject(String tableName, Object entity) {
        boolean result;

        SQLiteDatabase db = getDb(true);
        try {
            // 先开启事务, 使finally中的endTransaction总有对应的事务
            db.beginTransaction();

            Field field = getFieldByName(entity.getClass(), this.mPrimaryKey);
            String primKey = field.get(entity).toString();

            if (TextUtils.isEmpty(primKey)) {
                return false;
            }

            ContentValues values = convertContentValues(entity, true);

            int val = db.update(tableName, values, mPrimaryKey + " = ?",
                    new String[]{primKey});

            db.setTransactionSuccessful();

            result = val > 0;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Deletes every row of the table, then saves the list, in one transaction: unless saveObjects
     * returns true, the old rows stay.
     */
    public synchronized boolean replaceObjects(String tableName, List<?> objs) {
        boolean result;
        SQLiteDatabase db = getDb(true);
        // saveObjects opens its own transaction nested inside this one, re-entering the
        // synchronized monitor on the same thread. The delete and the inserts commit together only
        // when this outer transaction is marked successful.
        db.beginTransaction();
        try {
            db.execSQL(StringUtils.join("delete from ", tableName));
            result = saveObjects(tableName, objs);
            if (result) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * A null or empty list returns false at once, without opening the database. A row whose insert
     * fails is only logged while the rest are still committed, and the result is true when at
     * least one row went in.
     */
    public synchronized boolean saveObjects(String tableName, List<?> objs) {
        boolean result;

        if (null != objs && !objs.isEmpty()) {
            int op = 0;
            SQLiteDatabase db = getDb(true);
            try {
                db.beginTransaction();
                int ct = objs.size();
                // Walks the list from the end, so the last element is inserted first: for [a, b,
                // c] the insert order is c, b, a.
                for (int i = ct - 1; 0 <= i; i--) {
                    Object obj = objs.get(i);

                    long res = db.insert(tableName, null, convertContentValues(obj, true));
                    if (-1 == res) {
                        Logger.e("cann't insert the tweet : " + obj.toString());
                    } else {
                        op++;
                    }
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            result = op > 0;
        } else {
            return false;
        }

        return result;
    }

    /**
     * 将对象转换成ContentValues
     *
     * @param entity 对象
     * @param hasPrivkey 为true时不写入主键字段
     */
    protected ContentValues convertContentValues(Object entity, boolean hasPrivkey) {
        // Ignored fields are skipped whatever hasPrivkey is, and when it is true _id is dropped
        // along with mPrimaryKey. Null values are left out entirely, so these values never set a
        // column to NULL. Date values are stored as epoch milliseconds, and everything else as
        // toString() text.
        Field[] fields = getFields(entity.getClass());
        ContentValues v = new ContentValues();
        for (Field field : fields) {
            if (null != ignoredField
                    && ignoredField.contains(field.getName())) {
                continue;
            }

            try {
                if (!hasPrivkey
                        || (!field.getName().equals(mPrimaryKey) && !field
                        .getName().equals(_ID))) {

                    if (null != field.get(entity)) {
                        if (field.get(entity) instanceof Date) {
                            v.put(field.getName(), ((Date) field.get(entity))
                                    .getTime());
                        } else {
                            v.put(field.getName(), field.get(entity)
                                    .toString());
                        }
                    }

                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        return v;
    }

    /**
     * Maps only the first row, and the rowNum passed to the mapper is the cursor's total row
     * count, not an index. With no rows the result is null.
     */
    public <T> T queryForObject(RowMapper<T> rowMapper, String table, String[] columns,
                                String selection, String[] selectionArgs, String groupBy,
                                String having, String orderBy, String limit) {
        T obj = null;

        SQLiteDatabase db = getDb(false);
        Cursor c = db.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit);

        try {
            if (c.moveToFirst()) {
                obj = rowMapper.mapRow(c, c.getCount());
            }
        } finally {
            c.close();
        }

        return obj;
    }

    public <T> T queryForObject(RowMapper<T> rowMapper, String sql,
                                String... selectionArgs) {
        T obj = null;
        SQLiteDatabase db = getDb(false);

        Cursor c = db.rawQuery(sql, selectionArgs);

        try {
            if (c.moveToFirst()) {
                obj = rowMapper.mapRow(c, c.getCount());
            }
        } finally {
            c.close();
        }

        return obj;
    }

    /**
     * Calls the mapper once per row, always with rowNum 1. The cursor is closed before returning,
     * so the mapper must copy out what it needs.
     */
    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql,
                                    String... selectionArgs) {
        List<T> list = new ArrayList<T>();
        SQLiteDatabase db = getDb(false);

        Cursor c = db.rawQuery(sql, selectionArgs);

        try {
            while (c.moveToNext()) {
                list.add(rowMapper.mapRow(c, 1));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public <T> List<T> queryForList(RowMapper<T> rowMapper, String table,
                                    String[] columns, String selection, String[] selectionArgs,
                                    String groupBy, String having, String orderBy, String limit) {
        List<T> list = new ArrayList<T>();

        SQLiteDatabase db = getDb(false);
        Cursor c = db.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit);
        try {
            while (c.moveToNext()) {
                list.add(rowMapper.mapRow(c, 1));
            }
        } finally {
            c.close();
        }

        return list;
    }

    public String getPrimaryKey() {
        return this.mPrimaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.mPrimaryKey = primaryKey;
    }

    /**
     * 获取被忽略的表字段
     */
    public Set<String> getIgnoredField() {
        return this.ignoredField;
    }

    /**
     * 将DB表被忽略的字段添加进被忽略字段列表
     */
    public void addIgnoredField(String fieldName) {
        // Created lazily, so getIgnoredField returns null until the first call; adding the same
        // name twice changes nothing.
        if (null == this.ignoredField) {
            this.ignoredField = new HashSet<String>();
        }
        this.ignoredField.add(fieldName);
    }

    /**
     * Write methods pass true and read methods pass false.
     */
    public SQLiteDatabase getDb(boolean writeable) {
        return writeable ? this.mDatabaseOpenHelper.getWritableDatabase()
                : this.mDatabaseOpenHelper.getReadableDatabase();
    }

}
