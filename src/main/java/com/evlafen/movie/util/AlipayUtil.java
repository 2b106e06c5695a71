/*
 * Drives an Alipay payment through MobileSecurePayHelper and MobileSecurePayer, then confirms the
 * result with the server. pay either pays a stored order string (payFlag "1"), or first asks the
 * server to create a ticket order, saves it through OrderDao and pays its info string (payFlag
 * "2"); payForCard does the same for a card charge. The SDK reports back through mHandler or
 * mHandler2, whose what==1 branch sends the raw result to the server for verification. A verified
 * ticket payment marks the local order paid, schedules the show reminder and records a Mixpanel
 * event.
 */
package com.evlafen.movie.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evlafen.movie.R;
import com.evlafen.movie.alipay.MobileSecurePayHelper;
import com.evlafen.movie.alipay.MobileSecurePayer;
import com.evlafen.movie.dao.user.OrderDao;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayUtil {

	/**
	 * Must be an Activity, because callPay and callPay2 cast it. It is also used for toasts,
	 * resources and OrderDao access.
	 */
	private Context context;

	/**
	 * The "paying" dialog shown after the SDK accepts a request. closeProgress closes it before a
	 * new one is shown and when the SDK result arrives.
	 */
	private ProgressDialog mProgress = null;
	/**
	 * "1" pays an existing order's info string and "2" creates the order on the server first; any
	 * other value makes pay do nothing. It also chooses the failure text in showDialog.
	 */
	private String payFlag;
	
	private MixpanelAPI mixpanelAPI;

	public AlipayUtil(Context context,String payFlag,MixpanelAPI mixpanelAPI) {
		this.context = context;
		this.payFlag = payFlag;
		this.mixpanelAPI = mixpanelAPI;
	}
	
	

	/**
	 * Runs the SDK presence check on its own and discards the result; pay and payForCard repeat
	 * the check before each payment.
	 */
	public void checkServer() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
		mspHelper.detectMobile_sp();
	}

	public void pay(JSONObject product, final JSONObject saveObj) {

		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		// When the check returns false, the method returns without showing any message from this
		// class.
		if (isMobile_spExist) {
			if ("1".equals(payFlag)) {
				String info = saveObj.optString("info");
				// With payFlag "1", saveObj must be non-null and carry the signed order string
				// under "info".
				if (TextUtils.isEmpty(info)) {
					Toast.makeText(context,
							"订单信息为空", 0).show();
				} else {
					callPay(info);
				}
			}else if("2".equals(payFlag)) {
				String url = "http://203.0.113.10:8080/MovieApi/ticket/orderCreate.action";
				ArrayList<ParameterVO> params_ = new ArrayList<ParameterVO>();
				params_.add(new ParameterVO("userId", UserManager
						.getUserInfo(context).optLong("userId")));
				params_.add(new ParameterVO("productId", product
						.optLong("productId")));
				params_.add(new ParameterVO("purchaseNum", product
						.optInt("purchaseNum")));
				params_.add(new ParameterVO("telephone", product
						.optString("telephone")));
				params_.add(new ParameterVO("price", product.optString("price")));
				params_.add(new ParameterVO("payType", 1));
				params_.add(new ParameterVO("movieId", product
						.optLong("movieId")));
				params_.add(new ParameterVO("playDate", product.optString("playDate","")));
				params_.add(new ParameterVO("seatInfo", product.optString("seatInfo","")));
	
				GalHttpRequest request = GalHttpRequest.requestWithURLSign(
						context, url, params_);
				request.setCacheEnable(false);
				request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
	
					@Override
					public void loadSuccess(JSONObject result) {
						JSONObject infoObj = result.optJSONObject("data");
						if (infoObj == null) {
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.cinema_detail_pur_pay_success),
									0).show();
						} else {
							String response = result.optString("response");
							if (!"success".equals(response)) { // 生成订单失败
	
								Toast.makeText(context,
										"生成订单失败，支付失败",
										0).show();
							} else {
								String info = infoObj.optString("info");
								String orderNum = infoObj.optString("orderNum");
								// The local copy is saved with status "0" before paying. mHandler
								// later sets it to "1" once the server confirms, matching by
								// orderNum. Any save failure is ignored and payment still starts.
								if (saveObj != null) {
									try {
										saveObj.put("orderNum", orderNum);
										saveObj.put("orderStatus", "0");
										saveObj.put("info", info);
										OrderDao dao = new OrderDao(context);
										dao.saveOrder(saveObj);
									} catch (Exception e) {
									}
								}
								callPay(info);
							}
						}
					}
	
					@Override
					public void loadFailure(String failureMsg) {
					}
				});
			}
		}
	}
	
	
	/**
	 * Card-charge version of pay. The caller's params are copied into a fresh list, a loading
	 * dialog covers the order request and is cancelled in either callback, and a created order is
	 * paid through callPay2 so its result reaches mHandler2.
	 */
	public void payForCard(ArrayList<ParameterVO> params) {

		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {

			String url = "http://203.0.113.10:8080/MovieApi/card/evlafenCardCharge.action";
			ArrayList<ParameterVO> params_ = new ArrayList<ParameterVO>();
			params_.addAll(params);
			
			final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog2(context, "正在生成订单");
			progressDialog.show();
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(
					context, url, params_);
			request.setCacheEnable(false);
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					JSONObject infoObj = result.optJSONObject("data");
					if (infoObj == null) {
						Toast.makeText(
								context,
								"生成订单失败，支付失败",
								0).show();
					} else {
						String response = result.optString("response");
						if (!"success".equals(response)) { // 生成订单失败

							Toast.makeText(context,
									"生成订单失败，支付失败",
									0).show();
						} else {
							String info = infoObj.optString("info");
							callPay2(info);
						}
					}
				}

				@Override
				public void loadFailure(String failureMsg) {
					progressDialog.cancel();
				}
			});
		}
	}

	/** 
	 * call alipay sdk pay. 调用SDK支付 
	 * 
	 */
	private void callPay(final String info) {
		try {
			MobileSecurePayer msp = new MobileSecurePayer();
			// Passes the handler and message code 1, the what value that mHandler switches on;
			// true means the SDK accepted the request.
			boolean bRet = msp.pay(info, mHandler, 1, (Activity)context);
			Resources res = context.getResources();
			if (bRet) {// 显示"正在支付..."
				// Closes any earlier "paying" dialog so mProgress holds only one at a time.
				closeProgress();
				mProgress = FunctionUtil.showProgress(context, null,
						res.getString(R.string.cinema_detail_pur_is_paying),
						false, true);
			} else {
				Toast.makeText(
						context,
						res.getString(R.string.cinema_detail_pur_pay_success),
						0).show();
			}
		} catch (Resources.NotFoundException e) {
			// Only a missing string resource is caught here, and it is reported with the
			// remote_call_failed toast.
			Toast.makeText(context, R.string.remote_call_failed,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same as callPay, except that results go to mHandler2, so card charges are verified against
	 * the card endpoint.
	 */
	private void callPay2(String info) {
		try {
			MobileSecurePayer msp = new MobileSecurePayer();
			boolean bRet = msp.pay(info, mHandler2, 1, (Activity)context);
			if (bRet) {// 显示"正在支付..."
				closeProgress();
				mProgress = FunctionUtil.showProgress(context, null,
						context.getResources().getString(R.string.cinema_detail_pur_is_paying),
						false, true);
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.cinema_detail_pur_pay_success),
						0).show();
			}
		} catch (Resources.NotFoundException e) {
			Toast.makeText(context, R.string.remote_call_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs AlipayUtil, and that thread must have one. For what==1, msg.obj carries the SDK's
	 * result string.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					closeProgress();

					// 向服务器校验支付结果
					String url = "http://203.0.113.10:8080/MovieApi/ticket/payOrderResultCheck2.action";
					ArrayList<ParameterVO> params_ = new ArrayList<ParameterVO>();
					params_.add(new ParameterVO("userId", UserManager
							.getUserInfo(context).optLong("userId")));
					// The SDK's raw result string is forwarded unchanged for the server to check.
					params_.add(new ParameterVO("content", strRet));
					GalHttpRequest request = GalHttpRequest.requestWithURLSign(
							context, url, params_);
					request.setCacheEnable(false);
					request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

						@Override
						public void loadSuccess(JSONObject result) {
							String response = result.optString("response");
							// On server confirmation, the order number it returns is used to read
							// the saved order, mark it paid and start the reminder.
							if ("success".equals(response)){ //支付成功，更新本地缓存
								String orderNum = result.optJSONObject("data").optString("orderNum");
								OrderDao dao = new OrderDao(context);
								try {
									// The order is read before the update. The reminder only needs
									// playDate, cinemaName and movieName, which the status update
									// does not change.
									JSONObject order = dao.getOrderByOrderNum(orderNum);
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("orderStatus", "1");
									dao.updateOrderByOrderNum(orderNum, params);
									FunctionUtil.showSuccessDialog(context);
									// Schedules the alarm two hours before the show from the saved
									// order fields; a missing date, or a show less than two hours
									// away, schedules nothing.
									AlarmUtil.startAlarm(context,order);
									try{
										JSONObject json = new JSONObject();
										json.put("用户Id", UserManager.getUserInfo(context).optLong("userId"));
										json.put("用户昵称", UserManager.getUserInfo(context).optString("nickName"));
										json.put("支付方式", "支付宝");
										mixpanelAPI.track("购买_支付成功", json);
									}catch(JSONException e){
										
									}
								} catch (Exception e) {
								}
								
							} else
								showDialog();
						}

						@Override
						public void loadFailure(String failureMsg) {
							showDialog();
						}
					});

				}
					break;
				default:
					break;
				}
				// Runs for every message, whatever the switch handled.
				super.handleMessage(msg);
			} catch (Exception e) {
				// Any exception in this handler, such as msg.obj not being a String, shows the
				// failure dialog.
				showDialog();
			}
		}
	};

	/**
	 * Card-charge counterpart of mHandler. It verifies against the card endpoint and only shows a
	 * success or failure dialog, without touching local orders or reminders.
	 */
	private Handler mHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					closeProgress();

					String url = "http://203.0.113.10:8080/MovieApi/card/evlafenCardChargeAlipayCheck.action";
					ArrayList<ParameterVO> params_ = new ArrayList<ParameterVO>();
					params_.add(new ParameterVO("userId", UserManager
							.getUserInfo(context).optLong("userId")));
					params_.add(new ParameterVO("content", strRet));
					GalHttpRequest request = GalHttpRequest.requestWithURLSign(
							context, url, params_);
					request.setCacheEnable(false);
					request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

						@Override
						public void loadSuccess(JSONObject result) {
							String response = result.optString("response");
							if ("success".equals(response)){ //支付成功
								FunctionUtil.showSuccessDialog(context);
							} else
								showDialog2();
						}

						@Override
						public void loadFailure(String failureMsg) {
							showDialog2();
						}
					});

				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				showDialog2();
			}
		}
	};

	/**
	 * The failure text depends on payFlag: "1" uses cinema_detail_pur_pay_fail, and every other
	 * value uses cinema_detail_pur_pay_fail_save_tips.
	 */
	private void showDialog() {
		String errorTips;
		if ("1".equals(payFlag)) {
			errorTips = context.getResources().getString(R.string.cinema_detail_pur_pay_fail);
		}else {
			errorTips = context.getResources().getString(
					R.string.cinema_detail_pur_pay_fail_save_tips);
		}

		FunctionUtil.showDialog(context,
				context.getResources().getString(R.string.soft_tips),
				errorTips, R.drawable.infoicon);
	}
	
	/**
	 * Fixed failure text for card charges, used whatever payFlag is.
	 */
	private void showDialog2() {
		String errorTips = "付款失败！";
		
		FunctionUtil.showDialog(context,
				context.getResources().getString(R.string.soft_tips),
				errorTips, R.drawable.infoicon);
	}
	

	/**
	 * close the progress dialog
	 */
	void closeProgress() {
		// Errors from dismiss are ignored. Clearing the field makes later calls do nothing until a
		// new dialog is stored.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * when the progress dialog is cancelled, act as if the back key was pressed
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Treats cancelling the dialog like a Back key press on the Activity, passing a null
			// KeyEvent.
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
