package com.allenex.mainclient.util;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;

/**
 *
 * 功能说明：常用数据类型转换工具
 *
 */
public class ConfUtil {
	/**
	 * 从 map 中取值并转换为 boolean，map 为空时返回默认值
	 */
	public final static boolean getBoolean(Map m, Object key, boolean defaultValue){
		// A value under the key that is not a String throws ClassCastException here. A missing key
		// gives null, and so the default.
		return m != null ? getBoolean((String)m.get(key), defaultValue) : defaultValue;
	}

	/**
	 * 转换 String，首字符为 [t][T][y][Y][1-9] 时为 true，其余为 false
	 *
	 * @param value
	 * @return
	 * @throws Exception 值为空时抛出
	 */
	public final static boolean getBoolean(String value) throws Exception {
		// Null or empty input throws an Exception whose message is the input and whose cause is a
		// NullPointerException. Any other string never throws.
		if (value == null || value.length() < 1)
			throw new Exception(value, new NullPointerException());
		return getBoolean(value, false);
	}

	/**
	 * 值为空时返回默认值，否则首字符为 [t][T][y][Y][1-9] 时为 true，其余为 false
	 */
	public final static boolean getBoolean(String value, boolean defaultValue) {
		if (value == null || value.length() < 1)
			return defaultValue;

		// Only the first character counts. "yes", "true", "7" and "10" are true, while "0", "-1",
		// "no", "false" and " true" with a leading space are false.
		switch (value.charAt(0)) {
			case 't':
			case 'T':
			case 'y':
			case 'Y':
				return true;
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				return true;
		}
		return false;
	}

	/**
	 * 转换 byte，map 为空或转换失败时返回默认值
	 */
	public final static byte getByte(Map m, Object key, byte defaultValue){
		// A non-String value throws ClassCastException instead of falling back to the default.
		return m != null ? getByte((String)m.get(key), defaultValue) : defaultValue;
	}

	/**
	 * 转换 byte，转换失败时返回默认值
	 */
	public final static byte getByte(String value, byte defaultValue){
		// Any failure is swallowed and gives the default, including empty input and out-of-range
		// numbers.
		try {
			return getByte(value);
		} catch (Exception e) {
		}
		return defaultValue;
	}
	

	/**
	 * 转换 byte
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return byte 值
	 * @throws Exception
	 */
	public final static byte getByte(Map m, Object key) throws Exception {
		return getByte((String)(m == null ? null : m.get(key)));
	}

	/**
	 * 转换 byte
	 *
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public final static byte getByte(String value) throws Exception {
		// Empty and null input fail the same way as unparsable text, so callers need catch only
		// Exception.
		if (value == null || value.length() < 1)
			throw new Exception(value, new NullPointerException());
		try {
			// The range is -128 to 127, so "128" fails. Surrounding whitespace such as " 5" also
			// fails.
			return java.lang.Byte.parseByte(value);
		} catch (java.lang.NumberFormatException e) {
			throw new Exception(value, e);
		}
	}

	/**
	 * 转换 short，map 为空或转换失败时返回默认值
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return short 值
	 */
	public final static short getShort(Map m, Object key, short defaultValue){
		return m != null ? getShort((String)m.get(key), defaultValue) : defaultValue;
	}

	/**
	 * 转换 short，转换失败时返回默认值
	 */
	public final static short getShort(String value, short defaultValue){
		try {
			return getShort(value);
		} catch (Exception e) {
		}
		return defaultValue;
	}
	
	/**
	 * 转换 short
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return short 值
	 * @throws Exception
	 */
	public final static short getShort(Map m, Object key) throws Exception {
		return getShort((String)(m == null ? null : m.get(key)));
	}

	/**
	 * 转换 short
	 *
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public final static short getShort(String value) throws Exception {
		if (value == null || value.length() < 1)
			throw new Exception(value, new NullPointerException());
		try {
			// The range is -32768 to 32767. Anything outside it throws instead of wrapping.
			return java.lang.Short.parseShort(value);
		} catch (java.lang.NumberFormatException e) {
			throw new Exception(value, e);
		}
	}

	/**
	 * 转换 int，map 为空或转换失败时返回默认值
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return int 值
	 */
	public final static int getInt(Map m, Object key, int defaultValue){
		return m != null ? getInt((String)m.get(key), defaultValue) : defaultValue;
	}
	
	/**
	 * 转换 int，转换失败时返回默认值
	 */
	public final static int getInt(String value, int defaultValue){
		try {
			return getInt(value);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	

	/**
	 * 转换 int
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return int 值
	 * @throws Exception
	 */
	public final static int getInt(Map m, Object key) throws Exception {
		return getInt((String)(m == null ? null : m.get(key)));
	}
	
	/**
	 * 转换 int
	 *
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public final static int getInt(String value) throws Exception {
		if (value == null || value.length() < 1)
			throw new Exception(value, new NullPointerException());
		try {
			// Overflow does not wrap: "2147483648" throws instead of returning a negative value.
			return java.lang.Integer.parseInt(value);
		} catch (java.lang.NumberFormatException e) {
			throw new Exception(value, e);
		}
	}

	/**
	 * 转换 long，map 为空或转换失败时返回默认值
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return long 值
	 */
	public final static long getLong(Map m, Object key, long defaultValue){
		return m != null ? getLong((String)m.get(key), defaultValue) : defaultValue;
	}
	
	/**
	 * 转换 long，转换失败时返回默认值
	 */
	public final static long getLong(String value, long defaultValue){
		try {
			return getLong(value);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * 转换 long
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return long 值
	 * @throws Exception
	 */
	public final static long getLong(Map m, Object key) throws Exception {
		return getLong((String)(m == null ? null : m.get(key)));
	}
	
	/**
	 * 转换 long
	 *
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public final static long getLong(String value) throws Exception {
		if (value == null || value.length() < 1)
			throw new Exception(value, new NullPointerException());
		try {
			// No "L" suffix is allowed, so "12L" throws.
			return java.lang.Long.parseLong(value);
		} catch (java.lang.NumberFormatException e) {
			throw new Exception(value, e);
		}
	}

	/**
	 * 转换 float，map 为空或转换失败时返回默认值
	 */
	public final static float getFloat(Map m, Object key, float defaultValue){
		return m != null ? getFloat((String)m.get(key), defaultValue) : defaultValue;
	}
	
	/**
	 * 转换 float，转换失败时返回默认值
	 */
	public final static float getFloat(String value, float defaultValue){
		try {
			return getFloat(value);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * 转换 float
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return float 值
	 * @throws Exception
	 */
	public final static float getFloat(Map m, Object key) throws Exception {
		return getFloat((String)(m == null ? null : m.get(key)));
	}
	

	/**
	 * 转换 float
	 *
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public final static float getFloat(String value) throws Exception {
		if (value == null || value.length() < 1)
			throw new Exception(value, new NullPointerException());
		try {
			// Unlike the integer parsers, this trims surrounding whitespace and accepts "NaN",
			// "Infinity" and suffixes such as "1.5f". So " 2 " parses to 2.0.
			return java.lang.Float.parseFloat(value);
		} catch (java.lang.NumberFormatException e) {
			throw new Exception(value, e);
		}
	}

	
	/**
	 * 转换 double，map 为空或转换失败时返回默认值
	 */
	public final static double getDouble(Map m, Object key, double defaultValue){
		return (m != null) ? getDouble((String)m.get(key), defaultValue) : defaultValue;
	}
	
	/**
	 * 转换 double，转换失败时返回默认值
	 */
	public final static double getDouble(String value, double defaultValue){
		try {
			return getDouble(value);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	
	/**
	 * 转换 double
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return double 值
	 * @throws Exception
	 */
	public final static double getDouble(Map m, Object key) throws Exception {
		return getDouble((String)(m == null ? null : m.get(key)));
	}
	
	/**
	 * 转换 double
	 *
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public final static double getDouble(String value) throws Exception {
		if (value == null || value.length() < 1)
			throw new Exception(value, new NullPointerException());
		try {
			// Same leniency as getFloat: whitespace is trimmed, and "NaN" or "1d" parse.
			return java.lang.Double.parseDouble(value);
		} catch (java.lang.NumberFormatException e) {
			throw new Exception(value, e);
		}
	}

	/**
	 * 转换 java.sql.Date，map 为空或转换失败时返回默认值
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return Date 对象
	 */
	public final static Date getDate(Map m, Object key, Date defaultValue) {
		return m != null ? getDate((String)m.get(key), defaultValue) : defaultValue;
	}
	
	/**
	 * 转换 java.sql.Date，转换失败时返回默认值
	 */
	public final static Date getDate(String value, Date defaultValue){
		try {
			return getDate(value);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * 转换 java.sql.Date
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return Date 对象
	 * @throws Exception
	 */
	public final static Date getDate(Map m, Object key) throws Exception {
		return getDate((String)(m == null ? null : m.get(key)));
	}
	

	
	/**
	 * 转换 java.sql.Date，日期分隔符可以是 "/" 或 "-"
	 *
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public final static Date getDate(String value) throws Exception {
		if (value == null || value.length() < 1)
			throw new Exception(value, new NullPointerException());
		// Every '/' becomes '-', so yyyy/M/d is accepted. Date.valueOf still needs year-month-day
		// order, so d/M/yyyy fails.
		String v = value.indexOf('/') == -1 ? value : value.replace('/', '-');
		try {
			return Date.valueOf(v);
		} catch (java.lang.IllegalArgumentException e) {
			// The message keeps the text as passed in, before '/' was replaced.
			throw new Exception(value, e);
		}
	}

	/**
	 * 转换 java.sql.Time，map 为空或转换失败时返回默认值
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return Time 对象
	 */
	public final static Time getTime(Map m, Object key, Time defaultValue) {
		return m != null ? getTime((String)m.get(key), defaultValue) : defaultValue;
	}
	

	/**
	 * 转换 java.sql.Time，转换失败时返回默认值
	 */
	public final static Time getTime(String value, Time defaultValue){
		try {
			return getTime(value);
		} catch (Exception e) {
		}
		return defaultValue;
	}
	
	/**
	 * 转换 java.sql.Time
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return Time 对象
	 * @throws Exception
	 */
	public final static Time getTime(Map m, Object key) throws Exception {
		return getTime((String)(m == null ? null : m.get(key)));
	}

	/**
	 * 转换 java.sql.Time
	 *
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public final static Time getTime(String value) throws Exception {
		if (value == null || value.length() < 1)
			throw new Exception(value, new NullPointerException());
		try {
			// Needs hh:mm:ss, so "hh:mm" alone fails. '/' is not rewritten here.
			return Time.valueOf(value);
		} catch (java.lang.IllegalArgumentException e) {
			throw new Exception(value, e);
		}
	}

	/**
	 * 转换 java.sql.Timestamp，map 为空或转换失败时返回默认值
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return Timestamp 对象
	 */
	public final static Timestamp getTimestamp(Map m, Object key, Timestamp defaultValue) {
		return m != null ? getTimestamp((String)m.get(key), defaultValue) : defaultValue;

	}

	/**
	 * 转换 java.sql.Timestamp，转换失败时返回默认值
	 */
	public final static Timestamp getTimestamp(String value, Timestamp defaultValue){
		try {
			return getTimestamp(value);
		} catch (Exception e) {
		}
		return defaultValue;
	}
	
	/**
	 * 转换 java.sql.Timestamp
	 *
	 * @param m, 源map
	 * @param key,源map的key
	 * @return Timestamp 对象
	 * @throws Exception
	 */
	public final static Timestamp getTimestamp(Map m, Object key) throws Exception {
		return getTimestamp((String)(m == null ? null : m.get(key)));
	}



	/**
	 * 转换 java.sql.Timestamp，日期分隔符可以是 "/" 或 "-"
	 *
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public final static Timestamp getTimestamp(String value) throws Exception {
		if (value == null || value.length() < 1)
			throw new Exception(value, new NullPointerException());
		// '/' is replaced everywhere in the string. Timestamp.valueOf then needs both a date and
		// an hh:mm:ss time, with optional fractional seconds, so a date alone fails.
		String v = value.indexOf('/') == -1 ? value : value.replace('/', '-');
		try {
			return Timestamp.valueOf(v);
		} catch (java.lang.IllegalArgumentException e) {
			throw new Exception(value, e);
		}
	}

	/**
	 * o 为空时返回默认值
	 */
	public final static <T> T noNull(T o, T default_value) {
		return (o == null ? default_value : o);
	}

	/**
	 * 依次返回 o、o1 中第一个非空值，都为空时返回默认值
	 */
	public final static <T> T noNull(T o, T o1, T default_value) {
		// o wins over o1 even when both are non-null.
		return (o == null ? (o1 == null ? default_value : o1) : o);
	}


	/**
	 * map 为空或 key 对应值为空时返回默认值
	 *
	 * @param m
	 * @param key
	 * @param default_value
	 * @return
	 */
	public static <K, V> V noNull(Map<K, V> m, K key, V default_value) {
		V result = null;
		if(m != null){
			// A key mapped to null is treated like a missing key and gives the default.
			result = (V)m.get(key);
			if(result == null) {
				result = default_value;
			}
		} else {
			result = default_value;
		}
		return result;
	}


	/**
	 * 返回第一个非空参数，都为空时返回 null
	 */
	public final static <T> T pick(T... o) {
		// A null array, as in pick((Object[]) null), or no arguments at all gives null instead of
		// throwing.
		if (o != null) {
			for (int i = 0; i < o.length; i++) {
				if (o[i] != null)
					return o[i];
			}
		}
		return null;
	}
}
