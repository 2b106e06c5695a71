/*
 * Registration screen for this movie app. getViewFromPage binds the form fields, the two gender
 * buttons and the third-party sign-in icons, initPage sets the title, and setEvent wires the
 * listeners. Tapping register, or pressing Done in the confirm-password field, runs register().
 * register() first calls validate(), which copies the field text into the String fields, then
 * posts those values in an asynchronous request. A successful reply stores the returned user data
 * and the login, then returns RESULT_OK to the caller and closes the screen; every step is also
 * logged with traceEvent.
 */
package com.evlafen.movie.activity.user;

import android.app.Activity;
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
import com.evlafen.movie.activity.base.BaseActivity;
import com.evlafen.movie.dao.user.UserDao;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * 标题控件
	 */
	private TextView title_tv;
	/**
	 * 返回控件
	 */
	private ImageButton back_ib;
	/**
	 * 注册
	 */
	private Button register_btn;
	/**
	 * 男注册
	 */
	private Button man_btn;
	/**
	 * 女注册
	 */
	private Button woman_btn;
	/**
	 * 昵称
	 */
	private EditText nickname_et;
	/**
	 * 邮箱
	 */
	private EditText phonemail_et;
	/**
	 * 密码
	 */
	private EditText password_et;
	/**
	 * 确认密码
	 */
	private EditText sure_password_et;
	/**
	 * 昵称
	 */
	private String nickNameStr;
	/**
	 * 用户名
	 */
	private String phoneMailStr;
	/**
	 * 密码
	 */
	private String passwordStr;
	/**
	 * 确认密码
	 */
	private String surePasswordStr;
	/**
	 * 性别 m 男 f 女
	 */
	private String genderStr = "m";
	/**
	 * 豆瓣
	 */
	private ImageView douban_iv;
	/**
	 * 淘宝
	 */
	private ImageView taobao_iv;
	/**
	 * 新浪
	 */
	private ImageView sina_iv;
	/**
	 * QQ
	 */
	private ImageView qq_iv;
	/**
	 * 人人
	 */
	private ImageView renren_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before setUpViews, because findViewById only finds the controls
		// of a content view that is already in place.
		setContentView(R.layout.user_register);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		// The super call runs first so that any lookups in the base class happen before this
		// screen's own views are bound.
		super.getViewFromPage();

		// 标题
		this.title_tv = (TextView) this.findViewById(R.id.title_tv);
		// 返回
		this.back_ib = (ImageButton) this.findViewById(R.id.back_ib);
		// 注册
		this.register_btn = (Button) this.findViewById(R.id.register_btn);
		// 男注册
		this.man_btn = (Button) this.findViewById(R.id.man_btn);
		// 女注册
		this.woman_btn = (Button) this.findViewById(R.id.woman_btn);
		// 昵称
		this.nickname_et = (EditText) this.findViewById(R.id.nickname_et);
		// 邮箱
		this.phonemail_et = (EditText) this.findViewById(R.id.phonemail_et);
		// 密码
		this.password_et = (EditText) this.findViewById(R.id.password_et);
		// 确认密码
		this.sure_password_et = (EditText) this
				.findViewById(R.id.sure_password_et);
		// 豆瓣
		this.douban_iv = (ImageView) this.findViewById(R.id.douban_iv);
		// 淘宝
		this.taobao_iv = (ImageView) this.findViewById(R.id.taobao_iv);
		// 新浪
		this.sina_iv = (ImageView) this.findViewById(R.id.sina_iv);
		// QQ
		this.qq_iv = (ImageView) this.findViewById(R.id.qq_iv);
		// 人人
		this.renren_iv = (ImageView) this.findViewById(R.id.renren_iv);
	}

	@Override
	protected void initPage() {
		super.initPage();
		// The title is read from the string resources rather than from the layout, so the shared
		// title bar can be reused across screens.
		this.title_tv.setText(getResources().getString(R.string.register));
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		// 返回
		this.back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				traceEvent("注册_返回");
				RegisterActivity.this.finish();
			}
		});
		// 注册
		this.register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		// 男
		this.man_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two gender buttons behave like a radio pair: the tapped button gets its
				// highlighted background, the other gets its plain one, and genderStr becomes "m"
				// or "f". genderStr starts as "m", so a user who touches neither button registers
				// as "m".
				man_btn.setBackgroundResource(R.drawable.user_login_man_two);
				genderStr = "m";
				woman_btn.setBackgroundResource(R.drawable.user_login_woman);
			}
		});
		// 女
		this.woman_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				woman_btn.setBackgroundResource(R.drawable.user_login_woman_two);
				genderStr = "f";
				man_btn.setBackgroundResource(R.drawable.user_login_man);
			}
		});
		// 确认密码回车
		sure_password_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_DONE starts a registration. Returning false leaves the event
				// unconsumed, so the default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					register();
				}
				return false;
			}
		});
		// 豆瓣
		this.douban_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OAuthWebViewActivity.class);
				intent.putExtra("type", "douban");
				// Every provider icon opens OAuthWebViewActivity with request code 100. Only the
				// "type" extra tells the providers apart: "douban", "taobao", "sina" or "qweibo".
				startActivityForResult(intent, 100);
				try {
					JSONObject properties = new JSONObject();
					properties.put("来源", "豆瓣");
					traceEvent("注册_第三方账号", properties);
				} catch (JSONException e) {

				}
			}
		});
		// 淘宝
		this.taobao_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OAuthWebViewActivity.class);
				intent.putExtra("type", "taobao");
				startActivityForResult(intent, 100);

				try {
					JSONObject properties = new JSONObject();
					properties.put("途径", "淘宝");
					traceEvent("注册_第三方账号", properties);
				} catch (JSONException e) {

				}
			}
		});
		// 新浪
		this.sina_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OAuthWebViewActivity.class);
				intent.putExtra("type", "sina");
				startActivityForResult(intent, 100);

				try {
					JSONObject properties = new JSONObject();
					properties.put("途径", "新浪");
					traceEvent("注册_第三方账号", properties);
				} catch (JSONException e) {

				}
			}
		});
		// QQ
		this.qq_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OAuthWebViewActivity.class);
				intent.putExtra("type", "qweibo");
				startActivityForResult(intent, 100);

				try {
					JSONObject properties = new JSONObject();
					properties.put("途径", "腾讯");
					traceEvent("注册_第三方账号", properties);
				} catch (JSONException e) {

				}
			}
		});

		// 人人
		this.renren_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * 校验注册信息
	 * 
	 * @return true 校验成功
	 */
	private boolean validate() {
		// 昵称
		this.nickNameStr = nickname_et.getText().toString();
		// Each input goes through FunctionUtil.getNullValue before the empty test. The checks run
		// in a fixed order (nickname, email, password, match), and the first failure shows a toast
		// and returns false, so the user sees one message at a time.
		if (TextUtils.isEmpty(FunctionUtil.getNullValue(nickNameStr)
				.toString())) {
			toastMsg("昵称不能为空或非法！");
			return false;
		}
		// 用户名
		this.phoneMailStr = phonemail_et.getText().toString();
		if (TextUtils.isEmpty(FunctionUtil.getNullValue(phoneMailStr)
				.toString())) {
			toastMsg("邮箱不能为空或非法！");
			return false;
		}
		// The format check runs only after the empty check has passed, so empty input gets the
		// "empty" message and not the "bad format" one.
		if (!FunctionUtil.emailFormat(phoneMailStr)) {
			toastMsg("邮箱的格式不正确！");
			return false;
		}
		// 密码
		this.passwordStr = password_et.getText().toString();
		if (TextUtils.isEmpty(FunctionUtil.getNullValue(passwordStr).toString())) {
			toastMsg("密码不能为空或者输入了非法字段！");
			return false;
		}
		// 确认密码
		this.surePasswordStr = sure_password_et.getText().toString();
		// The comparison is exact and case-sensitive. For example, "abc1" and "abc1 " differ, so
		// validation fails with the mismatch toast. The confirm field itself is never checked for
		// emptiness; an empty confirm simply fails this comparison when the password is set.
		if (!passwordStr.equals(surePasswordStr)) {
			toastMsg("密码与确认密码不一致！");
			return false;
		}
		return true;
	}

	/**
	 * 注册
	 */
	private void register() {
		// register() depends on validate() having filled phoneMailStr, passwordStr and
		// nickNameStr, so the request always carries the values that were just checked.
		if (validate()) {
			try {
				JSONObject properties = new JSONObject();
				properties.put("注册用户名", phoneMailStr);
				traceEvent("注册_注册", properties);
			} catch (JSONException e) {

			}
			// The request sends six parameters: the email as userName, the password, the nickname,
			// the gender, a fixed platform value and the device id.
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("userName", phoneMailStr));
			params.add(new ParameterVO("password", passwordStr));
			params.add(new ParameterVO("nickName", nickNameStr));
			params.add(new ParameterVO("gender", genderStr));
			params.add(new ParameterVO("platForm", "android"));
			params.add(new ParameterVO("deviceId", FunctionUtil
					.getDeviceId(context)));

			// The dialog is shown before the asynchronous call starts and is cancelled in both
			// loadSuccess and loadFailure, so it never outlives the request.
			final ProgressDialog progressDialog = FunctionUtil
					.getSubmitDataDialog(context);
			progressDialog.show();

			// 请求数据
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
					"http://203.0.113.1:8080/MovieApi/user/register.action", params);
			// Caching is turned off so that each registration really reaches the server and never
			// returns a stored reply.
			request.setCacheEnable(false);
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
				@Override
				public void loadSuccess(JSONObject result) {
					toastMsg("注册成功");
					progressDialog.cancel();
					JSONObject userJSON = result.optJSONObject("data");
					String userinfo = userJSON.toString();
					// 保存用户信息
					if (!TextUtils.isEmpty(userinfo) && !"{}".equals(userinfo)) {
						UserManager.saveUserInfo(RegisterActivity.this,
								userinfo);
					}
					// A failure while saving the login is swallowed, so the success flow still
					// sets the result and finishes.
					try {
						UserDao dao = new UserDao(context);
						dao.saveUserLogin(phoneMailStr, passwordStr);
					} catch (Exception e) {

					}
					try {
						JSONObject properties = new JSONObject();
						properties.put("注册用户名", phoneMailStr);
						properties.put("注册用", "成功");
						traceEvent("注册_注册", properties);
					} catch (JSONException e) {

					}
					
					// 返回注册结果
					Intent i = new Intent();
					// The calling activity gets RESULT_OK with success=true and can react to the
					// new account.
					i.putExtra("success", true);
					setResult(Activity.RESULT_OK, i);
					finish();

				}
				@Override
				public void loadFailure(String failureMsg) {
					// On failure the screen stays open with its fields filled in, so the user can
					// correct them and try again; the server's message is shown as a toast.
					progressDialog.cancel();
					toastMsg(failureMsg);
					try {
						JSONObject properties = new JSONObject();
						properties.put("注册用户名", phoneMailStr);
						properties.put("注册用", "失败");
						traceEvent("注册_注册", properties);
					} catch (JSONException e) {

					}
				}
			});
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This only logs the back key; returning the super result keeps the normal back behavior.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			traceEvent("注册_手机返回");
		}
		return super.onKeyDown(keyCode, event);
	}

}
