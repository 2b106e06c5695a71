/*
 * Shows a purchase form for one cinema product described by the launching Intent's "ticketinfo"
 * JSON, then hands a filled order to an Alipay or UnionPay helper. initPage reads the extras and
 * keeps one of two layouts visible: productType "2" keeps the seat form (order_layout), any other
 * value keeps the count-only form (order_layout1). Text watchers keep the shown total at count
 * times price, and the commit button validates input, builds saveObj and thirdPlatFormObj, and
 * after a confirmation dialog passes both to the helper chosen by PAYTYPE. onResume reads the
 * UnionPay result, and onActivityResult fills phone fields from the contact picker or refreshes
 * userId after login.
 */
package com.evlafen.movie.activity.cinema;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.dialog.PopDialog;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.AlipayUtil;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.util.UnionPayUtil;
import com.unionpay.upomp.tbow.activity.UPOMP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影片购买
 * 
 */
public class CinemaPurchaseActivity extends BaseMenuActivity {
	private ImageButton back_ib;
	/**
	 * order_layout is the seat form (seat, time, ticketCount_et, phone_et) and order_layout1 the
	 * count-only form (ticketNumber_et1, phone_et1); initPage hides whichever one does not match
	 * productType.
	 */
	private LinearLayout order_layout, order_layout1;
	/**
	 * Tapping this row dials whatever number telephone_tv shows.
	 */
	private View phone_layout;
	/**
	 * iv1 opens the contact picker for phone_et1 (SELECT_PEOPLE1) and iv2 for phone_et
	 * (SELECT_PEOPLE2).
	 */
	private ImageView select_people_iv1, select_people_iv2;
	// 购买信息
	private TextView title_tv, ticketinfo_tv, ticketinfo_tv1, totalPrice_tv, totalPrice_tv1;
	private EditText ticketCount_et;// 购票数量
	private TextView telephone_tv, sellerName_tv;
	private EditText seat_des_et, sel_movie_et, sel_time_et, ticketNumber_et1, phone_et, phone_et1;// 座位描述,选择时间
	private TextView payType_tv, payType_tv2, commit_tv;// 支付方式,立即购买
	// account
	private long userId, productId, cinemaId, movieId, sellerId;
	private String movieName = "", productTypeDesc, productName, nickName;
	// order
	private double totalMoney, price = 0;// 总计
	/**
	 * Starts at 1, so a seat order committed without touching the count is for one ticket and
	 * costs exactly price.
	 */
	private int ticketCount = 1;// 电影票数量
	private JSONObject ticketinfo;
	/**
	 * Holds the seller number from ticketinfo at first; the phone_et focus listener later
	 * overwrites it with the buyer's text, but the dial row reads telephone_tv, which keeps the
	 * seller number.
	 */
	private String telephone = "";// 手机号,门市电话
	/**
	 * numberStr holds the last text the ticketNumber_et1 watcher saw, starting at "1"; the
	 * count-only commit path parses this value.
	 */
	private String cinemaName, sellerName = "", numberStr = "1", numberStr2 = "1",productType; // 影院名称
	private int numberInt;// 购票数量
	private String playDate = "";
	/**
	 * Request codes routed in onActivityResult; 100 is used for the login screen.
	 */
	private final int SELECT_PEOPLE1 = 3, SELECT_PEOPLE2 = 4;
	/**
	 * Defaults to 2, so with no choice made the confirmed order goes to UnionPay.
	 */
	private int PAYTYPE = 2;// 支付类型 1:支付宝，2：银联
	/**
	 * Both are rebuilt on each commit click and read by the confirmation dialog's callback, so the
	 * payment always receives the objects from the most recent click.
	 */
	private JSONObject saveObj = null, thirdPlatFormObj = null;
	/**
	 * Prefilled from FunctionUtil.getPhoneInfo into both phone fields; the commit path passes the
	 * number it accepts to FunctionUtil.savePhoneInfo.
	 */
	private String phone = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setUpViews, because the view lookups search this content.
		setContentView(R.layout.cinema_purchase_new);
		this.setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		select_people_iv1 = (ImageView) findViewById(R.id.select_people_iv1);
		select_people_iv2 = (ImageView) findViewById(R.id.select_people_iv2);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		order_layout = (LinearLayout) findViewById(R.id.order_layout);
		order_layout1 = (LinearLayout) findViewById(R.id.order_layout1);
		phone_layout = findViewById(R.id.phone_layout);
		totalPrice_tv1 = (TextView) findViewById(R.id.totalPrice_tv1);
		title_tv = (TextView) findViewById(R.id.title_tv);
		ticketCount_et = (EditText) findViewById(R.id.ticketCount_et);
		ticketinfo_tv = (TextView) findViewById(R.id.ticketinfo_tv);
		ticketinfo_tv1 = (TextView) findViewById(R.id.ticketinfo_tv1);
		totalPrice_tv = (TextView) findViewById(R.id.totalPrice_tv);
		payType_tv = (TextView) findViewById(R.id.payType_tv);
		payType_tv2 = (TextView) findViewById(R.id.payType_tv2);
		telephone_tv = (TextView) findViewById(R.id.telephone_tv);
		sellerName_tv = (TextView) findViewById(R.id.sellerName_tv);
		commit_tv = (TextView) findViewById(R.id.commit_tv);

		seat_des_et = (EditText) findViewById(R.id.seat_des_et);
		ticketCount_et = (EditText) findViewById(R.id.ticketCount_et);
		phone_et = (EditText) findViewById(R.id.phone_et);
		phone_et1 = (EditText) findViewById(R.id.phone_et1);
		sel_movie_et = (EditText) findViewById(R.id.sel_movie_et);
		sel_time_et = (EditText) findViewById(R.id.sel_time_et);
		ticketNumber_et1 = (EditText) findViewById(R.id.ticketNumber_et1);
	}

	@Override
	protected void initPage() {
		super.initPage();
		Intent i = getIntent();
		// A JSONException from the ticketinfo extra is swallowed: fields assigned after it keep
		// their defaults (price 0) and neither layout is hidden.
		try {
			phone = FunctionUtil.getPhoneInfo(context);
			phone_et.setText(phone);
			phone_et1.setText(phone);
			cinemaName = i.getStringExtra("cinemaName");
			playDate = i.getStringExtra("showTime");
			movieId = i.getLongExtra("movieId", -1);
			movieName = i.getStringExtra("movieName");
			ticketinfo=new JSONObject(i.getStringExtra("ticketinfo"));
			productType =ticketinfo.optString("productType");
			price=ticketinfo.optDouble("price");
			telephone=ticketinfo.optString("telephone");
			productTypeDesc=ticketinfo.optString("productTypeDesc");
			productName=ticketinfo.optString("productName");
			sellerId=ticketinfo.optLong("sellerId");
			sellerName=ticketinfo.optString("sellerName");
			cinemaId=ticketinfo.optLong("cinemaId");
			productId = ticketinfo.optLong("productId");
		
			// Only "2" selects the seat form; an empty productType from a missing key falls to the
			// count-only form. The starting total is one ticket, e.g. price 35.0 shows "￥35.0",
			// matching both counts' initial value of 1.
			if("2".equals(productType)){
				order_layout1.setVisibility(View.GONE);
				totalPrice_tv.setText("￥" + price);
			}else{
				order_layout.setVisibility(View.GONE);
				totalPrice_tv1.setText("￥" + price);
			}
		} catch (JSONException e) {
		}
		sel_time_et.setText(playDate);
		sel_movie_et.setText(movieName);
		telephone_tv.setText(FunctionUtil.specialStringToText(telephone));
		sellerName_tv.setText(FunctionUtil.specialStringToText(sellerName));
		ticketinfo_tv.setText(FunctionUtil.specialStringToText(productName));
		ticketinfo_tv1.setText(FunctionUtil.specialStringToText(productName));
		
		title_tv.setText(FunctionUtil.specialStringToText(cinemaName + productTypeDesc));
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		// Held in a final local so the anonymous listeners below can use it.
		final Resources res = getResources();
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				traceEvent("购买_返回按钮", null);
				finish();
			}
		});
		payType_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopDialog dlg = new PopDialog();
				// The dialog and the label array come from the same resource, so position indexes
				// data directly; position 0 sets PAYTYPE 2 and position 1 sets PAYTYPE 1.
				Dialog dialog = dlg.popDialog(context, display, R.array.pay_type_array);
				dialog.show();
				final String[] data = res.getStringArray(R.array.pay_type_array);
				dlg.setOnDialogItemClickListener(new PopDialog.OnDialogItemClickListener() {
					@Override
					public void onItemClick(int position) {
						switch (position) {
						case 0:
							PAYTYPE = 2;
							payType_tv.setText(data[position]);
							traceEvent("购买_支付方式(手机银联)");
							break;
						case 1:
							PAYTYPE = 1;
							payType_tv.setText(data[position]);
							traceEvent("购买_支付方式(支付宝)");
							break;
						}
					}
				});
			}
		});
		// Same selector for the count-only layout; both labels share the single PAYTYPE field, so
		// either one decides the payment.
		payType_tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopDialog dlg = new PopDialog();
				Dialog dialog = dlg.popDialog(context, display, R.array.pay_type_array);
				dialog.show();
				final String[] data = res.getStringArray(R.array.pay_type_array);
				dlg.setOnDialogItemClickListener(new PopDialog.OnDialogItemClickListener() {
					@Override
					public void onItemClick(int position) {
						switch (position) {
						case 0:
							PAYTYPE = 2;
							payType_tv2.setText(data[position]);
							traceEvent("购买_支付方式(手机银联)");
							break;
						case 1:
							PAYTYPE = 1;
							payType_tv2.setText(data[position]);
							traceEvent("购买_支付方式(支付宝)");
							break;
						}
					}
				});
			}
		});

		// 选择手机号
		select_people_iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳到联系人列表
				Intent i = new Intent(context, CinemaPurchaseContactListActivity.class);
				// The request code tells onActivityResult which phone field receives the picked
				// number.
				startActivityForResult(i, SELECT_PEOPLE1);
				traceEvent("购买_选择手机号");
			}
		});
		select_people_iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳到联系人列表
				Intent i = new Intent(context, CinemaPurchaseContactListActivity.class);
				startActivityForResult(i, SELECT_PEOPLE2);
				traceEvent("购买_选择手机号");
			}
		});
		phone_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; nothing happens
				// when the row is empty.
				String sellerPhone = telephone_tv.getText().toString().trim();
				if (!TextUtils.isEmpty(sellerPhone)) {
					Uri uri = Uri.parse("tel:" + sellerPhone);
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				}
			}
		});

		phone_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks only on focus loss: any difference between the text and
				// FunctionUtil.checkphone's result shows invalid_phone, but input is not blocked
				// or changed.
				if (!hasFocus) {
					telephone = phone_et.getText().toString();
					String checkphone = FunctionUtil.checkphone(telephone);
					if (!telephone.equals(checkphone)) {
						toastMsg(res.getString(R.string.invalid_phone));
					}
				}
			}
		});

		ticketNumber_et1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Whatever is stored here is replaced in afterTextChanged, so numberStr ends each
				// edit holding the new text.
				numberStr = ticketNumber_et1.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				numberStr = ticketNumber_et1.getText().toString();
				// An empty field only shows a toast; the previous total stays on screen.
				if (TextUtils.isEmpty(numberStr)) {
					toastMsg(res.getString(R.string.empty_purchase_number));
				} else {
					numberInt = Integer.parseInt(numberStr);
					// Above 5 the field is reset to "1", which runs this watcher again and
					// recomputes the total for one ticket; e.g. typing 6 at price 30.0 ends
					// showing 30.0.
					if (numberInt > 5) {
						toastMsg(res.getString(R.string.purchase_number_over));
						ticketNumber_et1.setText("1");
					} else {
						// Example: 3 tickets at 35.0 give 105.0, inserted into the price_tv format
						// as text.
						totalMoney = ((double) numberInt) * price;
						String format = String.format(res.getString(R.string.price_tv),totalMoney+"");
						totalPrice_tv1.setText(format);
					}

				}
			}
		});
		ticketCount_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				numberStr2 = ticketCount_et.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				numberStr2 = ticketCount_et.getText().toString();
				if (TextUtils.isEmpty(numberStr2)) {
					toastMsg(res.getString(R.string.empty_purchase_number));
				} else {
					// Same rule as the count-only field, but the total is written directly, e.g. 2
					// at 35.0 shows "￥70.0".
					ticketCount = Integer.parseInt(numberStr2);
					if (ticketCount > 5) {
						toastMsg(res.getString(R.string.purchase_number_over));
						ticketCount_et.setText("1");
					} else {
						totalPrice_tv.setText("￥" + ((double) ticketCount) * price);
					}
				}
			}
		});
		commit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkHelper.isNetworkAvailable(context)) {
					toastMsg(res.getString(R.string.error_network));
				} else {
					// Without a logged-in user this click only opens the login screen;
					// onActivityResult then refreshes userId and the user must press commit again.
					final JSONObject user = UserManager.getUserInfo(CinemaPurchaseActivity.this);
					if (user == null) {
						// 跳到登录页
						Intent i = new Intent(context, LoginActivity.class);
						startActivityForResult(i, 100);
					} else {// 获取用户已登录
						userId = user.optLong("userId");
						nickName = user.optString("nickName");
						// Fields common to both product types; payType is captured now, while
						// track and the payment switch read PAYTYPE again when the dialog is
						// confirmed.
						saveObj = new JSONObject();
						try {
							saveObj.put("userId", userId);
							saveObj.put("sellerId", sellerId);
							saveObj.put("sellerName", sellerName);
							saveObj.put("cinemaName", cinemaName);
							saveObj.put("nickName", nickName);
							saveObj.put("payType", PAYTYPE);
							saveObj.put("productName", productName);
							saveObj.put("productId", productId);
							saveObj.put("price", price);
							saveObj.put("cinemaId", cinemaId);
							saveObj.put("movieId", movieId);
							saveObj.put("movieName", movieName);
							saveObj.put("productType", productType);
							saveObj.put("productTypeDesc", productTypeDesc);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						thirdPlatFormObj = new JSONObject();
						String userPhone;
						int purchaseNum;
						// Only productType "1" takes this branch; every other value, including
						// "2", is validated through the seat form below.
						if("1".equals(productType)){
							String number=ticketNumber_et1.getText().toString().trim();
							boolean flag=false;
							String tips="";
							// Each failed check appends its message, separated by "\n", and one
							// toast shows them all before returning; e.g. an empty count and an
							// empty phone give at least two lines.
							if(TextUtils.isEmpty(number)){
								flag=true;
								tips=res.getString(R.string.empty_purchase_number);
							}
							String phone=phone_et1.getText().toString().trim();
							if(TextUtils.isEmpty(phone)){
								if (flag) {
									tips += "\n";
								}
								tips += res.getString(R.string.empty_phone);
								flag = true;
							}
							if (!phone.equals(FunctionUtil.checkphone(phone))){
								if(flag){
								    tips += "\n";
								}
								tips += res.getString(R.string.invalid_phone);
								flag=true;
							}
							if(flag==true){
								Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
								return;
							}else{
								// The over-5 check is repeated because numberStr may hold text the
								// watcher has not yet reset.
								numberInt = Integer.parseInt(numberStr);
								if (numberInt > 5) {
									toastMsg(res.getString(R.string.purchase_number_over));
									ticketNumber_et1.setText("1");
									return;
								}else{
									totalMoney = ((double) numberInt) * price;
								}
								try {
									// The third-party object receives the order total under
									// "price", the same value saved as totalMoney.
									thirdPlatFormObj.put("price", ((double)numberInt) * price);
									saveObj.put("totalMoney", totalMoney);
									saveObj.put("purchaseNum", numberInt);
									saveObj.put("telephone", phone);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								userPhone=phone;
								purchaseNum=numberInt;
								FunctionUtil.savePhoneInfo(context, phone);
							}
						}else{
							// 座位描述
							String seatInfo = seat_des_et.getText().toString().trim();
							boolean flag=false;
							String tips="";
							String phone = phone_et.getText().toString().trim();
							if(TextUtils.isEmpty(phone)){
								if (flag) {
									tips += "\n";
								}
								tips += res.getString(R.string.empty_phone);
								flag = true;
							}
							if (!phone.equals(FunctionUtil.checkphone(phone))){
								if(flag){
								    tips += "\n";
								}
								tips += res.getString(R.string.invalid_phone);
								flag=true;
							}
							// An empty seat description is replaced by a fixed description rather
							// than treated as an error.
							if(TextUtils.isEmpty(seatInfo)){
								seatInfo="剩余座位中最优的位置";
							}
							// playDate comes from the "showTime" extra; without it the seat order
							// is refused.
							if(TextUtils.isEmpty(playDate)){
								if (flag) {
									tips += "\n";
								}
								tips += res.getString(R.string.empty_playdate);
								flag = true;
							}
							if(flag==true){
								Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
								return;
							}else{
								try {
									// ticketCount is the value last parsed by the ticketCount_et
									// watcher, still 1 if the field was never edited.
									thirdPlatFormObj.put("price", ((double)ticketCount)*price);
									thirdPlatFormObj.put("seatInfo", seatInfo.toString());
									thirdPlatFormObj.put("playDate", playDate);
									
									saveObj.put("totalMoney", ((double)ticketCount)*price);
									saveObj.put("purchaseNum", ticketCount);
									saveObj.put("telephone", phone);
									saveObj.put("seatInfo", seatInfo.toString());
									saveObj.put("playDate", playDate);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								userPhone=phone;
								purchaseNum=ticketCount;
							}
							// Reached only after validation passed, since every error case
							// returned above.
							FunctionUtil.savePhoneInfo(context, phone);
						}
						// userPhone and purchaseNum are definitely assigned here because both
						// branches return on every failure.
						try {
							thirdPlatFormObj.put("userId", userId);
							thirdPlatFormObj.put("productId", productId);
							thirdPlatFormObj.put("purchaseNum", purchaseNum);
							thirdPlatFormObj.put("telephone", userPhone);
							thirdPlatFormObj.put("movieId", movieId);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(res.getString(R.string.soft_tips))
								.setMessage(res.getString(R.string.cinema_detail_pur_all_tips))
								.setPositiveButton(res.getString(R.string.go_to_pay), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The dialog is closed before tracking and payment start;
										// any exception from a payment helper is printed and
										// swallowed.
										dialog.cancel();
										track(user, PAYTYPE);
										try {
											switch (PAYTYPE) {
											case 1:
												AlipayUtil alipay = new AlipayUtil(context, "2", mixpanelAPI);
												alipay.pay(thirdPlatFormObj, saveObj);
												break;
											case 2:
												// The UnionPay outcome is read later in onResume
												// through UPOMP.getPayResult.
												boolean isResultMode = true;
												UnionPayUtil unionPay = new UnionPayUtil(CinemaPurchaseActivity.this, "2");
												unionPay.pay(isResultMode, thirdPlatFormObj, saveObj);
												break;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						builder.create().show();
					}
				}
			}
		});
	}

	/**
	 * Nothing is logged when FunctionUtil.judgeJsonObj returns true for the user object.
	 */
	public void track(JSONObject user, int payType) {
		if (!FunctionUtil.judgeJsonObj(user)) {
			String nickName = user.optString("nickName");
			String userName = user.optString("userName");
			long userId = user.optLong("userId");
			JSONObject trackObj = new JSONObject();
			// The switch reads the PAYTYPE field, not the payType parameter; the only call passes
			// PAYTYPE, so the two agree. Any other value leaves the payment key out.
			switch (PAYTYPE) {
			case 1:
				try {
					trackObj.put("支付方式", "支付宝");
				} catch (JSONException e) {
				}
				break;
			case 2:
				try {
					trackObj.put("支付方式", "手机银联");
				} catch (JSONException e) {
				}
				break;
			}
			try {
				trackObj.put("用户Id", userId);
				trackObj.put("用户名称", userName);
				trackObj.put("用户昵称", nickName);
				traceEvent("购买_立即购买", trackObj);
			} catch (JSONException e) {}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PEOPLE1:
			if (data != null) {
				String number = data.getStringExtra("phoneNum");
				phone_et1.setText(number);
			}
			break;
		case SELECT_PEOPLE2:
			if (data != null) {
				String number = data.getStringExtra("phoneNum");
				phone_et.setText(number);
			}
			break;
		// Returning from login only refreshes userId, and only when data is present and
		// UserManager now has a user; no order is submitted.
		case 100:
			// 登陆
			if (data != null) {
				JSONObject userJson = UserManager.getUserInfo(context);
				if (userJson != null) {
					userId = userJson.optLong("userId");
				}
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 处理银联手机支付控件返回的支付结果
		String result = UPOMP.getPayResult();
		if (!TextUtils.isEmpty(result)) {
			if (result.contains("UpPay.Rsp")){
				// "<respCode>" is 10 characters, so the substring starts right after the opening
				// tag; e.g. "<respCode>0000</respCode>" yields "0000".
				String respCode = result.substring(result.indexOf("<respCode>") + 10,
					result.indexOf("</respCode>"));
				Resources res = getResources();
				// Only respCode "0000" logs success, shows the success toast and passes the full
				// result to submitOrder; any other code shows the failure dialog instead.
				if ("0000".equals(respCode)) {
					try {
						JSONObject json = new JSONObject();
						json.put("用户Id", userId);
						json.put("用户昵称", nickName);
						json.put("支付方式", "手机银联");
						traceEvent("购买_支付成功", json);
					} catch (JSONException e) {
					}
					toastMsg(res.getString(R.string.cinema_detail_pur_pay_success));
					UnionPayUtil unionPayUtil = new UnionPayUtil(CinemaPurchaseActivity.this, "2");
					unionPayUtil.submitOrder(context, result);
				} else {
					// 支付失败，弹出提示框
					FunctionUtil.showDialog(context, res.getString(R.string.soft_tips),
							res.getString(R.string.cinema_detail_pur_pay_fail_save_tips), R.drawable.infoicon);
				}
			}
		}
	}
}
