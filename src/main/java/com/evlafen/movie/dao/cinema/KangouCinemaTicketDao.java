/*
 * Runs a batch of SQL text against the database and queries the SQLite table t_temp_kangou by city
 * and product type. Each method opens a database from the static helper, works through its
 * statements or a cursor and closes the database before returning.
 */
package com.evlafen.movie.dao.cinema;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;

import com.evlafen.movie.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class KangouCinemaTicketDao {

	private static DatabaseHelper databaseHelper;
	private SQLiteDatabase database;

	public KangouCinemaTicketDao(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	public void saveTicket(String sql) {
		database = databaseHelper.getReadableDatabase();
		// Statements are split on ";"; String.split drops trailing empty pieces, so a final
		// semicolon adds no empty statement.
		String[] sqls = sql.split(";");
		for (int i = 0; i < sqls.length; i++) {
			try {
				// Html.fromHtml turns HTML entities into characters before each statement runs; a
				// failing statement is skipped and the rest still run.
				database.execSQL(Html.fromHtml(sqls[i]).toString());
			} catch (SQLException e) {
			}
		}

		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	public JSONArray getTicketByCinemaIdProductType(String cityName,
			String productTypeDesc) throws Exception {
		database = databaseHelper.getReadableDatabase();
		// Selects the rows in this city whose productTypeDesc is at or above the given value,
		// lowest first.
		String sql = "select cityName,productTypeDesc,cinemaId,cinemaName,baseAddress,detailAddress,longitude,latitude from t_temp_kangou where productTypeDesc>=? and cityName = ? order by productTypeDesc asc";
		String[] params = new String[] { productTypeDesc, cityName };
		Cursor cursor = database.rawQuery(sql, params);
		JSONArray arrays = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject obj = new JSONObject();
			obj.put("cityName", cursor.getString(0));
			obj.put("productTypeDesc", cursor.getString(1));
			obj.put("cinemaId", cursor.getString(2));
			obj.put("cinemaName", cursor.getString(3));
			obj.put("baseAddress", cursor.getString(4));
			obj.put("detailAddress", cursor.getString(5));
			// longitude is stored as a string, while latitude is read as a double.
			obj.put("longitude", cursor.getString(6));
			obj.put("latitude", cursor.getDouble(7));
			// flag is the product type with the "类通兑券" suffix appended.
			obj.put("flag", cursor.getString(1) + "类通兑券");
			arrays.put(obj);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (database != null && database.isOpen()) {
			database.close();
		}
		return arrays;
	}

	public int getCount() throws Exception {
		database = databaseHelper.getReadableDatabase();
		// Counts the rows by building one JSON object per row and returning the array length; an
		// empty table gives 0.
		String sql = "select cinemaId from t_temp_kangou";
		Cursor cursor = database.rawQuery(sql, null);
		JSONArray array = new JSONArray();
		while (cursor.moveToNext()) {
			array.put(new JSONObject().put("cinemaId", cursor.getInt(0)));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (database != null && database.isOpen()) {
			database.close();
		}
		return array.length();
	}
}
