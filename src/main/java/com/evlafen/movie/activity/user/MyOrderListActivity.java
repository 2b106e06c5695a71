/*
 * Shows the signed-in user's ticket orders as a list that loads ten per page from the server and
 * requests the next page when the user scrolls to the bottom. initPage reads the user id and
 * requests page 0. The scroll listener and getUserOrders share pageIndex, totalPage and the
 * isLoadingTicket gate, so only one request runs at a time. Each successful page is passed to the
 * adapter together with the locally stored unpaid orders. Tapping a row's pay button starts Alipay
 * or UnionPay for that order, and onResume reads the UnionPay result.
 */
package com.evlafen.movie.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.adapter.user.UserOrderListAdapter2;
import com.evlafen.movie.dao.user.OrderDao;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.AlipayUtil;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.util.UnionPayUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.unionpay.upomp.tbow.activity.UPOMP;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：我的订单列表Activity
 */
public class MyOrderListActivity extends BaseMenuActivity implements View.OnClickListener{
	private TextView title_tv;
	private ImageButton left_ibtn;
	private ListView ticket_listview;
	private TextView tips_tv;
	
	/** 电影票相关 */
	//分页规则
	private int ticketPageSize = 10;
	/**
	 * Index of the next page to request; it advances only after a usable response, so a failed
	 * request retries the same page.
	 */
	private int ticketPageIndex = 0;
	private int ticketTotalPage = 1;
	//参数
	private boolean isTicketListFirstLoad = true;
	/**
	 * Acts as a gate where true means no request is running: getUserOrders clears it, and only a
	 * success with data or a failure sets it back.
	 */
	private boolean isLoadingTicket = true;
	/**
	 * Once true, the scroll listener stops checking and sends no more requests until
	 * onActivityResult clears it.
	 */
	private boolean isTicketListLastPage = false;
	private long userId;
	private UserOrderListAdapter2 userOrderListAdapter;
	/**
	 * Checked before rereading local unpaid orders; nothing in this class sets it true, so they
	 * are reread on each successful page.
	 */
	private boolean isLoadLocalOrder = false;
	/**
	 * Request code expected back from the review screen; a RESULT_OK answer with data triggers a
	 * full reload.
	 */
	private int ADDREVIEWREQUETCODE = 2;
	private JSONArray localOrders = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_order_list);
		setUpViews();
	}
	
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		left_ibtn = (ImageButton) findViewById(R.id.back_ib);
		ticket_listview = (ListView) findViewById(R.id.order_lv);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
	}
	
	protected void initPage() {
		super.initPage();
		// Without a logged-in user there is no userId to query, so the screen closes at once.
		JSONObject userJson = UserManager.getUserInfo(context);
		if(userJson == null){
			toastMsg("未登录，不能查看");
			finish();
		}else{
			userId = userJson.optLong("userId");
			title_tv.setText("订单列表");
			getUserOrders();
		}
	}
	
	protected void setEvent() {
		super.setEvent();
		left_ibtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 事件追踪
				traceEvent("用户订单_返回按钮");
				finish();
			}
		});
		
		ticket_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(isTicketListFirstLoad){//第一次加载不提交数据
					isTicketListFirstLoad = false;
				}else{
					if(!isTicketListLastPage){
						// Worked example: with totalPage 3, pages 0, 1 and 2 load and pageIndex
						// becomes 3, so the next scroll marks the last page instead of requesting.
						if (ticketPageIndex >= ticketTotalPage) {// 是否已经是末页
							isTicketListLastPage = true;
						} else {
							// Loads only when the last item is visible and no request is in
							// flight, so repeated scroll callbacks at the bottom send a single
							// request.
							if (firstVisibleItem + visibleItemCount == totalItemCount && isLoadingTicket) {// 是否加载数据
								getUserOrders();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * 描述：获取用户订单
	 */
	private void getUserOrders(){
		//判断网络
		if(!NetworkHelper.isNetworkAvailable(context)){
			// Returning here leaves isLoadingTicket unchanged, so a later scroll to the bottom can
			// try again.
			toastMsg(getResources().getString(R.string.error_network));
			return;
		}
		// Cleared before the request so that scroll callbacks during the request cannot start
		// another page.
		isLoadingTicket = false;//加载中，停止加载新订单
		//API参数
		String url = "http://203.0.113.1:8080/MovieApi/ticket/getMyOrderList.action";
		ArrayList<ParameterVO> reqList = new ArrayList<ParameterVO>();
		reqList.add(new ParameterVO("userId", userId));
		reqList.add(new ParameterVO("pageIndex", ticketPageIndex));
		reqList.add(new ParameterVO("pageSize", ticketPageSize));
		GalHttpRequest req = GalHttpRequest.requestWithURLSign(context, url, reqList);
		req.setCacheEnable(false);
		final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
		progressDialog.show();
		req.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack(){

			@Override
			public void loadSuccess(JSONObject result) {
				progressDialog.cancel();
				JSONObject data = result.optJSONObject("data");
				// When judgeJsonObj flags the data object, the no-orders tip shows and
				// isLoadingTicket stays false, so scrolling requests no further pages.
				if(FunctionUtil.judgeJsonObj(data)){
					setTipsInfo(true);
				} else {
					ticketTotalPage = data.optInt("totalPage");
					JSONArray array = data.optJSONArray("record");
					setTipsInfo(false);
					ticketPageIndex++;//总数据页+1
					isLoadingTicket = true;
					ticket_listview.setVisibility(View.VISIBLE);
					if(!isLoadLocalOrder){
						localOrders = getLocalUnPayOrders();
					}
					if(FunctionUtil.judgeJsonArray(array)){
						setTipsInfo(true);
					}else{
						// The first page creates the adapter and later pages append to it;
						// onActivityResult nulls it so that a reload starts a new list.
						if(userOrderListAdapter == null){
							userOrderListAdapter = new UserOrderListAdapter2(context, array,localOrders,MyOrderListActivity.this);
							ticket_listview.setAdapter(userOrderListAdapter);
						}else{
							userOrderListAdapter.appendData(array,localOrders);
						}
					}
				}
			}

			@Override
			public void loadFailure(String failureMsg) {
				progressDialog.cancel();
				isLoadingTicket = true;
				toastMsg(failureMsg);
			}
			
		});
	}
	
	/**
	 * 描述：获取本地未支付的订单
	 */
	private JSONArray getLocalUnPayOrders(){
		JSONArray localOrders;
		OrderDao orderDao = new OrderDao(context);
		try {
			localOrders = orderDao.getUnpayOrder(userId);
		} catch (Exception e) {
			// Any DAO failure falls back to an empty array, so the adapter always receives a
			// non-null array of local orders.
			localOrders = new JSONArray(); 
		}
		return localOrders;
	}
	
	/**
	 * 描述：提示文字
	 */
	private void setTipsInfo(boolean isTips){
		String tips = getResources().getString(R.string.there_is_no_orders);
		if(isTips){
			tips_tv.setVisibility(View.VISIBLE);
			tips_tv.setText(tips);
		}else{
			tips_tv.setVisibility(View.GONE);
			ticket_listview.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Rows carry their order JSON in the button tag; payType 1 selects Alipay, 2 selects
		// UnionPay, and anything else only shows a message.
		JSONObject order = (JSONObject) v.getTag();
		int payType = order.optInt("payType");
		String payTypeSel = "";
		
		switch (id) {
			case R.id.pay_order_tv:
				if(1 == payType){
					payTypeSel = "支付宝支付";
					//支付宝支付
					AlipayUtil alipay = new AlipayUtil(context, "1", mixpanelAPI);
					alipay.pay(null, order);
				}else if(2 == payType){
					payTypeSel = "手机银联支付";
					//银联支付
					boolean isResultMode = true;
					UnionPayUtil pay = new UnionPayUtil(MyOrderListActivity.this, "1");
					pay.pay(isResultMode, null, order);
				}else{
					toastMsg("没有提供相关插件进行支付");
				}
				// 事件追踪
				try {
					// The tracking event is sent on every pay tap; payTypeSel stays an empty
					// string for unsupported types, and JSON errors are ignored.
					JSONObject prop = new JSONObject();
					prop.put("支付方式", payTypeSel);
					prop.put("用户Id", userId);
					traceEvent("用户订单_继续支付订单",prop);
				} catch (JSONException e) {
				}
				break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		String result = UPOMP.getPayResult();// 获取银联支付结果
		if (!TextUtils.isEmpty(result) && result.contains("UpPay.Rsp")) {
			// Offset 10 is the length of the opening respCode tag, so the substring is exactly the
			// text between the opening and closing tags.
			int startPos = result.indexOf("<respCode>") + 10;
			int endPos = result.indexOf("</respCode>");
			// Only code 0000 counts as success; any other code shows the failure dialog.
			String resultCode = result.substring(startPos, endPos);
			// 支付成功
			if ("0000".equals(resultCode)) {
				//事件追踪
				try{
					JSONObject prop = new JSONObject();
					prop.put("用户Id",userId);
					prop.put("用户昵称",UserManager.getUserInfo(context).optString("nickName"));
					prop.put("支付方式", "手机银联");		
					traceEvent("购买_支付成功", prop);
				}catch(JSONException e){
				}
				toastMsg(getResources().getString(R.string.cinema_detail_pur_pay_success));
				// 提交支付结果
				UnionPayUtil pay = new UnionPayUtil(MyOrderListActivity.this, "1");
				pay.submitOrder(context, result);
			} else // 支付失败
			{
				FunctionUtil.showDialog(
						context,
						context.getResources().getString(R.string.soft_tips),
						getResources().getString(R.string.cinema_detail_pur_pay_fail),
						R.drawable.infoicon);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ADDREVIEWREQUETCODE && resultCode == RESULT_OK && data != null){//添加评论成功,重新加载数据
			// Resets the paging state so the reload below starts from page 0 with a new adapter;
			// isTicketListFirstLoad is left unchanged.
			userOrderListAdapter = null;
			ticket_listview.setVisibility(View.GONE);
			ticketPageIndex = 0;
			isTicketListLastPage = false;
			isLoadLocalOrder = false;
			getUserOrders();
		}
	}
}
