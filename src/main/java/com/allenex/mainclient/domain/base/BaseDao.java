/*
 * Reflection helpers that map between bean fields and SQLite rows by matching field names to
 * column names. getFields caches each class's declared fields behind a lock, and both _mapRow
 * (cursor to bean) and contentValues (bean to ContentValues) go through it.
 */
package com.allenex.mainclient.domain.base;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log.Logger;

public class BaseDao {
    protected static final String SERIAL_VERSION_UID = "serialVersionUID";
    protected static final String _ID = "_id";

    /**
     * Maps each class to its filtered, accessible declared fields. LinkedHashMap is not
     * thread-safe, so every access goes through lock1.
     */
    private static Map<Class<?>, Field[]> beanMap = new LinkedHashMap<Class<?>, Field[]>(
            50);

    private static Lock lock1 = new ReentrantLock();

    /**
     * 取得当前类中所有被声明过的Fields, 并过滤掉serialVersionUID字段
     */
    protected static Field[] getFields(Class<?> c) {
        try {
            lock1.lock();
            Field[] fields = beanMap.get(c);
            if (fields == null) {
                // getDeclaredFields returns only fields declared on this class, so inherited
                // fields are never mapped.
                fields = c.getDeclaredFields();
                List<Field> cacheFields = new ArrayList<Field>();
                for (Field f : fields) {
                    f.setAccessible(true);
                    if (!SERIAL_VERSION_UID.equals(f.getName())) {
                        cacheFields.add(f);
                    }
                }
                // The stored array excludes serialVersionUID, and later calls return that same
                // cached array.
                fields = cacheFields.toArray(new Field[cacheFields.size()]);
                beanMap.put(c, fields);
            }
            return fields;
        } finally {
            lock1.unlock();
        }
    }

    /**
     * 取得指定类中的测指明字段名的字段定义
     */
    protected static Field getFieldByName(Class<?> c, String fieldName) {
        Field[] fields = getFields(c);
        for (Field f : fields) {
            if (f.getName().equals(fieldName)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Each cursor column needs a field of the same name on the bean's class. A column without one
     * throws inside the loop, and any exception makes the method log and return null instead of a
     * half-filled bean. Only String, int/Integer and long/Long fields are set; fields of other
     * types and generic field types are skipped.
     */
    protected <T> T _mapRow(Cursor cursor, int rowNum, T bean) {
        String[] columns = null;
        columns = cursor.getColumnNames();

        try {
            for (String column : columns) {
                Field field = getFieldByName(bean.getClass(), column);
                field.setAccessible(true);
                Type type = field.getGenericType();
                if (type instanceof Class<?>) {
                    if (String.class.isAssignableFrom((Class<?>) type)) {
                        field.set(bean,
                                cursor.getString(cursor.getColumnIndex(column)));
                    } else if (Integer.class.isAssignableFrom((Class<?>) type)
                            | int.class.isAssignableFrom((Class<?>) type)) {
                        field.set(bean,
                                cursor.getInt(cursor.getColumnIndex(column)));
                    } else if (Long.class.isAssignableFrom((Class<?>) type)
                            | long.class.isAssignableFrom((Class<?>) type)) {
                        field.set(bean,
                                cursor.getLong(cursor.getColumnIndex(column)));
                    }
                }

            }

        } catch (Exception e) {
            Logger.exception(e);
            try {
                bean = null;
            } catch (Exception e1) {
                Logger.exception(e1);
            }
        }

        return bean;
    }

    /**
     * Copies every non-null field except _id into the values as its toString() text, so numbers
     * and dates are stored as strings.
     */
    protected ContentValues contentValues(Object entity) {
        Field[] fields = getFields(entity.getClass());
        ContentValues v = new ContentValues();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if (!field.getName().equals(_ID)
                        && !field.getName().equals(SERIAL_VERSION_UID)) {
                    if (null != field.get(entity)) {
                        v.put(field.getName(), field.get(entity).toString());
                    }
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        return v;
    }

}
