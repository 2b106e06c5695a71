/*
 * Links a third-party account to the app in one of two modes, chosen by the userId extra: binding
 * it to the signed-in user, or signing in with it. initPage maps the type extra to a source code
 * and a display name and shows an explanatory page. authorize sends the typed account, as both uid
 * and nickname, to the bind URL or the save URL. A response that carries a user id finishes at
 * once with that user; otherwise registration continues in OauthRegisterActivity, and its success
 * is passed back the same way.
 */
package com.evlafen.movie.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseActivity;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.ConstantUtil;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.util.UrlUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号授权（新浪微博、腾讯微博、豆瓣、淘宝）. Extras: type, and userId when binding the
 * logged-in user. The providers' sign-in pages are sign-in services and are not rebuilt: a
 * stand-in page and form give the provider uid and nickname from the typed account.
 * Binding saves the returned user; sign-in saves an existing user or completes the registration in
 * OauthRegisterActivity. Finishes with RESULT_OK and "userinfo", as LoginActivity does.
 */
public class OAuthWebViewActivity extends BaseActivity {

	/**
	 * Request code for OauthRegisterActivity, checked in onActivityResult.
	 */
	private static final int REQUEST_REGISTER = 1;

	private View back_ib;
	private TextView title_tv;
	private WebView web_view;
	private EditText phonemail_et;
	private Button login_btn;

	/** 第三方类型、来源编号、名称 */
	private String type, source, providerName;
	/** 绑定时的当前用户，登录时为0 */
	private long userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_webview);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		back_ib = findViewById(R.id.back_ib);
		title_tv = (TextView) findViewById(R.id.title_tv);
		web_view = (WebView) findViewById(R.id.web_view);
		phonemail_et = (EditText) findViewById(R.id.phonemail_et);
		login_btn = (Button) findViewById(R.id.login_btn);
	}

	@Override
	protected void initPage() {
		super.initPage();
		type = getIntent().getStringExtra("type");
		userId = getIntent().getLongExtra("userId", 0);
		// Any other type, including a missing extra, falls through to the COMEFROMTAOBAO source.
		if (ConstantUtil.SINATYPE.equals(type)) {
			source = ConstantUtil.COMEFROMWEIBO;
			providerName = "新浪微博";
		} else if (ConstantUtil.QWEIBOTYPE.equals(type)) {
			source = ConstantUtil.COMEFROMQWEIBO;
			providerName = "腾讯微博";
		} else if (ConstantUtil.DOUBANTYPE.equals(type)) {
			source = ConstantUtil.COMEFROMDOUBAN;
			providerName = "豆瓣";
		} else {
			source = ConstantUtil.COMEFROMTAOBAO;
			providerName = "淘宝";
		}
		title_tv.setText(providerName + "授权");
		// 授权页（替身）
		web_view.loadDataWithBaseURL(null, "<html><body><h3>" + providerName
				+ "账号授权</h3><p>请输入" + providerName + "账号，点击“授权”。</p></body></html>",
				"text/html", "utf-8", null);
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		back_ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		login_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				authorize();
			}
		});
	}

	/**
	 * The typed account stands for the provider's answer (uid and nickname). With userId the
	 * account is bound to that user, otherwise the app user linked to it is asked for.
	 */
	private void authorize() {
		String account = phonemail_et.getText().toString().trim();
		// An empty account only shows a toast, and nothing is sent.
		if (TextUtils.isEmpty(account)) {
			toastMsg("请输入" + providerName + "账号");
			return;
		}
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(getResources().getString(R.string.error_network));
			return;
		}
		// 第三方用户信息
		final JSONObject profile = new JSONObject();
		try {
			profile.put("uid", account);
			profile.put("nickName", account);
		} catch (JSONException e) {
		}
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		String url;
		// userId 0 means sign-in: no userId is sent, the save URL is used and the device id is
		// added. Any other value binds the account to that user.
		if (userId != 0) {
			params.add(new ParameterVO("userId", userId));
			url = UrlUtil.USER_BIND_ACCOUNT;
		} else {
			url = UrlUtil.USER_SAVE_OAUTH;
		}
		params.add(new ParameterVO("source", source));
		params.add(new ParameterVO("uid", account));
		params.add(new ParameterVO("nickName", account));
		if (userId == 0) {
			params.add(new ParameterVO("deviceId", FunctionUtil.getDeviceId(context)));
		}
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, url, params);
		request.setCacheEnable(false);
		final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(context);
		progressDialog.show();
		request.startAsynRequest(new GalHttpLoadCallBack() {
			public void loadSuccess(JSONObject result) {
				progressDialog.cancel();
				JSONObject data = result.optJSONObject("data");
				// A non-zero userId in data means the account already maps to a user. A missing
				// data field or userId 0 means a new user, who continues to registration.
				if (data != null && data.optLong("userId") != 0) {
					// 已绑定的用户
					finishWithUser(data.toString());
				} else {
					// 新用户：完善注册信息
					Intent i = new Intent(context, OauthRegisterActivity.class);
					i.putExtra("source", source);
					// The same profile JSON is passed under both json and data.
					i.putExtra("json", profile.toString());
					i.putExtra("data", profile.toString());
					startActivityForResult(i, REQUEST_REGISTER);
				}
			}

			public void loadFailure(String failureMsg) {
				progressDialog.cancel();
				toastMsg(failureMsg);
			}
		});
	}

	// 保存用户并返回
	private void finishWithUser(String userinfo) {
		// The user is saved locally first, and the same JSON goes back to the caller under
		// "userinfo". BaseActivity's share flow, for example, starts this screen with code 3 or 4.
		UserManager.saveUserInfo(context, userinfo);
		Intent i = new Intent();
		i.putExtra("userinfo", userinfo);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册完成：用户已由注册页保存
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
			data.putExtra("userinfo", UserManager.getUserInfo(context).toString());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
