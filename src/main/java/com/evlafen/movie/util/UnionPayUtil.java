/*
 * Starts UnionPay payment for ticket orders and gift-card recharges, and records the result in the
 * local order store. pay and payForCard get a URL-encoded order document, either already held in
 * saveObj or returned by the server as data.info. Both pass it to startPay, which decodes it and
 * opens the paymain activity. submitOrder runs afterwards with the payment result XML: it reads
 * the merchant order id, marks that order paid locally and schedules a reminder.
 */
package com.evlafen.movie.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlafen.movie.dao.user.OrderDao;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.unionpay.upomp.tbow.paymain;
import com.unionpay.upomp.tbow.utils.MyBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnionPayUtil {

	private Activity activity;
	/**
	 * Selects the flow in pay: "1" reuses order info already in saveObj, "2" creates the order on
	 * the server first, and any other value makes pay do nothing.
	 */
	private String payFlag;

	public UnionPayUtil(Activity activity, String payFlag) {
		this.activity = activity;
		this.payFlag = payFlag;
	}

	public void pay(final boolean isResultMode, final JSONObject product,
			final JSONObject saveObj) {
		if ("1".equals(payFlag)) {
			String info = saveObj.optString("info");
			// In flow "1", saveObj must already hold the encoded document under "info"; without it
			// the user only sees a toast and no payment starts.
			if (TextUtils.isEmpty(info)) {
				Toast.makeText(activity, "订单信息为空", Toast.LENGTH_SHORT).show();
			} else {
				startPay(info, isResultMode);
			}
		} else if ("2".equals(payFlag)) {
			String url = UrlUtil.ORDER_CREATE;
			ArrayList<ParameterVO> requestParams = new ArrayList<ParameterVO>();
			requestParams.add(new ParameterVO("userId", UserManager
					.getUserInfo(activity).optLong("userId")));
			requestParams.add(new ParameterVO("productId", product
					.optLong("productId")));
			requestParams.add(new ParameterVO("purchaseNum", product
					.optInt("purchaseNum")));
			requestParams
					.add(new ParameterVO("telephone", product
							.optString("telephone")));
			requestParams.add(new ParameterVO("price", product
					.optString("price")));
			requestParams.add(new ParameterVO("payType", 2));
			requestParams.add(new ParameterVO("movieId", product
					.optLong("movieId")));
			requestParams.add(new ParameterVO("playDate", product.optString(
					"playDate", "")));
			requestParams.add(new ParameterVO("seatInfo", product.optString(
					"seatInfo", "")));
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(
					activity, url, requestParams);
			request.setCacheEnable(false);
			// The request is asynchronous, so pay returns before the order exists and the rest
			// runs in the callbacks; a failure, or a reply without data, ends the flow with no
			// message.
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					JSONObject infoObj = result.optJSONObject("data");
					if (infoObj != null) {
						String response = result.optString("response");
						if (!"success".equals(response)) {
							Toast.makeText(activity, "生成订单失败，支付失败", Toast.LENGTH_SHORT)
									.show();
						} else {
							String info = infoObj.optString("info");
							String orderNum = infoObj.optString("orderNum");
							if (saveObj != null) {
								try {
									// The server's order number and info go into saveObj with
									// status "0" before saving, so submitOrder can later find the
									// order by number; any error while saving is swallowed and
									// payment still starts.
									saveObj.put("orderNum", orderNum);
									saveObj.put("orderStatus", "0");
									saveObj.put("info", info);

									OrderDao dao = new OrderDao(activity);
									dao.saveOrder(saveObj);
								} catch (Exception e) {
								}
							}
							startPay(info, isResultMode);
						}
					}
				}

				@Override
				public void loadFailure(String failureMsg) {

				}
			});
		}
	}

	/**
	 * Sends the caller's recharge parameters behind a progress dialog, which both callbacks
	 * cancel, then pays with the returned data.info; unlike pay, it saves no local order.
	 */
	public void payForCard(final boolean isResultMode,
			ArrayList<ParameterVO> params) {
		String url = UrlUtil.CARD_CHARGE_URL;
		ArrayList<ParameterVO> requestParams = new ArrayList<ParameterVO>();
		requestParams.addAll(params);
		final ProgressDialog progressDialog = FunctionUtil
				.getLoadDataDialog2(activity, "正在生成订单");
		progressDialog.show();
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(activity,
				url, requestParams);
		request.setCacheEnable(false);
		request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

			@Override
			public void loadSuccess(JSONObject result) {
				progressDialog.cancel();
				JSONObject infoObj = result.optJSONObject("data");
				if (infoObj != null) {
					String response = result.optString("response");
					if (!"success".equals(response)) {
						Toast.makeText(activity, "生成订单失败，支付失败", Toast.LENGTH_SHORT)
								.show();
					} else {
						String info = infoObj.optString("info");
						startPay(info, isResultMode);
					}
				}
			}

			@Override
			public void loadFailure(String failureMsg) {
				progressDialog.cancel();
			}
		});
	}

	private void startPay(String orderInfo, boolean isResultMode) {
		try {
			// UTF-8 is supported on every Java platform, so this catch does not run in practice.
			orderInfo = URLDecoder.decode(orderInfo, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		MyBaseActivity.setPackageName("com.evlafen.movie");
		Intent intent = new Intent(activity, paymain.class);
		Bundle xmlData = new Bundle();
		xmlData.putString("xml", orderInfo);
		if (isResultMode) {
			intent.putExtras(xmlData);
			activity.startActivity(intent);
		} else {
			// Only the non-result mode adds a packageName extra naming the order list activity;
			// the xml extra is the same in both modes.
			xmlData.putString("packageName",
					"com.evlafen.movie.user.UserOrderListActivity");
			intent.putExtras(xmlData);
			activity.startActivity(intent);
		}
	}

	public void submitOrder(Context context, String xml) {
		OrderDao dao = new OrderDao(context);
		try {
			// Takes the text between the tags, e.g. "<merchantOrderId>A7</merchantOrderId>" gives
			// "A7"; if the closing tag is missing, substring throws and the update, alarm and
			// dialog are all skipped without notice.
			String orderNum = xml.substring(xml.indexOf("<merchantOrderId>")
					+ "<merchantOrderId>".length(),
					xml.indexOf("</merchantOrderId>"));
			JSONObject order = dao.getOrderByOrderNum(orderNum);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderStatus", "1");
			// The status update runs before the null check, so it is also attempted for card
			// recharges.
			dao.updateOrderByOrderNum(orderNum, params);
			if (order != null) {// a card recharge has no local order
				AlarmUtil.startAlarm(context, order);
			}
			// Shown on the constructor's activity, not on the context passed in.
			FunctionUtil.showSuccessDialog(activity);
		} catch (Exception e) {
		}
	}
}
