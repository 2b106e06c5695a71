/*
 * Stand-in for the GalHttpRequest library (the app's vendored copy is not available):
 * the SQLite table that keeps cached request responses.
 */
package com.galhttprequest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 请求缓存: one row a request (url + parameters), holding the response text.
 */
public class GalDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "galhttprequest.db";
	private static final String TABLE = "http_cache";

	public GalDBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (cache_key TEXT PRIMARY KEY, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The cached response for the key, or null. */
	String getContent(String key) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "content" },
				"cache_key = ?", new String[] { key }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	void putContent(String key, String content) {
		ContentValues values = new ContentValues();
		values.put("cache_key", key);
		values.put("content", content);
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 清除缓存 */
	public void clear() {
		getWritableDatabase().delete(TABLE, null, null);
		close();
	}
}
