/*
 * Shows a user's ticket orders in a list that is fetched page by page from a remote endpoint.
 * initPage reads the userId extra and requests the first page. After that, the scroll listener
 * asks for the next page when the last row comes into view. The scroll listener and the response
 * callback share ticketPageIndex, ticketTotalPage and isLoadingTicket. Each successful response
 * moves the page index forward and then either creates the adapter or appends to it. A result for
 * ADDREVIEWREQUETCODE clears the adapter and the paging state, then reloads from page zero.
 */
package com.evlafen.movie.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.adapter.user.UserOrderListAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserOrderListActivity extends BaseMenuActivity implements
		View.OnClickListener {

	private ImageButton left_ibtn;

	private ListView ticket_listview;

	private TextView tips_tv;

	private TextView title_tv;

	private long userId;

	/**
	 * Number of rows asked for in each request, sent as pageSize next to pageIndex.
	 */
	private int ticketPageSize = 10;

	/**
	 * Zero-based index of the next page to fetch. It rises only after a response with a non-empty
	 * data object, so after a failure the same page is requested again.
	 */
	private int ticketPageIndex = 0;

	/**
	 * Starts at 1, so the page-count check in the scroll listener cannot end paging before any
	 * response arrives. Each response replaces it with its totalPage.
	 */
	private int ticketTotalPage = 1;

	/**
	 * Makes the scroll listener skip its first onScroll callback, so that callback cannot start a
	 * load by itself.
	 */
	private boolean isTicketListFirstLoad = true;

	/**
	 * True when another page may be requested. It is cleared as a request starts and set back when
	 * a response carries a non-empty data object or the request fails.
	 */
	private boolean isLoadingTicket = true;

	/**
	 * Once this is set, the scroll listener stops requesting pages. Only onActivityResult clears
	 * it again.
	 */
	private boolean isTicketListLastPage = false;

	private int ADDREVIEWREQUETCODE = 2;

	private JSONArray localOrders = new JSONArray();

	private UserOrderListAdapter userOrderListAdapter;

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

	@Override
	protected void initPage() {
		super.initPage();

		title_tv.setText("订单列表");

		// The default is 0 when the extra is absent, and the value is sent unchanged as userId.
		userId = getIntent().getLongExtra("userId", 0);

		getUserOrders();
	}

	@Override
	protected void setEvent() {
		super.setEvent();

		left_ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

				// Example with totalPage 3: three successful loads leave ticketPageIndex at 3, so
				// the next scroll sets the last-page flag. Before that, a load starts only when
				// the last row is visible (first + visible == total) and no request is running.
				if (isTicketListFirstLoad) {
					isTicketListFirstLoad = false;
				} else {
					if (!isTicketListLastPage) {
						if (ticketPageIndex >= ticketTotalPage) {
							isTicketListLastPage = true;
						} else {
							if (((firstVisibleItem + visibleItemCount) == totalItemCount)
									&& isLoadingTicket) {
								getUserOrders();
							}
						}
					}
				}
			}
		});

	}

	private void getUserOrders() {

		// Returns before the loading flag or the page index change, so a later scroll can try
		// again.
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(getResources().getString(R.string.error_network));
			return;
		}

		isLoadingTicket = false;
		String getMyOrder_url = "http://203.0.113.10:8080/MovieApi/ticket/getMyOrderList.action";

		ArrayList<ParameterVO> paramsList = new ArrayList<ParameterVO>();
		paramsList.add(new ParameterVO("userId", userId));
		paramsList.add(new ParameterVO("pageIndex", ticketPageIndex));
		paramsList.add(new ParameterVO("pageSize", ticketPageSize));

		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
				getMyOrder_url, paramsList);

		request.setCacheEnable(false);

		// 加载对话框
		final ProgressDialog progressDialog = FunctionUtil
				.getLoadDataDialog(context);

		progressDialog.show();

		request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

			@Override
			public void loadSuccess(JSONObject json) {

				// 加载对话框消失
				progressDialog.cancel();

				JSONObject data = json.optJSONObject("data");
				// When judgeJsonObj accepts data as empty, only the no-orders tip is shown. The
				// page index stays as it was.
				if (FunctionUtil.judgeJsonObj(data)) {
					setTipsInfo(true);
				} else {
					// optInt gives 0 when totalPage is missing. The index check in the scroll
					// listener then marks the last page on the next scroll.
					ticketTotalPage = data.optInt("totalPage");
					JSONArray record = data.optJSONArray("record");

					setTipsInfo(false);

					// The page counts as used even when record turns out to be empty.
					ticketPageIndex++;

					isLoadingTicket = true;
					ticket_listview.setVisibility(View.VISIBLE);

					if (FunctionUtil.judgeJsonArray(record)) {
						setTipsInfo(true);
					} else {
						// The first page creates the adapter. Later pages append to it, so the
						// earlier rows stay.
						if (userOrderListAdapter == null) {
							userOrderListAdapter = new UserOrderListAdapter(
									context, record, UserOrderListActivity.this);
							ticket_listview.setAdapter(userOrderListAdapter);
						} else {
							userOrderListAdapter.appendData(record);
						}
					}
				}
			}

			@Override
			public void loadFailure(String failureMsg) {
				// 加载对话框消失
				progressDialog.cancel();
				// The page index is unchanged, so the next scroll to the bottom requests the same
				// page again.
				isLoadingTicket = true;
			}
		});
	}

	/**
	 * true shows the no-orders text. false hides the tip and shows the list.
	 */
	private void setTipsInfo(boolean isHandlerTips) {
		String noTips = getResources().getString(R.string.there_is_no_orders);
		if (isHandlerTips) {
			tips_tv.setVisibility(View.VISIBLE);
			tips_tv.setText(noTips);
		} else {
			tips_tv.setVisibility(View.GONE);
			ticket_listview.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ADDREVIEWREQUETCODE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Dropping the adapter means the next successful load builds a new one through
					// setAdapter instead of appending to the old rows.
					userOrderListAdapter = null;

					ticket_listview.setVisibility(View.GONE);
					// Paging restarts at page zero. ticketTotalPage keeps its old value until the
					// response replaces it.
					ticketPageIndex = 0;
					isTicketListLastPage = false;
					getUserOrders();
				}
			}
		}

	}
}
