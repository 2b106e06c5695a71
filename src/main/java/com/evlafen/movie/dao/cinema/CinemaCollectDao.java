/*
 * Saves, reads and deletes a user's collected cinemas in the SQLite table t_cinema_collect. Every
 * method opens a database from the shared helper, runs one statement with bound parameters and
 * closes the database before returning, so no connection stays open between calls. Rows are
 * matched by cinemaId and userId together. saveCinema takes a JSON object, and the readers return
 * JSON or a list of ids.
 */
package com.evlafen.movie.dao.cinema;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evlafen.movie.db.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CinemaCollectDao {

	/**
	 * This field is static, so each new instance replaces the helper that every instance then
	 * uses.
	 */
	private static DatabaseHelper databaseHelper;
	/**
	 * Each method reassigns this field, and the value only matters within one call.
	 */
	private SQLiteDatabase database;

	public CinemaCollectDao(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * 加入收藏的影院
	 * 
	 * @param obj
	 * @throws Exception
	 */
	public void saveCinema(JSONObject obj,long userId) throws Exception {
		// The opt getters never throw on a missing key: strings become empty, counts become 0,
		// isTicket becomes false and the doubles become NaN.
		String cinemaId = obj.optString("cinemaId");
		String cinemaName = obj.optString("cinemaName");
		String imageUrl = obj.optString("imageUrl");
		String baseAddress = obj.optString("baseAddress");
		String detailAddress = obj.optString("detailAddress");
		String phone = obj.optString("phone");
		String summary = obj.optString("summary");
		int tuangouquanCount = obj.optInt("tuangouquanCount");
		int xuanzuoquanCount = obj.optInt("xuanzuoquanCount");
		int yushouquanCount = obj.optInt("yushouquanCount");
		int tongduiquanCount = obj.optInt("tongduiquanCount");
		boolean isTicket = obj.optBoolean("isTicket");
		double minPrice = obj.optDouble("minPrice");
		double longitude = obj.optDouble("longitude");
		double latitude = obj.optDouble("latitude");
		String movieList = obj.optString("movieList");
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("insert into t_cinema_collect ");
		sqlBuilder.append("(cinemaId,cinemaName,imageUrl,baseAddress,detailAddress,phone,");
		sqlBuilder.append("summary,tuangouquanCount,xuanzuoquanCount,yushouquanCount,tongduiquanCount,");
		sqlBuilder.append("isTicket,minPrice,longitude,latitude,movieList,userId) ");
		// Seventeen placeholders, bound in the same order as the column list above and the params
		// array below.
		sqlBuilder.append("values (?,?,?,?, ?,?,?,?, ?,?,?,?, ?,?,?,?,?)");
		String sql = sqlBuilder.toString();
		// userId comes last to match the last column; the ints, the boolean and the doubles are
		// passed as objects for execSQL to bind.
		Object[] params = new Object[] { cinemaId, cinemaName, imageUrl,
				baseAddress, detailAddress, phone, summary, tuangouquanCount,
				xuanzuoquanCount, yushouquanCount, tongduiquanCount, isTicket,
				minPrice, longitude, latitude, movieList,userId };
		database = databaseHelper.getReadableDatabase();
		database.execSQL(sql, params);

		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * 通过ID获取影院
	 * 
	 * @param cinemaId
	 * @return
	 * @throws Exception
	 */
	public JSONArray getCinemaById(String cinemaId,long userId) throws Exception {
		database = databaseHelper.getReadableDatabase();
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder
				.append("select cinemaId,cinemaName,imageUrl,baseAddress,detailAddress,");
		sqlBuilder
				.append("phone,summary,tuangouquanCount,xuanzuoquanCount,yushouquanCount,");
		sqlBuilder.append("tongduiquanCount,isTicket,minPrice ");
		sqlBuilder.append("from t_cinema_collect where cinemaId=? and userId=?");

		String sql = sqlBuilder.toString();

		// userId is passed in its string form because rawQuery binds only strings.
		String[] params = new String[] { cinemaId, String.valueOf(userId) };
		Cursor cursor = database.rawQuery(sql, params);

		JSONArray arr = new JSONArray();
		// Each matching row yields only cinemaId and cinemaName, though more columns are selected;
		// with no match the array is empty.
		while (cursor.moveToNext()) {
			JSONObject obj = new JSONObject();
			obj.put("cinemaId", cursor.getString(0));
			obj.put("cinemaName", cursor.getString(1));
			arr.put(obj);
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		if (database != null && database.isOpen()) {
			database.close();
		}

		return arr;
	}

	public ArrayList<Long> getAllCollectCinema(long userId) throws Exception {
		database = databaseHelper.getReadableDatabase();
		String sql = "select cinemaId from t_cinema_collect where userId=?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(userId) });
		ArrayList<Long> array = new ArrayList<Long>();
		// cinemaId is read as a long, giving one entry per saved row for this user.
		while (cursor.moveToNext()) {
			array.add(cursor.getLong(0));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		if (database != null && database.isOpen()) {
			database.close();
		}
		return array;
	}

	/**
	 * 删除影院
	 * 
	 * @param cinemaId
	 */
	public void deleteCinema(long userId,long cinemaId) {
		// An SQLException is caught and dropped, so the caller cannot tell a failed delete from a
		// successful one.
		try {
			database = databaseHelper.getWritableDatabase();
			String sql = "delete from t_cinema_collect where cinemaId=? and userId=?";
			// Only the row matching this pair of cinemaId and userId is removed; other users' rows
			// stay.
			database.execSQL(sql, new Object[] { cinemaId, userId });
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (SQLException e) {
		}
	}

	/**
	 * 删除全部
	 */
	public void deleteAll(){
		database = databaseHelper.getWritableDatabase();
		// There is no userId filter, so the rows of every user are removed.
		String sql = "delete from t_cinema_collect";
		database.execSQL(sql);
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

}
