/*
 * Stores notifications in the t_notification SQLite table and reads them back as org.json objects.
 * Every method opens a database from the shared DatabaseHelper, runs its statement, and closes the
 * handle before returning, so the calls don't depend on each other's order. New rows start with
 * status 0, and updateStatusById moves one row to 1, which getNotificationByStatus can then count.
 */
package com.evlafen.movie.dao.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlafen.movie.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationDao {

	/**
	 * Static, so each new instance replaces the helper used by all instances of the class.
	 */
	private static DatabaseHelper databaseHelper;
	
	private SQLiteDatabase database;

	public NotificationDao(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	public int saveNotification(String title,String time,String message) throws Exception {
		String sql = "insert into t_notification (title,time,message,status) values(?,?,?,?)";
		// This runs right after the insert on the same connection, so it yields the rowid just
		// assigned. That value is returned as the new id, or 0 if the query gives no row.
		String autoSql = "select last_insert_rowid() from t_notification";
		Object[] params = { title, time, message,0};
		database = databaseHelper.getWritableDatabase();
		database.execSQL(sql, params);
		Cursor cursor = database.rawQuery(autoSql, null);
		int strid = 0;
		if (cursor.moveToFirst()) {
			strid = cursor.getInt(0);
		}

		if (null != database && database.isOpen()) {
			database.close();
		}
		if (null != database && database.isOpen()) {
			database.close();
		}
		return strid;
	}

	public JSONArray getAllNotifications() throws Exception {
		String sql = "select innerId,title,time,message,uri,status from t_notification";
		database = databaseHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql, null);
		JSONArray array = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject obj = new JSONObject();
			obj.put("innerId", cursor.getInt(0));
			obj.put("title", cursor.getString(1));
			obj.put("time", cursor.getString(2));
			obj.put("message", cursor.getString(3));
			// Column 4, uri, is selected but not copied into the object.
			obj.put("status", cursor.getInt(5));
			array.put(obj);
		}
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
		if (null != database && database.isOpen()) {
			database.close();
		}
		return array;
	}

	public void updateStatusById(int innerId){
		database = databaseHelper.getWritableDatabase();
		String sql = "update t_notification set status = ? where innerId = ?";
		// Always writes 1, whatever the row's current status.
		Object[] params = {1,innerId};
		database.execSQL(sql, params);
		if (null != database && database.isOpen()) {
			database.close();
		}
	}

	public int getNotificationByStatus(int status) throws Exception{
		database = databaseHelper.getReadableDatabase();
		String sql = "select status from t_notification where status=?";
		String[] params = { status+"" };
		Cursor cursor = database.rawQuery(sql, params);
		JSONArray array = new JSONArray();
		while (cursor.moveToNext()) {
			array.put(new JSONObject().put("status", cursor.getInt(0)));
		}
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
		if (null != database && database.isOpen()) {
			database.close();
		}

		// Only the row count is used: three rows with the given status give 3, and none give 0.
		return array.length();
	}
	
	public void deleteByInnerId(int innerId) throws Exception {
		database = databaseHelper.getWritableDatabase();
		String sql = "delete from t_notification where innerId=?";
		Object[] params = { innerId };
		database.execSQL(sql, params);
		if (null != database && database.isOpen()) {
			database.close();
		}
	}
	
	public void deleteAll() {
		String sql = "delete from t_notification";
		database = databaseHelper.getWritableDatabase();
		database.execSQL(sql);
		if (null != database && database.isOpen()) {
			database.close();
		}
	}
}
