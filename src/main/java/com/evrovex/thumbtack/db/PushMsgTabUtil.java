/*
 * Static helpers that query, mark and delete rows of the push message table. Each call gets the
 * writable database through SQLiteUtils and builds SQL by joining the table name with column
 * filters. Writes go through exeSqlStatement, which turns an SQLException into a false return.
 * Reads run a raw query and hand the cursor to parseData, which builds PushMsgBean objects and
 * closes it. Filters on the current account read it from LekuAccountManager at call time, while
 * some queries take accountId as a parameter.
 */
package com.evrovex.thumbtack.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evrovex.thumbtack.TTApplication;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.utils.LekuAccountManager;

import java.util.ArrayList;
import java.util.List;

public class PushMsgTabUtil {

	/**
	 * The writable database is fetched again on every call from the helper held by the SQLiteUtils
	 * instance, and it is not cached here.
	 */
	public static SQLiteDatabase getDataBase() {
		return SQLiteUtils
				.getInstance(TTApplication.getApplicationInstance()).getmDataBase()
				.getWritableDatabase();
	}

	/**
	 * Returns true unless execSQL throws an SQLException, which is printed and swallowed. Other
	 * exception types reach the caller.
	 */
	public static boolean exeSqlStatement(String sql) {

		boolean isSuc = true;
		try {
			SQLiteDatabase sldb = getDataBase();
			sldb.execSQL(sql);
		} catch (SQLException e) {
			isSuc = false;
			System.out.println("SQL-Ex>>> " + e.getMessage());
			e.printStackTrace();
		}
		return isSuc;
	}

	public static String getPushTabName() {
		return LekuDataBase.PUSH_MSG_TAB;
	}

	/**
	 * Sets flag to 1 for the row whose _id equals the bean's id, which removes it from the flag=0
	 * queries below.
	 */
	public static boolean updateReadFlag(PushMsgBean msg) {
		String sql = "UPDATE " + getPushTabName() + " SET flag=1 WHERE _id=" + msg.getId();
		return exeSqlStatement(sql);
	}

	public static boolean deletePushMsg(PushMsgBean msg) {
		String sql = "DELETE FROM " + getPushTabName() + " WHERE _id=" + msg.getId();
		return exeSqlStatement(sql);
	}

	// 依据 type和资源id 删除
	public static boolean deletePushMsg(int data_type, long data_keyId) {
		// This overload matches the data_requirementIds column, unlike the String overload, which
		// matches data_requirementId. Both delete only rows of the current account.
		String sql = "DELETE FROM " + getPushTabName() + " WHERE data_type =" + data_type
				+ " and data_requirementIds=" + data_keyId + " and accountId="
				+ LekuAccountManager.getInstace().getAccountId();
		return exeSqlStatement(sql);
	}
	
	// 依据 type和资源id 删除
		public static boolean deletePushMsg(int data_type, String data_keyId) {
			// The resource id fills the ? placeholder as a bind argument, so it is matched as a
			// value and not spliced into the SQL text.
			String sql = "DELETE FROM " + getPushTabName() + " WHERE data_type =" + data_type
					+ " and data_requirementId=? and accountId="
					+ LekuAccountManager.getInstace().getAccountId();
			return exeSqlStatement(sql, new Object[] { data_keyId });
		}

	/**
	 * Handles errors the same way as the one-argument version, and the bindArgs fill the ?
	 * placeholders in order.
	 */
	private static boolean exeSqlStatement(String sql, Object[] bindArgs) {

		boolean isSuc = true;
		try {
			SQLiteDatabase sldb = getDataBase();
			sldb.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			isSuc = false;
			System.out.println("SQL-Ex>>> " + e.getMessage());
			e.printStackTrace();
		}
		return isSuc;
	}

	/** 获取所有未读与已读消息； **/
	public static List<PushMsgBean> getPushMsg(int data_type, long accountId) {
		// Unlike the flag queries, this takes the account from the caller instead of from
		// LekuAccountManager.
		String sql = "select * from " + getPushTabName() + " where data_type=" + data_type + " and accountId="
				+ accountId;
		Cursor cursor = getDataBase().rawQuery(sql, null);
		return parseData(cursor);
	}

	public static List<PushMsgBean> getPushMsgIds(int data_type, long requirementId, long accountId) {
		// Filters on data_requirementIds, while getPushMsgId below filters on data_requirementId.
		// Each returns only rows stored under its own column.
		String sql = "select * from " + getPushTabName() + " where data_type=" + data_type
				+ " and data_requirementIds=" + requirementId + " and accountId=" + accountId;
		Cursor cursor = getDataBase().rawQuery(sql, null);
		return parseData(cursor);
	}
	
	public static List<PushMsgBean> getPushMsgId(int data_type, long requirementId, long accountId) {
		String sql = "select * from " + getPushTabName() + " where data_type=" + data_type
				+ " and data_requirementId=" + requirementId + " and accountId=" + accountId;
		Cursor cursor = getDataBase().rawQuery(sql, null);
		return parseData(cursor);
	}
	/**
	 * 只获取未读消息
	 */
	public static List<PushMsgBean> getPushOnlyMsg(int data_type, long requirementId) {

		// The where clause starts with a space so that it can be appended straight after the table
		// name.
		String sqlSelect = " where data_type = " + data_type + " and data_requirementId = " + requirementId
				+ " and flag=0 and accountId=" + LekuAccountManager.getInstace().getAccountId();
		String sql = "select * from " + getPushTabName() + sqlSelect;

		Cursor cursor = getDataBase().rawQuery(sql, null);
		return parseData(cursor);
	}

	public static boolean updateMsg(int data_type, long requirementId) {
		// Marks every matching row of the current account read in one statement, e.g. all rows
		// with data_type 2 and data_requirementId 15 get flag=1.
		String sql = "UPDATE " + getPushTabName() + " SET flag=1 WHERE data_type=" + data_type
				+ " and data_requirementId =" + requirementId + " and accountId="
				+ LekuAccountManager.getInstace().getAccountId();
		return exeSqlStatement(sql);
	}

	public static List<PushMsgBean> getUnreadPushMsg(int data_type) {
		String sql = "select * from " + getPushTabName() + " where data_type=" + data_type
				+ " and flag=0 and accountId=" + LekuAccountManager.getInstace().getAccountId();
		Cursor cursor = getDataBase().rawQuery(sql, null);
		return parseData(cursor);
	}
	
	/**
	 * where is appended directly after the table name, so it must start with a space, e.g. " where
	 * flag=0". An empty string returns every row.
	 */
	public static List<PushMsgBean> getPushMsg(String where){
		String sql = "select * from " + getPushTabName() + where;
		Cursor cursor = getDataBase().rawQuery(sql, null);
		return parseData(cursor);
	}

	/*** 获取所有推送消息 ***/
	public static List<PushMsgBean> getAllPushMsg() {
		// There is no account filter, so rows of every account come back.
		String sql = "select * from " + getPushTabName();
		Cursor cursor = getDataBase().rawQuery(sql, null);
		return parseData(cursor);
	}

	/**
	 * Always returns a list, which is empty when the cursor is null or has no rows. A non-null
	 * cursor is closed once it has been read.
	 */
	private static List<PushMsgBean> parseData(Cursor cursor) {
		List<PushMsgBean> beans = new ArrayList<PushMsgBean>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				int _idIdx = cursor.getColumnIndex("_id");
				int data_typeIdx = cursor.getColumnIndex("data_type");
				int jsonIdx = cursor.getColumnIndex("json");
				int flagIdx = cursor.getColumnIndex("flag");
				int titleIdx = cursor.getColumnIndex("title");
				int contentIdx = cursor.getColumnIndex("content");
				int datetimeIdx = cursor.getColumnIndex("datetime");

				// The first row is read after moveToFirst, and the loop below reads each following
				// row, looking up the column indices again for every row.
				PushMsgBean firstBean = new PushMsgBean();
				firstBean.setId(cursor.getInt(_idIdx));
				firstBean.setData_type(cursor.getInt(data_typeIdx));
				firstBean.setJson(cursor.getString(jsonIdx));
				firstBean.setFlag(cursor.getInt(flagIdx));
				firstBean.setTitle(cursor.getString(titleIdx));
				firstBean.setContent(cursor.getString(contentIdx));
				// Only _id, data_type, json, flag, title, content and datetime are copied, so
				// accountId and any other columns are not set on the bean.
				firstBean.setDatetime(cursor.getLong(datetimeIdx));

				beans.add(firstBean);
				while (cursor.moveToNext()) {
					int _idIdx1 = cursor.getColumnIndex("_id");
					int data_typeIdx1 = cursor.getColumnIndex("data_type");
					int jsonIdx1 = cursor.getColumnIndex("json");
					int flagIdx1 = cursor.getColumnIndex("flag");
					int titleIdx1 = cursor.getColumnIndex("title");
					int contentIdx1 = cursor.getColumnIndex("content");
					int datetimeIdx1 = cursor.getColumnIndex("datetime");

					PushMsgBean bean = new PushMsgBean();
					bean.setId(cursor.getInt(_idIdx1));
					bean.setData_type(cursor.getInt(data_typeIdx1));
					bean.setJson(cursor.getString(jsonIdx1));
					bean.setFlag(cursor.getInt(flagIdx1));
					bean.setTitle(cursor.getString(titleIdx1));
					bean.setContent(cursor.getString(contentIdx1));
					bean.setDatetime(cursor.getLong(datetimeIdx1));

					beans.add(bean);
				}
			}
			cursor.close();
		}
		return beans;
	}
}
