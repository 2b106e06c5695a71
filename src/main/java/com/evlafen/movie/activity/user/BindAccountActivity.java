/*
 * Shows on/off switches for linked third-party accounts and lets the user start linking or
 * unlinking each one. Each onResume reads the stored user JSON through UserManager, caches the
 * user id and per-service uid fields, and paints each switch from them. A switch change checks its
 * cached uid: empty or "{}" opens OAuthWebViewActivity with a type string and request code 100,
 * otherwise a confirmation dialog leads to an unbind request. A successful unbind saves the
 * returned user data and re-reads the status, and an OK result from the OAuth screen is handed to
 * this activity's caller before it closes.
 */
package com.evlafen.movie.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends BaseMenuActivity {
	private TextView title_tv;
	private ImageButton back_Ib;
	private ToggleButton douban_iv;
	private ToggleButton taobao_iv;
	private ToggleButton xinlang_iv;
	private ToggleButton tengxun_iv;
	private ToggleButton renren_iv;
	
	/**
	 * Filled from the stored user info on each resume; optLong gives 0 when the key is absent, and
	 * that 0 is then sent with bind and unbind requests.
	 */
	private long userId;
	private String doubanUid;
	private String taobaoUid;
	private String weiboUid;
	private String tengxunUid;
	private String renrenUid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bind_account);
		setUpViews();
	}
	
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		
		title_tv = (TextView)findViewById(R.id.title_tv);
		back_Ib = (ImageButton)findViewById(R.id.back_ib);
		douban_iv = (ToggleButton)findViewById(R.id.douban_iv);
		taobao_iv = (ToggleButton)findViewById(R.id.taobao_iv);
		xinlang_iv = (ToggleButton)findViewById(R.id.xinlang_iv);
		tengxun_iv = (ToggleButton)findViewById(R.id.tengxun_iv);
		renren_iv = (ToggleButton)findViewById(R.id.renren_iv);
	}
	
	@Override
	protected void initPage() {
		super.initPage();
		title_tv.setText("绑定第三方账户");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getThirdAccountStatus();
	}
	
	private void getThirdAccountStatus(){
		JSONObject userinfo = UserManager.getUserInfo(this);
		if(userinfo != null){
			userId = userinfo.optLong("userId");

			doubanUid = userinfo.optString("doubanUid", "");
			setStatus(doubanUid, douban_iv);

			taobaoUid = userinfo.optString("taobaoUid", "");
			setStatus(taobaoUid, taobao_iv);

			weiboUid = userinfo.optString("weiboUid", "");
			setStatus(weiboUid, xinlang_iv);

			tengxunUid = userinfo.optString("tengxunUid", "");
			setStatus(tengxunUid, tengxun_iv);

			renrenUid = userinfo.optString("renrenUid", "");
			setStatus(renrenUid, renren_iv);
		}
	}
	private void setStatus(String uid, ToggleButton toggleButton){
		// A uid counts as linked only when it is non-empty and not the literal "{}", e.g. "" and
		// "{}" both draw switch_off while "12345" draws switch_on; the background is set by hand,
		// not from the toggle's checked state.
		if((!TextUtils.isEmpty(uid)) && (!("{}".equals(uid))))
			toggleButton.setBackgroundResource(R.drawable.switch_on);
		else{
			toggleButton.setBackgroundResource(R.drawable.switch_off);
		}
	}
	private boolean checkUid(String uid){
		// Exact negation of the linked test in setStatus, so a switch drawn off starts linking and
		// one drawn on starts unlinking.
		return TextUtils.isEmpty(uid) || "{}".equals(uid);
	}
	
	@Override
	protected void setEvent() {
		super.setEvent();
		
		back_Ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				traceEvent("绑定账号_返回按钮");
				finish();
			}
		});
		
		douban_iv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				if(checkUid(doubanUid)){
					Intent intent = new Intent(context, OAuthWebViewActivity.class);
					intent.putExtra("type", "douban");
					intent.putExtra("userId", userId);
					startActivityForResult(intent, 100);
					// The source code string sent to the server on unbind and used by trackBind
					// names the service, "3" for this switch.
					trackBind("3");
				}else{
					unbindAccount("3", userId, "豆瓣", douban_iv);
				}
			}
		});
		
		xinlang_iv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				if(checkUid(weiboUid)){
					Intent intent = new Intent(context, OAuthWebViewActivity.class);
					intent.putExtra("type", "sina");
					intent.putExtra("userId", userId);
					startActivityForResult(intent, 100);
					trackBind("2");
				}else{
					unbindAccount("2", userId, "新浪微博", xinlang_iv);
				}
			}
		});
		
		tengxun_iv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				if(checkUid(tengxunUid)){
					Intent intent = new Intent(context, OAuthWebViewActivity.class);
					intent.putExtra("type", "qweibo");
					intent.putExtra("userId", userId);
					startActivityForResult(intent, 100);
					trackBind("5");
				}else{
					unbindAccount("5", userId, "腾讯微博", tengxun_iv);
				}
			}
		});
		
		taobao_iv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				if(checkUid(taobaoUid)){
					Intent intent = new Intent(context, OAuthWebViewActivity.class);
					intent.putExtra("type", "taobao");
					intent.putExtra("userId", userId);
					startActivityForResult(intent, 100);
					trackBind("4");
				}else{
					unbindAccount("4", userId, "淘宝账户", taobao_iv);
				}
			}
		});
	}
	
	private void unbindAccount(final String source, final long userId, final String title, final ToggleButton imageView){
		// Parameters are built once before the dialog opens, so the userId and source captured
		// here are what is sent if the user confirms.
		final ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("userId", Long.valueOf(userId)));
		params.add(new ParameterVO("source", source));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提示").setMessage("确定要解除" + title +"账户绑定吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GalHttpRequest request =  GalHttpRequest.requestWithURLSign(context,
						"http://203.0.113.1:8080/MovieApi/user/unBindAccount.action", params);
				request.setCacheEnable(false);
				final ProgressDialog progressDialog = FunctionUtil
						.getSubmitDataDialog(context);
				progressDialog.show();
				request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
					
					@Override
					public void loadSuccess(JSONObject result) {
						progressDialog.cancel();
						trackUnBind(source);
						String message = result.optString("message");
						toastMsg(message);
						JSONObject user = result.optJSONObject("data");
						if(user != null){
							String userinfo = user.toString();
							// Saving the returned user object before re-reading status lets
							// getThirdAccountStatus pick up the new uid values; without data the
							// old stored info is read back.
							UserManager.saveUserInfo(BindAccountActivity.this, userinfo);
						}
						// The switch is forced off even if the re-read below still finds the uid
						// set, in which case setStatus draws it on again.
						imageView.setBackgroundResource(R.drawable.switch_off);
						getThirdAccountStatus();
					}
					
					@Override
					public void loadFailure(String failureMsg) {
						progressDialog.cancel();
						// On failure nothing is saved or redrawn, so the switch and cached uid
						// stay as they were.
						toastMsg(failureMsg);
					}
				});
			}
		}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	private void trackBind(String source){
		JSONObject json = new JSONObject();
		// Any JSONException is swallowed, so the event is still logged, only without the user id.
		try {
			json.put("用户Id", userId);
		} catch (JSONException e) {}
		// Only sources "3", "5" and "2" map to an event name; any other value, such as "4", logs
		// nothing.
		if("3".equals(source)){
			traceEvent("绑定账号_绑定豆瓣", json);
		}else if("5".equals(source)){
			traceEvent("绑定账号_绑定腾讯", json);
		}else if("2".equals(source)){
			traceEvent("绑定账号_绑定新浪", json);
		}
	}
	private void trackUnBind(String source){
		JSONObject json = new JSONObject();
		try {
			json.put("用户Id", userId);
		} catch (JSONException e) {}
		if("3".equals(source)){
			traceEvent("绑定账号_取消绑定豆瓣", json);
		}else if("5".equals(source)){
			traceEvent("绑定账号_取消绑定腾讯", json);
		}else if("2".equals(source)){
			traceEvent("绑定账号_取消绑定新浪", json);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the one every OAuth launch uses; on RESULT_OK the result intent goes
		// straight to this activity's caller and the screen closes, while any other result returns
		// here and onResume refreshes the switches.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK){
			setResult(resultCode, data);
			finish();
		}
	}
}
