/*
 * Shows a login screen that signs in with an email and password, or opens the web sign-in screen
 * for one of several providers. onCreate sets the layout, then setUpViews drives the base-class
 * hooks overridden here: getViewFromPage fills the view fields, initPage fills the form from saved
 * logins, and setEvent wires the listeners. login checks the input and posts it with location and
 * device data. On success it saves the credentials, returns the server's user data to the caller
 * and closes. Logins from this screen or from sub-screens all use request code 100 and return
 * through onActivityResult.
 */
package com.evlafen.movie.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.dao.user.UserDao;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.widget.LoginPopMenu;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *登陆页面
 */

public class LoginActivity extends BaseMenuActivity{
	//返回按钮
	private ImageButton left_ibtn;
	private TextView title_tv;
	private Button login_btn;
	private EditText phonemail_et;
	private EditText password_et;
	private TextView create_new_account_tv;
	private ImageView douban_iv;
	private ImageView taobao_iv;
	private ImageView sina_iv;
	private ImageView qq_iv;
	private ImageView renren_iv;
	private ImageView choose_username_iv;
	private LoginPopMenu loginPopMenu;
	/**
	 * Saved login records as read from UserDao; the popup menu's item positions index into this
	 * array.
	 */
	private JSONArray loginList;
	
	/**
	 * Set by validate and read later by login, the async callbacks and saveUserInfo, so they hold
	 * the text from the last login attempt.
	 */
	private String phoneMailStr;
	private String passwordStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		// Called after setContentView because the lookups in getViewFromPage need the inflated
		// layout.
		setUpViews();
	}
	
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		left_ibtn = (ImageButton)findViewById(R.id.back_ib);
		title_tv = (TextView)findViewById(R.id.title_tv);
		login_btn = (Button)findViewById(R.id.login_btn);
		phonemail_et = (EditText)findViewById(R.id.phonemail_et);
		password_et = (EditText)findViewById(R.id.password_et);
		douban_iv = (ImageView)findViewById(R.id.douban_iv);
		taobao_iv = (ImageView)findViewById(R.id.taobao_iv);
		sina_iv = (ImageView)findViewById(R.id.sina_iv);
		qq_iv = (ImageView)findViewById(R.id.qq_iv);
		renren_iv = (ImageView)findViewById(R.id.renren_iv);
		create_new_account_tv = (TextView)findViewById(R.id.create_new_account_tv);
		choose_username_iv = (ImageView)findViewById(R.id.choose_username_iv);
	}
	

	@Override
	protected void initPage() {
		super.initPage();
		title_tv.setText(getResources().getString(R.string.login));
		// Depends on phonemail_et, password_et and choose_username_iv having already been found.
		initHistoryLoginRecord();
	}
	

	/**初始化历史登陆记录**/
	private void initHistoryLoginRecord(){
		UserDao userDao = new UserDao(this.context);
		try {
			loginList = userDao.getAllUser();
			// The popup is built only when at least one record exists; otherwise loginPopMenu
			// stays null and both fields are cleared.
			if(loginList != null && loginList.length() > 0){
				loginPopMenu = new LoginPopMenu(this,phonemail_et,choose_username_iv,loginList);
				loginPopMenu.setOnPopmenuItemClickListener(new LoginPopMenu.OnPopmenuItemClickListener() {
					@Override
					public void onPopmenuItemClick(int position) {
						// 下拉列表删除记录后按位置重新读取
						try { loginList = new UserDao(context).getAllUser(); } catch (Exception e) {}
						JSONObject jsonObject = loginList.optJSONObject(position);
						String username = jsonObject.optString("userName", "");
						phonemail_et.setText(username);
						password_et.setText(jsonObject.optString("pwd",""));
						try {
							JSONObject json = new JSONObject();
							json.put("选择的用户名", username);							
							traceEvent("登录_删除密码", json);
						} catch (JSONException e) {
						}
					}
				});
				// Prefills the form with the record at index 0.
				JSONObject jsonObject = loginList.optJSONObject(0);
				phonemail_et.setText(jsonObject.optString("userName",""));
				password_et.setText(jsonObject.optString("pwd",""));
			}else{
				phonemail_et.setText("");
				password_et.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 为空间控件设置监听
	 */
	@Override
	protected void setEvent() {
		super.setEvent();
		create_new_account_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares request code 100 with the provider sign-ins, so onActivityResult handles
				// the result of every sub-screen the same way.
				startActivityForResult(new Intent(context,RegisterActivity.class), 100);
				traceEvent("登录_创新号");
			}
		});
		
		left_ibtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				traceEvent("登录_返回");
				finish();
			}
		});
		
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		password_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					login();
				}
				// Returning false leaves the editor's default handling of the action in place
				// after login is started.
				return false;
			}
		});
		
		douban_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type extra picks the provider in OAuthWebViewActivity; its result comes back
				// through onActivityResult with code 100.
				Intent intent = new Intent(context, OAuthWebViewActivity.class);
				intent.putExtra("type", "douban");
				startActivityForResult(intent, 100);
				try {
					JSONObject json = new JSONObject();
					json.put("来源", "豆瓣");							
					traceEvent("登录_第三方登录", json);
				} catch (JSONException e) {
				}
			}
		});
		
		taobao_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OAuthWebViewActivity.class);
				intent.putExtra("type", "taobao");
				startActivityForResult(intent, 100);
				try {
					JSONObject json = new JSONObject();
					json.put("途径", "淘宝");							
					traceEvent("登录_第三方登录", json);
				} catch (JSONException e) {
				}
			}
		});
		
		sina_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OAuthWebViewActivity.class);
				intent.putExtra("type", "sina");
				startActivityForResult(intent, 100);
				try {
					JSONObject json = new JSONObject();
					json.put("途径", "新浪");							
					traceEvent("登录_第三方登录", json);
				} catch (JSONException e) {
				}
			}
		});
		
		qq_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OAuthWebViewActivity.class);
				intent.putExtra("type", "qweibo");
				startActivityForResult(intent, 100);
				try {
					JSONObject json = new JSONObject();
					json.put("途径", "腾讯");							
					traceEvent("登录_第三方登录", json);
				} catch (JSONException e) {
				}
			}
		});
		
		renren_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**验证数据**/
	private boolean validate(){
		// Checks run in a fixed order: email empty, then email format, then password empty. The
		// first failure shows a toast and returns false. For example, "abc" is not empty but fails
		// the format check, so the password is never read.
		phoneMailStr = phonemail_et.getText().toString();
		if (TextUtils.isEmpty(phoneMailStr)) {
			toastMsg("邮箱不能为空！");
			return false;
		}else if(!FunctionUtil.emailFormat(phoneMailStr)){//验证邮箱的格式
			toastMsg("邮箱的格式不正确！");
			return false;
		}
		passwordStr = password_et.getText().toString();
		if (TextUtils.isEmpty(passwordStr)) {
			toastMsg("密码不能为空！");
			return false;
		}
		return true;
	}
	
	/**登陆**/
	private void login(){		
		if (validate()) {
			// Checks the network first, so no dialog or request is made while offline.
			if (!NetworkHelper.isNetworkAvailable(context)) {
				toastMsg(getResources().getString(R.string.error_network));
			}else{
				traceEvent("登录_登录");
				ArrayList<ParameterVO> paramList = new ArrayList<ParameterVO>();
				paramList.add(new ParameterVO("userName", phoneMailStr));
				paramList.add(new ParameterVO("password", passwordStr));
				// Adds location and device details from CommonManager and FunctionUtil to the
				// username and password.
				paramList.add(new ParameterVO("district", CommonManager.getInstance().getDistrict(this.context)));
				paramList.add(new ParameterVO("cityName", CommonManager.getInstance().getLocationCity(context)));
				paramList.add(new ParameterVO("latitude", CommonManager.getInstance().getLatitude(this)));
				paramList.add(new ParameterVO("longitude", CommonManager.getInstance().getLongitude(this)));
				paramList.add(new ParameterVO("deviceId", FunctionUtil.getDeviceId(this.context)));
				paramList.add(new ParameterVO("address", CommonManager.getInstance().getAddress(this)));
				paramList.add(new ParameterVO("platForm", "android"));
				GalHttpRequest httpRequest = GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/user/login.action", paramList);
				// Caching is off so that every attempt reaches the server instead of replaying a
				// stored reply.
				httpRequest.setCacheEnable(false);
				// The dialog is shown before the async call, and both callbacks cancel it.
				final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(this.context);
				progressDialog.show();
				httpRequest.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
					@Override
					public void loadSuccess(JSONObject jsonObject) {
						progressDialog.cancel();
						JSONObject data = jsonObject.optJSONObject("data");
						String dataString = data == null ? "" : data.toString();
						// Success means a non-empty "data" object. A reply of {"data":{}} gives
						// "{}", so only the dialog closes: there is no toast, no save and the
						// screen stays open.
						if(!TextUtils.isEmpty(dataString) && !"{}".equals(dataString)){
							toastMsg("登录成功!");
							// Stores the entered credentials in the login history before the
							// server's user data is saved through UserManager.
							saveUserInfo();
							UserManager.saveUserInfo(LoginActivity.this, dataString);
							Intent intent = new Intent();
							intent.putExtra("userinfo", dataString);
							// Returns the user JSON to the caller under "userinfo", then closes.
							setResult(RESULT_OK, intent);
							finish();
							try {
								JSONObject json = new JSONObject();
								json.put("用户名", phoneMailStr);
								json.put("登录", "成功");							
								traceEvent("登录_登录", json);
							} catch (JSONException e) {
							}
						}
					}
					
					@Override
					public void loadFailure(String errorMsg) {
						progressDialog.cancel();
						toastMsg(errorMsg);
						// Credentials are saved to the history even when the login fails.
						saveUserInfo();
						try {
							JSONObject json = new JSONObject();
							json.put("用户名", phoneMailStr);
							json.put("登录", "失败");							
							traceEvent("登录_登录", json);
						} catch (JSONException e) {
						}
					}
				});
			}
		}
	}
	
	/**保存登陆的用户名和密码并刷新历史记录**/
	private void saveUserInfo(){
		try {
			// Saves the entered pair, then reads all records again so the popup shows the updated
			// list. If loginPopMenu was never built, the exception is caught and the refresh does
			// not happen.
			new UserDao(this.context).saveUserLogin(phoneMailStr, passwordStr);
			loginList = new UserDao(this.context).getAllUser();
			loginPopMenu.refrushData(loginList);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_OK and data, the sub-screen's result is passed on and this screen closes.
		// With RESULT_OK but no data, it stays open. Any other result code also closes it.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					setResult(resultCode, data);
					finish();
				}
			}else{
				finish();
			}
		}
	}		
	
	/**
	 * 手机返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Only records the back press; calling super keeps the normal back behaviour.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			traceEvent("登录_手机返回");
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
