/*
 * Lists the cinemas returned by a local query for a voucher product type and opens a cinema's
 * detail screen on tap. initPage checks the cinemaId and productTypeDesc Intent extras; if either
 * is missing it shows an error and finishes. Otherwise getLocalKangouTicket queries by the current
 * city and the first character of the description on a background task. Its result is shown
 * through setDataToAdapter, or a tip toast is shown instead. Back and row taps also send trace
 * events.
 */
package com.evlafen.movie.activity.system;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.cinema.CinemaDetailActivity;
import com.evlafen.movie.adapter.system.KangouTicketListAdapter;
import com.evlafen.movie.dao.cinema.KangouCinemaTicketDao;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.util.FunctionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示接受康购卷的影院列表
 */
public class KangouTicketListActivity extends BaseMenuActivity {

	private ListView listview;
	/**
	 * Created on the first successful load; later loads append to it.
	 */
	private KangouTicketListAdapter adapter;
	private ImageButton back_ib;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_ticket_kangou_list);
		setUpViews();
	}
	
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		back_ib = (ImageButton)findViewById(R.id.back_ib);
		listview = (ListView)findViewById(R.id.listview);
		title = (TextView)findViewById(R.id.title_tv);
	}

	@Override
	protected void initPage() {
		super.initPage();
		// A missing cinemaId reads as 0, which is handled the same as a missing description.
		long cinemaId = getIntent().getLongExtra("cinemaId", 0);
		String productTypeDesc = getIntent().getStringExtra("productTypeDesc");
		if(TextUtils.isEmpty(productTypeDesc) || 0L == cinemaId){
			toastMsg(getResources().getString(R.string.error_load));
			// finish only schedules closing, so it is the else branch that keeps the load from
			// starting.
			finish();
		}else{
			title.setText("支持的影院");
			// Only the first character is kept, e.g. "XYZ" becomes "X"; the empty check above
			// ensures there is one.
			productTypeDesc = productTypeDesc.substring(0, 1);
			
			//获取支持康购的影院
			getLocalKangouTicket(productTypeDesc,cinemaId);
		}
	}
	
	@Override
	protected void setEvent() {
		super.setEvent();
		
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				traceEvent("适合的影院_返回按钮");
				finish();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Each adapter row is a JSONObject; its cinemaId and the whole object go to the
				// detail screen, with movieStatus as the string "1".
				JSONObject obj = (JSONObject)adapter.getItem(position);
				long cinemaId = obj.optLong("cinemaId");
				
				Intent i = new Intent(context,CinemaDetailActivity.class);
				i.putExtra("cinemaId", cinemaId);
				i.putExtra("movieStatus", "1");
				i.putExtra("cinemaBaseInfo", obj.toString());
				startActivity(i);
				
				// The trace event is sent after the detail screen is started, and a JSONException
				// only drops the event.
				try {
					JSONObject json = new JSONObject();
					json.put("选择的影院Id", cinemaId);
					json.put("影院名称", obj.optString("cinemaName"));
					traceEvent("适合的影院_重选影院",json);
				} catch (JSONException e) {}
			}
		});
	}
	
	/**
	 * Runs the query off the UI thread; the DAO is given the current city name and the product
	 * type, and cinemaId is not passed to it.
	 */
	private void getLocalKangouTicket(final String productTypeDesc,final long cinemaId){
		AsyncTask<Void, Void, JSONArray> task = new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Void... params) {
				KangouCinemaTicketDao dao = new KangouCinemaTicketDao(context);
				JSONArray array = null;
				try {
					String cityName = CommonManager.getInstance().getCity(context);
					array = dao.getTicketByCinemaIdProductType(cityName, productTypeDesc);
				} catch (Exception e) {}
				return array;
			}
			
			protected void onPostExecute(JSONArray result) {
				super.onPostExecute(result);
				// When judgeJsonArray returns true a tip toast is shown in place of rows.
				if(FunctionUtil.judgeJsonArray(result)){
					toastMsg(getResources().getString(R.string.cinema_detail_pur_no_kangou_tips));
				}else{
					setDataToAdapter(result);
				}
			}
		};
		task.execute();
	}
	
	private void setDataToAdapter(JSONArray data){
		if(adapter == null){
			adapter = new KangouTicketListAdapter(context, data);
			listview.setAdapter(adapter);
		}else{
			adapter.appendData(data);
		}
	}
}
