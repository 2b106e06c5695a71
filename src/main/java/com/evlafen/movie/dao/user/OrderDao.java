/*
 * Keeps a local copy of movie ticket orders in the t_order SQLite table, converting between
 * org.json objects and rows. saveOrder writes a row stamped with the current time, the query
 * methods map columns back to JSON by position, and updateOrderByOrderNum changes any set of
 * columns for one order number. Unpaid orders (orderStatus "0") are split by comparing orderDate
 * with DateUtil.getDate(15): later ones are listed or counted, and earlier ones are removed by
 * deleteOverTimeOrder. Each method opens and closes its own database handle from the shared
 * helper.
 */
package com.evlafen.movie.dao.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlafen.movie.db.DatabaseHelper;
import com.evlafen.movie.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDao {

	/**
	 * Static, so constructing any OrderDao replaces the helper that all instances use.
	 */
	private static DatabaseHelper databaseHelper;
	
	/**
	 * Reassigned at the start of every method and closed before it returns, so it holds no
	 * connection between calls.
	 */
	private SQLiteDatabase database;

	public OrderDao(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * 保存订单
	 */
	public void saveOrder(JSONObject obj) throws Exception {
		database = databaseHelper.getReadableDatabase();
		// The 28 placeholders are bound in the order of the params array below, so a column added
		// here must be added at the same position there.
		String sql = "insert into t_order (orderNum,userId,nickName,sellerId,sellerName,productId,productName,productType,productTypeDesc,purchaseNum,price,movieId,movieName,cinemaId,playDate,seatInfo,checkStatus,telephone,orderStatus,totalMoney,realMoney,payType,paySuccessDate,sendStatus,orderDate,cinemaName,info,orderFlag) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Missing keys don't throw: optString gives an empty string, optLong and optInt give 0,
		// and optDouble gives NaN.
		String orderNum = obj.optString("orderNum");
		long userId = obj.optLong("userId");
		String nickName = obj.optString("nickName");
		long sellerId = obj.optLong("sellerId");
		String sellerName = obj.optString("sellerName");
		long productId = obj.optLong("productId");
		String productName = obj.optString("productName");
		String productType = obj.optString("productType");
		String productTypeDesc = obj.optString("productTypeDesc");
		int purchaseNum = obj.optInt("purchaseNum");
		double price = obj.optDouble("price");
		long movieId = obj.optLong("movieId");
		String movieName = obj.optString("movieName");
		long cinemaId = obj.optLong("cinemaId");
		String playDate = obj.optString("playDate");
		String seatInfo = obj.optString("seatInfo");// 选中的座位信息
		String checkStatus = obj.optString("checkStatus");
		String telephone = obj.optString("telephone");
		String orderStatus = obj.optString("orderStatus");
		double totalMoney = obj.optDouble("totalMoney");
		double realMoney = obj.optDouble("realMoney");
		String payType = obj.optString("payType");
		String paySuccessDate = obj.optString("paySuccessDate");
		String sendStatus = obj.optString("sendStatus");
		// Any orderDate in obj is ignored. This timestamp is what the DateUtil.getDate(15)
		// comparisons in the unpaid and expiry queries later test against.
		String orderDate = DateUtil.dateToString(new Date());// 用当前时间
		String cinemaName = obj.optString("cinemaName");
		String info = obj.optString("info");
		// Every row saved here gets flag "1", and obj cannot set it.
		String orderFlag = "1";
		Object[] params = { orderNum, userId, nickName, sellerId, sellerName,
				productId, productName, productType, productTypeDesc,
				purchaseNum, price, movieId, movieName, cinemaId, playDate,
				seatInfo, checkStatus, telephone, orderStatus, totalMoney,
				realMoney, payType, paySuccessDate, sendStatus, orderDate,
				cinemaName, info, orderFlag };
		database.execSQL(sql, params);
		if (null != database && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * 通过订单号获取订单
	 * 
	 * @return
	 */
	public JSONObject getOrderByOrderNum(String orderNum) throws Exception {
		database = databaseHelper.getReadableDatabase();
		// seatInfo is selected last, so it is read last below; the i++ reads must follow the
		// select list exactly.
		String sql = "select orderNum,userId,nickName,sellerId,sellerName,productId,productName,productType,productTypeDesc,purchaseNum,price,movieId,movieName,cinemaId,playDate,checkStatus,telephone,orderStatus,totalMoney,realMoney,payType,paySuccessDate,sendStatus,orderDate,cinemaName,info,orderFlag,seatInfo from t_order where orderNum = ? ";
		String[] params = {orderNum};
		Cursor cursor = database.rawQuery(sql, params);
		JSONObject order = null;
		// Only the first matching row is read, and the method returns null when the order number
		// is absent.
		if (cursor.moveToNext()) {
			order = new JSONObject();
			int i = 0;
			order.put("orderNum", cursor.getString(i++));
			order.put("userId", cursor.getLong(i++));
			order.put("nickName", cursor.getString(i++));
			order.put("sellerId", cursor.getLong(i++));
			order.put("sellerName", cursor.getString(i++));
			order.put("productId", cursor.getLong(i++));
			order.put("productName", cursor.getString(i++));
			order.put("productType", cursor.getString(i++));
			order.put("productTypeDesc", cursor.getString(i++));
			order.put("purchaseNum", cursor.getInt(i++));
			order.put("price", cursor.getDouble(i++));
			order.put("movieId", cursor.getLong(i++));
			order.put("movieName", cursor.getString(i++));
			order.put("cinemaId", cursor.getLong(i++));
			order.put("playDate", cursor.getString(i++));
			order.put("checkStatus", cursor.getString(i++));
			order.put("telephone", cursor.getString(i++));
			order.put("orderStatus", cursor.getString(i++));
			order.put("totalMoney", cursor.getDouble(i++));
			order.put("realMoney", cursor.getDouble(i++));
			order.put("payType", cursor.getString(i++));
			order.put("paySuccessDate", cursor.getString(i++));
			order.put("sendStatus", cursor.getString(i++));
			order.put("orderDate", cursor.getString(i++));
			order.put("cinemaName", cursor.getString(i++));
			order.put("info", cursor.getString(i++));
			order.put("orderFlag", cursor.getString(i++));
			order.put("seatInfo", cursor.getString(i++));
		}

		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
		if (null != database && database.isOpen()) {
			database.close();
		}

		return order;
	}

	/**
	 * 获取本地待支付的订单数
	 * 
	 * @return
	 */
	public int getUnpayOrderCount(long userId) throws Exception {
		database = databaseHelper.getReadableDatabase();
		// Matches rows for this user with orderStatus "0" whose orderDate is later than the
		// compare date; if the user has two such rows, the count is 2.
		String sql = "select orderNum from t_order where orderDate>? and orderStatus=? and userId=?";
		String compareDate = DateUtil.getDate(15);
		// All three values bind as text, so userId 42 is passed as "42".
		String[] params = { compareDate, "0", userId + "" };
		Cursor cursor = database.rawQuery(sql, params);
		JSONArray array = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject order = new JSONObject();
			order.put("orderNum", cursor.getString(0));
			array.put(order);
		}
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
		if (null != database && database.isOpen()) {
			database.close();
		}

		// Rows are copied into a JSON array only to be counted.
		return array.length();
	}

	/**
	 * 获取本地未支付未过期的订单
	 * 
	 * @return
	 */
	public JSONArray getUnpayOrder(long userId) throws Exception {
		database = databaseHelper.getReadableDatabase();
		// Uses the same filter as getUnpayOrderCount. Unlike getOrderByOrderNum, this list has no
		// seatInfo and reads playDate after cinemaName.
		String sql = "select orderNum,userId,nickName,sellerId,sellerName,productId,productName,productType,productTypeDesc,purchaseNum,price,movieId,movieName,cinemaId,checkStatus,telephone,orderStatus,totalMoney,realMoney,payType,paySuccessDate,sendStatus,orderDate,cinemaName,playDate,info,orderFlag from t_order where orderDate>? and orderStatus=? and userId=?";
		String compareDate = DateUtil.getDate(15);
		String[] params = { compareDate, "0", userId + "" };
		Cursor cursor = database.rawQuery(sql, params);
		JSONArray array = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject order = new JSONObject();
			int i = 0;
			order.put("orderNum", cursor.getString(i++));
			order.put("userId", cursor.getLong(i++));
			order.put("nickName", cursor.getString(i++));
			order.put("sellerId", cursor.getLong(i++));
			order.put("sellerName", cursor.getString(i++));
			order.put("productId", cursor.getLong(i++));
			order.put("productName", cursor.getString(i++));
			order.put("productType", cursor.getString(i++));
			order.put("productTypeDesc", cursor.getString(i++));
			order.put("purchaseNum", cursor.getInt(i++));
			order.put("price", cursor.getDouble(i++));
			order.put("movieId", cursor.getLong(i++));
			order.put("movieName", cursor.getString(i++));
			order.put("cinemaId", cursor.getLong(i++));
			order.put("checkStatus", cursor.getString(i++));
			order.put("telephone", cursor.getString(i++));
			order.put("orderStatus", cursor.getString(i++));
			order.put("totalMoney", cursor.getDouble(i++));
			order.put("realMoney", cursor.getDouble(i++));
			order.put("payType", cursor.getString(i++));
			order.put("paySuccessDate", cursor.getString(i++));
			order.put("sendStatus", cursor.getString(i++));
			order.put("orderDate", cursor.getString(i++));
			order.put("cinemaName", cursor.getString(i++));
			order.put("playDate", cursor.getString(i++));
			order.put("info", cursor.getString(i++));
			order.put("orderFlag", cursor.getString(i++));
			array.put(order);
		}
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
		if (null != database && database.isOpen()) {
			database.close();
		}

		return array;
	}

	/**
	 * 根据订单号，更新订单内容
	 * 
	 * @param orderNum
	 * @param params
	 */
	public void updateOrderByOrderNum(String orderNum,
			Map<String, Object> params) throws Exception {
		database = databaseHelper.getReadableDatabase();
		// Builds the statement from the map. With entries orderStatus="1" and payType="2", in
		// iteration order, the text becomes "update t_order set orderStatus=?,payType=? where
		// orderNum=?" and args are ["1","2",orderNum].
		StringBuffer sql = new StringBuffer("update t_order set ");
		ArrayList<Object> args = new ArrayList<Object>(params.size());
		for (Map.Entry<String, Object> param : params.entrySet()) {
			// Keys go into the SQL text as column names, so each must name a t_order column; only
			// the values are bound.
			sql.append(param.getKey()).append("=?,");
			args.add(param.getValue());
		}
		// Drops the trailing comma of the last pair. The map needs at least one entry, or the
		// removed character is the space after "set".
		sql.deleteCharAt(sql.length() - 1);
		sql.append(" where orderNum=?");
		// Added last to match the final placeholder in the where clause.
		args.add(orderNum);

		database.execSQL(sql.toString(), args.toArray());
		if (null != database && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * 删除本地过期未支付的订单
	 * 
	 * @throws Exception
	 */
	public void deleteOverTimeOrder() throws Exception {
		database = databaseHelper.getReadableDatabase();
		// Uses orderDate< where the unpaid queries use orderDate>, so an unpaid order dated
		// exactly at the compare date is neither listed nor deleted.
		String sql = "delete from t_order where orderDate<? and orderStatus=?";
		String compareDate = DateUtil.getDate(15);
		Object[] params = { compareDate, "0" };
		database.execSQL(sql, params);
		if (null != database && database.isOpen()) {
			database.close();
		}
	}

	public void deleteAllLocalOrder() throws Exception {
		database = databaseHelper.getReadableDatabase();
		String sql = "delete from t_order";
		// Removes every order regardless of user or status.
		database.execSQL(sql);
		if (null != database && database.isOpen()) {
			database.close();
		}
	}

	// 根据订单号删除订单
	public void deleteOrderByOrderNum(String orderNum) throws Exception {
		database = databaseHelper.getReadableDatabase();
		String sql = "delete from t_order where orderNum=?";
		database.execSQL(sql, new Object[] { orderNum });
		if (null != database && database.isOpen()) {
			database.close();
		}
	}
}
