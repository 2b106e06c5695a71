/*
 * Runs a two-pane screen for topping up a points card and for looking up a card's balance, with a
 * ViewFlipper holding both panes and changeBtn switching between them. When the page starts,
 * getCountPrice loads the price list and builds it into count_price_layout row by row. A top-up
 * runs in three stages: charge calls validate for local checks, asks the server to confirm the
 * card number, and then hands the parameters to UnionPayUtil or AlipayUtil depending on PAYTYPE,
 * which the pay-type dialog sets. UnionPay's outcome is read back in onResume through UPOMP, and
 * search fills the result text views from the server's reply.
 */
package com.evlafen.movie.activity.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.dialog.PopDialog;
import com.evlafen.movie.util.AlipayUtil;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.util.UnionPayUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.unionpay.upomp.tbow.activity.UPOMP;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvlafenCardActivity extends BaseMenuActivity {
	
	private ImageView back_ib;
	
	private ViewFlipper view_flipper;
	
	private Button card_puchase_btn, card_search_btn, charge_btn, search_btn;
	
	/**
	 * Holds the tab button that changeBtn selected last. The tab listeners compare against it so
	 * that tapping the tab already showing does nothing. It stays null until initPage selects
	 * charge_btn.
	 */
	private Button cur_btn;
	
	private TextView payType_tv;
	
	private EditText point_charge_et, card_charge_et, card_search_et;
	
	private LinearLayout count_price_layout, search_result_layout;  //动态生成
	
	private TextView card_search_des_tv, card_num_tv, card_status_tv, card_valid_date_tv, card_total_point_tv, card_remain_point_tv;  //动态更新值
	
	/**
	 * Read again from the card field by validate and charge each time they run, so it reflects the
	 * field at the moment of the check.
	 */
	private String cardNum;  //输入的卡号
	
	private String pointNum;  //填入的点数
	
	/**
	 * Child index inside view_flipper. The charge pane must be the first child of the layout for
	 * index 0 to show it.
	 */
	private int DISPLAY_CHARGE = 0;      //充值卡
	
    /**
     * Child index for the search pane, which must be the second child of view_flipper.
     */
    private int DISPLAY_SEARCH = 1;      //搜索点数
    
    /**
     * Sent as the payType parameter, and it chooses the branch in charge: 2 goes to UnionPayUtil
     * and 1 goes to AlipayUtil. Any other value passes the card check but starts no payment.
     */
    private int PAYTYPE = 2;  //支付方式，此处默认为银联支付
		
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// findViewById in getViewFromPage finds views only after this layout is set, so the layout
		// is set before setUpViews.
		setContentView(R.layout.user_evlafen_card);
		setUpViews();
	}


	@Override
	protected void getViewFromPage(){
		super.getViewFromPage();
		
		back_ib = (ImageView) findViewById(R.id.back_ib);
		view_flipper = (ViewFlipper) findViewById(R.id.view_flipper);
		card_puchase_btn = (Button) findViewById(R.id.card_purchase_btn);
	    card_search_btn = (Button)findViewById(R.id.card_search_btn);
	    charge_btn = (Button) findViewById(R.id.charge_btn);
	    search_btn = (Button) findViewById(R.id.search_btn);
	    payType_tv = (TextView) findViewById(R.id.payType_tv);
	    point_charge_et = (EditText) findViewById(R.id.point_charge_et);
	    card_charge_et = (EditText) findViewById(R.id.card_charge_et);
	    card_search_et = (EditText) findViewById(R.id.card_search_et);
	    count_price_layout = (LinearLayout) findViewById(R.id.count_price_layout);
	    search_result_layout = (LinearLayout) findViewById(R.id.search_result_layout);
	    card_search_des_tv = (TextView) findViewById(R.id.card_search_des_tv);
	    card_num_tv = (TextView) findViewById(R.id.card_num_tv);
	    card_status_tv = (TextView) findViewById(R.id.card_status_tv);
	    card_valid_date_tv = (TextView) findViewById(R.id.card_valid_date_tv);
	    card_total_point_tv = (TextView) findViewById(R.id.card_total_point_tv);
	    card_remain_point_tv = (TextView) findViewById(R.id.card_remain_point_tv);
	}


	@Override
	protected void initPage(){
		super.initPage();
		
		// The request is asynchronous, so the price rows are added whenever the response arrives,
		// which can be after the page is already showing.
		getCountPrice();
		
		//默认首先进入的是充值卡
		changeBtn(charge_btn);
		
	}


	@Override
	protected void setEvent(){
		super.setEvent();
		
		back_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		charge_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skips changeBtn when this tab is already active, so no view switch or recolour
				// happens.
				if(cur_btn != charge_btn){
					changeBtn(charge_btn);
				}
			}
		});
		
		search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cur_btn != search_btn){
					changeBtn(search_btn);
				}
			}
		});
		
		payType_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				PopDialog dlg = new PopDialog();
				// context and display come from BaseMenuActivity. The dialog lists the same array
				// that is read below, so a clicked position indexes the label shown.
				Dialog dialog = dlg.popDialog(context, display, R.array.pay_type_array);
				dialog.show();
				final String[] data = getResources().getStringArray(R.array.pay_type_array);
				
				dlg.setOnDialogItemClickListener(new PopDialog.OnDialogItemClickListener() {
					
					@Override
					public void onItemClick(int position) {
						// Position 0 sets code 2 and position 1 sets code 1, each with its
						// matching label. Any other position leaves both PAYTYPE and the label
						// unchanged.
						switch (position) {
						case 0:
							PAYTYPE = 2;
							payType_tv.setText(data[position]);
							break;
						case 1:
							PAYTYPE = 1;
							payType_tv.setText(data[position]);
							break;

						default: 
							break;
						}
						
					}
				});
			}
		});
		
		card_puchase_btn.setOnClickListener(new View.OnClickListener() {         //充值
			
			@Override
			public void onClick(View v) {
				charge();
					
			}
		});
		
		card_search_btn.setOnClickListener(new View.OnClickListener() {          //查询
			
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}
	
	/*
         * 获取点数购买价格信息
	 */
	private void getCountPrice(){
		// With no network the request is never sent and count_price_layout gets no rows, with no
		// message shown.
		if(NetworkHelper.isNetworkAvailable(context)){
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/card/getCountPriceList.action", params);
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
				
				@Override
				public void loadSuccess(JSONObject result) {
					// When FunctionUtil.judgeJsonObj flags the response, nothing is added to the
					// table.
					if (FunctionUtil.judgeJsonObj(result)){
						
					}else{
						JSONArray data = result.optJSONArray("data");
						// The header row is built only after the data array passes its check, so
						// an empty list produces neither a header nor any rows.
						if (!FunctionUtil.judgeJsonArray(data)){
							int color = getResources().getColor(android.R.color.white);
							LinearLayout layout1 = new LinearLayout(context);
							layout1.setMinimumHeight((int)getResources().getDimension(R.dimen.card_head_height));
							layout1.setBackgroundColor(getResources().getColor(R.color.dl_card_bg));
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							layout1.setOrientation(LinearLayout.HORIZONTAL);
							layout1.setLayoutParams(params);
							layout1.setGravity(Gravity.CENTER_HORIZONTAL);
							TextView text = new TextView(context);
							text.setText("每点价格");
							text.setGravity(Gravity.CENTER);
							text.setTextColor(color);
							LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							// Each of the three cells has weight 1, so they share the row's spare
							// width equally and the columns stay aligned across rows.
							txtParams.weight = 1;
							layout1.addView(text, txtParams);
							
							TextView text1 =new TextView(context);
							text1.setText("充值点数");
							text1.setTextColor(color);
							text1.setGravity(Gravity.CENTER);
							layout1.addView(text1, txtParams);
							
							TextView text2 = new TextView(context);
							text2.setText("使用期限");
							text2.setTextColor(color);
							text2.setGravity(Gravity.CENTER);
							layout1.addView(text2, txtParams);
							count_price_layout.addView(layout1);
							
							
							// Each entry adds a row of price, description and limit, followed by a
							// divider. For example, 3 entries add the header plus 3 rows and 3
							// dividers, which is 7 children in all.
							for (int i = 0; i < data.length(); i++) {
								JSONObject obj = data.optJSONObject(i);
								LinearLayout layout = new LinearLayout(context);
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								layout.setOrientation(LinearLayout.HORIZONTAL);
								layout.setLayoutParams(parms);
								layout.setGravity(Gravity.CENTER_HORIZONTAL);
								
								LinearLayout.LayoutParams txtPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								txtPrams.weight = 1;
								TextView price_count_tv = new TextView(context);
								// optDouble yields a double, so a countPrice of 1 shows as "1.0元".
								price_count_tv.setText(obj.optDouble("countPrice") + "元");
								price_count_tv.setGravity(Gravity.CENTER);
								layout.addView(price_count_tv, txtPrams);
								
								TextView charge_tv = new TextView(context);
								charge_tv.setText(obj.optString("countDes") + "");
								charge_tv.setGravity(Gravity.CENTER);
								layout.addView(charge_tv, txtPrams);
								
								TextView date_tv = new TextView(context);
								date_tv.setText(obj.optString("limitRemark") + "");
								date_tv.setGravity(Gravity.CENTER);
								layout.addView(date_tv, txtPrams);
								
								count_price_layout.addView(layout);
								
								TextView line_tv = new TextView(context);
								// Height is 1 pixel at full width, so the divider draws as a thin
								// line under each row.
								LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
								line_tv.setBackgroundResource(R.drawable.divider);
								count_price_layout.addView(line_tv, lineParam);
							}
						}
					}
					
				}
				
				@Override
				public void loadFailure(String failureMsg) {
					
				}
			});
		}
	}
	
	
	/*
         * 验证卡号
	 */
	private void validateCard(){
		if(NetworkHelper.isNetworkAvailable(context)){
			cardNum = card_charge_et.getText().toString().trim();
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("cardNumber", cardNum));
			
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/card/validateCardNumber.action", params);
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
				
				@Override
				public void loadSuccess(JSONObject result) {
					
					String response = result.optString("response");
					if(!"success".equals(response)){
					}
					
				}
				
				@Override
				public void loadFailure(String failureMsg) {
					
				}
			});
		}
	}
	
	
	/*
	 *充值校验  
	 */
	private boolean validate(){
		// The checks run in order, and the first one that fails shows its toast and leaves the
		// result false. For example, card "12a" with points "100" fails on the card characters,
		// and points "5001" fails the cap while "5000" passes.
		boolean flag = false;
		cardNum = card_charge_et.getText().toString().trim();
		if(TextUtils.isEmpty(cardNum)){
			toastMsg("卡号输入不能为空");
		}else{
			pointNum = point_charge_et.getText().toString().trim();
			if(TextUtils.isEmpty(pointNum)){
				toastMsg("充值点数不能为空");
			}else{
				if(!isNumber(cardNum)){
					toastMsg("输入卡号包含非法字符");
				}else if(!isNumber(pointNum)){
					toastMsg("输入点数包含非法字符");
				}else if(Integer.parseInt(pointNum) > 5000){
					toastMsg("充值点数不能大于5000");
				}else{
					flag = true;
				}
			}
		}
		
		return flag;
	}
	
	private boolean isNumber(String num){
		// Matches one or more ASCII digits across the whole string because matches() is used.
		// Input such as "", "-5" or "1 2" returns false.
		String patern = "[0-9]{1,}";
		Pattern pattern = Pattern.compile(patern);
		Matcher matcher = pattern.matcher(num);
		boolean flag = matcher.matches();
		return flag;
	}
	
	private void charge(){
		// The network check comes before validation, so while offline none of the input messages
		// appear.
		if(!NetworkHelper.isNetworkAvailable(context)){
			toastMsg(getResources().getString(R.string.error_network));
		}else{
			if(validate()){
				cardNum = card_charge_et.getText().toString().trim();
				ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
				params.add(new ParameterVO("cardNumber", cardNum));
				
				GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/card/validateCardNumber.action", params);
				// The server must confirm the card number before any payment starts. The payment
				// code runs only inside this callback.
				request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
					
					@Override
					public void loadSuccess(JSONObject result) {
						
						String response = result.optString("response");
						if(!"success".equals(response)){
							toastMsg("充值卡号不存在，不能进行充值");
						}else{
							// This list is separate from the outer one. It reads the raw field
							// text at the moment the response arrives, so edits made while the
							// request was in flight are what gets sent.
							ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
							params.add(new ParameterVO("pointNum", point_charge_et.getText().toString()));
							params.add(new ParameterVO("cardNumber", card_charge_et.getText().toString()));
							params.add(new ParameterVO("payType", Integer.valueOf(PAYTYPE)));
							
							switch (PAYTYPE) {
							case 2:      //银联支付
								boolean isResultMode = true;
								UnionPayUtil unionPay = new UnionPayUtil(EvlafenCardActivity.this, "2"); //卡支付标志 为 2
								unionPay.payForCard(isResultMode, params);
								break;
							case 1:             //支付宝
								AlipayUtil alipay = new AlipayUtil(context, "2", mixpanelAPI); //卡支付标志 为 2
								alipay.payForCard(params);
								break;
							default:
								break;
							}
						}
					}
					
					@Override
					public void loadFailure(String failureMsg) {
						// A failed request shows the same message as an unknown card, so the user
						// cannot tell a network failure from a bad number.
						toastMsg("充值卡号不存在，不能进行充值");
					}
				});
			}
		}		
	}
	
	private void search(){
		if(!NetworkHelper.isNetworkAvailable(context)){
			toastMsg(getResources().getString(R.string.error_network));
		}else{
			// Only empty input is rejected here. Unlike charge, the number gets no digit check
			// before it is sent.
			String cardSearchNum = card_search_et.getText().toString().trim();
			if(TextUtils.isEmpty(cardSearchNum)){
				toastMsg("查询卡号不能为空");
			}else{
				ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
				params.add(new ParameterVO("cardNumber", cardSearchNum));
				
				// The dialog is shown before the request starts and cancelled first thing in both
				// callbacks, so it closes whichever way the request ends.
				final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog2(context, "正在查询卡号点数信息");
				progressDialog.show();
				
				GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/card/evlafenCardSearch.action", params);
				request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
					
					@Override
					public void loadSuccess(JSONObject result) {
						progressDialog.cancel();
						if(FunctionUtil.judgeJsonObj(result)){
							toastMsg("查询结果为空");
							card_search_des_tv.setVisibility(View.VISIBLE);
						}else{
							JSONObject data = result.optJSONObject("data");
							// data can be missing or flagged, and setSearchInfo handles that by
							// showing the description instead of the results.
							setSearchInfo(data);
						}
					}
					
					@Override
					public void loadFailure(String failureMsg) {
						progressDialog.cancel();
						toastMsg(failureMsg);
					}
				});
			}
		}
	}
	
	/*
         * 查询卡点数信息
	 */
	private void setSearchInfo(JSONObject data){
		// The two views swap visibility so that exactly one of the description and the result
		// block is showing.
		if(FunctionUtil.judgeJsonObj(data)){
			search_result_layout.setVisibility(View.GONE);
			card_search_des_tv.setVisibility(View.VISIBLE);
		}else{
			card_search_des_tv.setVisibility(View.GONE);
			search_result_layout.setVisibility(View.VISIBLE);
			
			String cardNumber = data.optString("cardNumber");                       //卡号
			String cardStatus = data.optString("cardStatus");                       //卡状态
			String cardValidDate = data.optString("cardValidDate");                 //有效期至
			String cardTotalPoint = data.optString("cardTotalPoint");               //主卡可用总点
			String cardRemainPoint = data.optString("cardRemainPoint");             //主卡剩余点
			card_num_tv.setText(cardNumber);
			card_status_tv.setText(cardStatus);
			card_valid_date_tv.setText(cardValidDate);
			card_total_point_tv.setText(cardTotalPoint + "");
			card_remain_point_tv.setText(cardRemainPoint + "");
		}
	}
    
	
		
	@Override
	public void onResume(){
		super.onResume();
		
		// Runs on every resume. It returns early when UPOMP has no result or the result lacks
		// "UpPay.Rsp", so an ordinary return to the screen does nothing.
		String payResult=UPOMP.getPayResult();
		if(TextUtils.isEmpty(payResult)||!payResult.contains("UpPay.Rsp")){
			return;
		}
		
		// The offset 10 is the length of "<respCode>", so for "...<respCode>0000</respCode>..."
		// the substring is "0000".
		String resp_code=payResult.substring(payResult.indexOf("<respCode>")+10,payResult.indexOf("</respCode>"));
		// Only "0000" counts as success. That path shows the toast and passes the full result text
		// to submitOrder, while any other code shows the failure dialog.
		if("0000".equals(resp_code)){
			toastMsg(getResources().getString(R.string.cinema_detail_pur_pay_success));
			UnionPayUtil unionPayUtil = new UnionPayUtil(this, "2");
			unionPayUtil.submitOrder(context, payResult);
		}else{
			FunctionUtil.showDialog(context, context.getResources().getString(R.string.soft_tips), "支付失败", R.drawable.infoicon);
		}
		
	}
			
	private void changeBtn(Button btn){
		Resources res = getResources();
		// Buttons are compared by reference. A button that is neither tab leaves the pane and
		// colours as they were, but still becomes cur_btn.
		if(charge_btn == btn){
			view_flipper.setDisplayedChild(DISPLAY_CHARGE);
			charge_btn.setBackgroundColor(res.getColor(android.R.color.white));
			search_btn.setBackgroundColor(res.getColor(R.color.common_btn_bg));
		}else if(search_btn == btn){
			view_flipper.setDisplayedChild(DISPLAY_SEARCH);
			charge_btn.setBackgroundColor(res.getColor(R.color.common_btn_bg));
			search_btn.setBackgroundColor(res.getColor(android.R.color.white));
		}
		cur_btn = btn;
	}
	

}
