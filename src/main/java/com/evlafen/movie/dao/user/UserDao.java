/*
 * Remembers login names and their passwords in the t_user_login table. saveUserLogin writes one
 * row per name by updating when the name exists and inserting otherwise, and the read methods
 * return name and pwd pairs as JSON arrays. Each call opens and closes its own handle from a
 * helper shared by all instances.
 */
package com.evlafen.movie.dao.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlafen.movie.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDao {

	/**
	 * Static, so each new UserDao replaces the helper for every instance.
	 */
	private static DatabaseHelper databaseHelper;
	
	private SQLiteDatabase database;

	public UserDao(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * 保存用户登录
	 * 
	 * @param userName
	 * @param pwd
	 * @throws Exception
	 */
	public void saveUserLogin(String userName, String pwd) throws Exception {
		database = databaseHelper.getWritableDatabase();
		String sql1 = "select userName from t_user_login where userName = ?";
		// The lookup and the write below run on the same open handle, before either is closed.
		Cursor cursor = database.rawQuery(sql1, new String[] { userName });
		// A found row gets only its pwd replaced, so saving "a" twice leaves one row holding the
		// second password.
		if (cursor.moveToNext()) {
			String sql = "update t_user_login set pwd = ? where userName = ?";
			Object[] _params = { pwd, userName };
			database.execSQL(sql, _params);
		} else {
			String sql = "insert into t_user_login (userName,pwd) values (?,?)";
			Object[] _params = { userName, pwd };
			database.execSQL(sql, _params);
		}
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
		if (null != database && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * 通过用户名获取用户
	 * 
	 * @return
	 */
	public JSONArray getUserByName(String userName) throws Exception {
		database = databaseHelper.getReadableDatabase();
		String sql = "select userName,pwd from t_user_login where userName=?";
		String[] params = { userName };
		Cursor cursor = database.rawQuery(sql, params);
		JSONArray arr = new JSONArray();
		// Returns an empty array when no row matches, and one object per row otherwise.
		while (cursor.moveToNext()) {
			JSONObject obj = new JSONObject();
			obj.put("userName", cursor.getString(0));
			obj.put("pwd", cursor.getString(1));
			arr.put(obj);
		}
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
		if (null != database && database.isOpen()) {
			database.close();
		}

		return arr;
	}

	/**
	 * 获取所有用户
	 * 
	 * @return
	 */
	public JSONArray getAllUser() throws Exception {
		database = databaseHelper.getReadableDatabase();
		// Descending innerId puts rows with a higher innerId first.
		String sql = "select userName,pwd from t_user_login order by innerId desc";
		Cursor cursor = database.rawQuery(sql, null);
		JSONArray arr = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject obj = new JSONObject();
			obj.put("userName", cursor.getString(0));
			obj.put("pwd", cursor.getString(1));
			arr.put(obj);
		}

		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
		if (null != database && database.isOpen()) {
			database.close();
		}

		return arr;
	}

	/**
	 * 通过用户名称，删除用户登录
	 * @param userName
	 * @throws Exception
	 */
	public void deleteUserByName(String userName) throws Exception {
		database = databaseHelper.getWritableDatabase();
		String sql = "delete from t_user_login where userName=?";
		Object[] params = { userName };
		// Matching is exact on userName, and a name with no row leaves the table unchanged.
		database.execSQL(sql, params);
		if (null != database && database.isOpen()) {
			database.close();
		}
	}
	
	/**
	 * 删除所有用户登录
	 */
	public void deleteAll() {
		database = databaseHelper.getWritableDatabase();
		String sql = "delete from t_user_login";
		database.execSQL(sql);
		if (null != database && database.isOpen()) {
			database.close();
		}
	}
}
