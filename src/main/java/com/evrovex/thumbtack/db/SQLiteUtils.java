/*
 * Maps beans to rows by reflection: each non-static field declared directly on the class becomes a
 * column of the same name and is read back the same way. Writes go through toValues and reads
 * through readColumn, which mirror each other type by type, so a field written as a BLOB of JSON
 * is decoded with the same generic type. One instance, made on the first getInstance call, owns
 * the LekuDataBase helper that every call shares.
 */
package com.evrovex.thumbtack.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes beans in the tables of LekuDataBase. A table's columns carry the names of the
 * bean's declared fields (see LekuDataBase): String→TEXT, int/boolean→INTEGER, long→LONG, any other
 * type→BLOB, which here holds the value as Gson JSON (UTF-8).
 */
public class SQLiteUtils {

	/**
	 * Created lazily under the class lock in getInstance and never reset.
	 */
	private static SQLiteUtils instance;

	private LekuDataBase mDataBase;

	private Gson gson = new Gson();

	private SQLiteUtils(Context context) {
		mDataBase = new LekuDataBase(context, LekuDataBase.DBNAME, null, 1);
	}

	public static synchronized SQLiteUtils getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton does not hold on to whichever
			// activity asked first.
			instance = new SQLiteUtils(context.getApplicationContext());
		}
		return instance;
	}

	public LekuDataBase getmDataBase() {
		return mDataBase;
	}

	/**
	 * 查询表中的数据，每行生成一个 cls 的对象（按字段名取列）
	 * @param table 表名，为 null 时取类名
	 * @return 从不为 null
	 */
	public List<Object> query(String table, Class<?> cls, String selection, String[] selectionArgs, String orderBy) {
		if (TextUtils.isEmpty(table)) {
			table = cls.getSimpleName();
		}
		List<Object> result = new ArrayList<Object>();
		SQLiteDatabase db = mDataBase.getReadableDatabase();
		Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				// Needs a no-argument constructor the code can reach; otherwise the checked
				// exception is rethrown as a RuntimeException.
				Object obj = cls.newInstance();
				for (Field f : cls.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					int idx = cursor.getColumnIndex(f.getName());
					// A missing column or a NULL value leaves the field at its constructor
					// default, e.g. 0 for an int or null for a String.
					if (idx < 0 || cursor.isNull(idx)) {
						continue;
					}
					f.setAccessible(true);
					f.set(obj, readColumn(cursor, idx, f));
				}
				result.add(obj);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * 插入一个对象（一行），已存在相同主键的行被替换
	 * @param table 表名，为 null 时取类名
	 * @param accountId 不为 null 时写入 accountId 列
	 */
	public long insertOnlyClassData(Object obj, String table, String accountId) {
		if (TextUtils.isEmpty(table)) {
			table = obj.getClass().getSimpleName();
		}
		ContentValues values = toValues(obj);
		if (accountId != null) {
			values.put("accountId", accountId);
		}
		// Returns the new row id, or -1 if the insert fails, e.g. when the table has no accountId
		// column.
		return mDataBase.getWritableDatabase().insertWithOnConflict(table, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 插入一组对象，已存在相同主键的行被替换
	 * @param table 表名，为 null 时取元素的类名
	 * @param accountId 不为 null 时写入 accountId 列
	 */
	public void insertData(List<?> list, String table, String accountId) {
		// Returns before get(0), which would throw on an empty list.
		if (list.isEmpty()) {
			return;
		}
		if (TextUtils.isEmpty(table)) {
			table = list.get(0).getClass().getSimpleName();
		}
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		// One transaction for the batch: if toValues throws part way, endTransaction runs without
		// setTransactionSuccessful and no row of the batch is kept.
		db.beginTransaction();
		try {
			for (Object obj : list) {
				ContentValues values = toValues(obj);
				if (accountId != null) {
					values.put("accountId", accountId);
				}
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除表中的行（不删除表）
	 * @param where 条件，为空时删除所有行
	 */
	public int deleteTable(String table, String where) {
		return mDataBase.getWritableDatabase().delete(table, TextUtils.isEmpty(where) ? null : where, null);
	}

	/**
	 * One value per non-static declared field, under the field's name.
	 */
	private ContentValues toValues(Object obj) {
		ContentValues values = new ContentValues();
		for (Field f : obj.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			f.setAccessible(true);
			Object value;
			try {
				value = f.get(obj);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			String name = f.getName();
			Class<?> type = f.getType();
			// A null field is written as SQL NULL, which query then skips.
			if (value == null) {
				values.putNull(name);
			} else if (type == String.class) {
				values.put(name, (String) value);
			} else if (type == int.class) {
				values.put(name, (Integer) value);
			} else if (type == long.class) {
				values.put(name, (Long) value);
			} else if (type == boolean.class) {
				// Stored as 1 or 0; readColumn turns any nonzero value back into true.
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else {
				try {
					// Any other type, e.g. a double 12.5, becomes the UTF-8 bytes of the JSON text
					// 12.5; the generic type keeps a List's element type for reading back.
					values.put(name, gson.toJson(value, f.getGenericType()).getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return values;
	}

	private Object readColumn(Cursor cursor, int idx, Field f) {
		Class<?> type = f.getType();
		if (type == String.class) {
			return cursor.getString(idx);
		} else if (type == int.class) {
			return cursor.getInt(idx);
		} else if (type == long.class) {
			return cursor.getLong(idx);
		} else if (type == boolean.class) {
			return cursor.getInt(idx) != 0;
		}
		try {
			// Undoes the BLOB encoding of toValues, using the field's generic type so a list is
			// rebuilt with its element class.
			return gson.fromJson(new String(cursor.getBlob(idx), "UTF-8"), f.getGenericType());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
