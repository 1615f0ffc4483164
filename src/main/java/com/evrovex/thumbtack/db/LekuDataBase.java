/*
 * Creates the app's SQLite schema and builds CREATE TABLE statements from bean classes by
 * reflection. onCreate passes bean classes to the builder methods. Those builders share one
 * soft-referenced StringBuffer, add leading key columns chosen by their parameters, and map each
 * declared field to a column by its Java type. tabIsExist checks sqlite_master for a table name.
 * PushMsgTabUtil reads and writes the push_tab table whose name is declared here.
 */
package com.evrovex.thumbtack.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evrovex.thumbtack.bean.BaseUser;
import com.evrovex.thumbtack.bean.CollectionBean;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.bean.ServerBean;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;

public class LekuDataBase extends SQLiteOpenHelper {

	public static final String DBNAME = "leku.db";

	public LekuDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * These table names are shared with callers, and PushMsgTabUtil reads PUSH_MSG_TAB to name its
	 * table in every statement.
	 */
	public static final String ACCOUNT_TAB = "account";
	public static final String PUSH_MSG_TAB = "push_tab";
	public static final String COLLECTION_TAB = "collection_tab";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The account table is keyed by ServerBean's thumbtackId as a TEXT primary key, and false
		// leaves out the accountId column. The BaseUser table gets a null name, so it is named
		// after the class's simple name.
		db.execSQL(getCreateTable(ServerBean.class, ACCOUNT_TAB, "thumbtackId", false));
		db.execSQL(getCreateTable(BaseUser.class, null, "userId", false));

		// Key type 3 puts an autoincrement _id and an accountId column ahead of the bean's fields,
		// and PushMsgTabUtil filters rows on both.
		db.execSQL(getCreateTablSql(PushMsgBean.class, PUSH_MSG_TAB, 3));
		// 我的收藏, keyed by account as push_tab is.
		db.execSQL(getCreateTablSql(CollectionBean.class, COLLECTION_TAB, 3));

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns true when sqlite_master lists a table with the trimmed name, and returns false at
	 * once for null. Any exception is swallowed, which leaves the result false unless the count
	 * had already been read.
	 */
	public boolean tabIsExist(String tabName, SQLiteDatabase db) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
			Cursor cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * This one reusable builder serves every create-statement method. Under memory pressure the
	 * runtime may reclaim it, and getStrBuf then makes and caches a new one.
	 */
	private static SoftReference<StringBuffer> strBufCache;

	private static StringBuffer getStrBuf() {
		StringBuffer result = null;
		if (strBufCache != null)
			result = strBufCache.get();
		if (result == null) {
			result = new StringBuffer();
			strBufCache = new SoftReference<StringBuffer>(result);
		}
		return result;
	}

	public String getCreateRecommendsSql(Class<?> className, String tableName) {

		// Each builder clears the shared buffer first and copies it out with toString at the end.
		// A returned string therefore stays valid after the next call reuses the buffer.
		StringBuffer sb = getStrBuf();
		sb.setLength(0);

		sb.append("create table "
				+ (TextUtils.isEmpty(tableName) ? className.getSimpleName() : tableName)
				+ "(Id INTEGER PRIMARY KEY AUTOINCREMENT, articleId TEXT ,accountId TEXT ,");
		// articleId and Id are skipped because the header already declares them. Other fields map
		// String to TEXT, int and boolean to INTEGER, long to LONG, and anything else to BLOB.
		Field[] field = className.getDeclaredFields();
		for (Field f : field) {
			if ("java.lang.String".contains(f.getType().getName())) {
				if (!f.getName().equals("articleId")) {
					sb.append(f.getName() + " TEXT,");
				}
			} else if ("int".contains(f.getType().getName()) || "boolean".contains(f.getType().getName())) {
				if (!f.getName().equals("Id")) {
					sb.append(f.getName() + " INTEGER,");
				}
			} else if ("long".contains(f.getType().getName())) {
				sb.append(f.getName() + " LONG,");
			} else {
				sb.append(f.getName() + " BLOB,");
			}
		}
		// Drops the comma left by the last column, so "...name TEXT," becomes "...name TEXT"
		// before ");" closes the statement.
		sb.setLength(sb.length() - 1);
		sb.append(");");
		return sb.toString();
	}

	/**
	 * The key column becomes a TEXT primary key, optionally followed by accountId. The field named
	 * key is skipped in the loop so that it is not declared twice.
	 */
	public String getCreateTable(Class<?> className, String tableName, String key, boolean isAccountId) {
		StringBuffer sb = getStrBuf();
		sb.setLength(0);

		if (TextUtils.isEmpty(tableName)) {
			tableName = className.getSimpleName();
		}
		if (isAccountId) {
			sb.append("create table " + tableName + "(" + key + " TEXT PRIMARY KEY,accountId TEXT ,");
		} else {
			sb.append("create table " + tableName + "(" + key + " TEXT PRIMARY KEY,");
		}

		Field[] field = className.getDeclaredFields();
		for (Field f : field) {
			if (f.getName().equals(key)) {
				continue;
			}
			if ("java.lang.String".contains(f.getType().getName())) {
				sb.append(f.getName() + " TEXT,");
			} else if ("int".contains(f.getType().getName()) || "boolean".contains(f.getType().getName())) {
				sb.append(f.getName() + " INTEGER,");
			} else if ("long".contains(f.getType().getName())) {
				sb.append(f.getName() + " LONG,");
			} else {
				sb.append(f.getName() + " BLOB,");
			}
		}
		sb.setLength(sb.length() - 1);
		sb.append(");");
		return sb.toString();
	}

	/**
	 * Works like getCreateTable, except that the key column is declared LONG PRIMARY KEY.
	 */
	public String getCreatLongKeyTable(Class<?> className, String tableName, String key, boolean isAccountId) {
		StringBuffer sb = getStrBuf();
		sb.setLength(0);

		if (TextUtils.isEmpty(tableName)) {
			tableName = className.getSimpleName();
		}
		if (isAccountId) {
			sb.append("create table " + tableName + "(" + key + " LONG PRIMARY KEY,accountId TEXT ,");
		} else {
			sb.append("create table " + tableName + "(" + key + " LONG PRIMARY KEY,");
		}
		Field[] field = className.getDeclaredFields();
		for (Field f : field) {
			if (f.getName().equals(key)) {
				continue;
			}
			if ("java.lang.String".contains(f.getType().getName())) {
				sb.append(f.getName() + " TEXT,");
			} else if ("int".contains(f.getType().getName()) || "boolean".contains(f.getType().getName())) {
				sb.append(f.getName() + " INTEGER,");
			} else if ("long".contains(f.getType().getName())) {
				sb.append(f.getName() + " LONG,");
			} else {
				sb.append(f.getName() + " BLOB,");
			}
		}
		sb.setLength(sb.length() - 1);
		sb.append(");");
		return sb.toString();
	}

	/**
	 * keyType 1 adds only accountId, 2 adds an autoincrement _id, and 3 adds both. Any other value
	 * adds no leading column, so the table holds only the bean's fields.
	 */
	public String getCreateTablSql(Class<?> className, String tableName, int keyType) {

		StringBuffer sb = getStrBuf();
		sb.setLength(0);

		sb.append("create table " + (TextUtils.isEmpty(tableName) ? className.getSimpleName() : tableName) + "(");
		if (keyType == 1) {
			sb.append("accountId TEXT ,");
		} else if (keyType == 2) {
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		} else if (keyType == 3) {
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, accountId TEXT,");
		}
		// Every declared field becomes a column here, e.g. a String field title gives "title
		// TEXT," and a long field datetime gives "datetime LONG,".
		Field[] field = className.getDeclaredFields();
		for (Field f : field) {
			if ("java.lang.String".contains(f.getType().getName())) {
				sb.append(f.getName() + " TEXT,");
			} else if ("int".contains(f.getType().getName()) || "boolean".contains(f.getType().getName())) {
				sb.append(f.getName() + " INTEGER,");
			} else if ("long".contains(f.getType().getName())) {
				sb.append(f.getName() + " LONG,");
			} else {
				sb.append(f.getName() + " BLOB,");
			}
		}

		sb.setLength(sb.length() - 1);
		sb.append(");");

		return sb.toString();
	}
}
