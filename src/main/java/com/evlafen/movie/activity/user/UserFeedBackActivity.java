/*
 * Collects a feedback message and a contact method from the user, then posts them with the stored
 * user id as an asynchronous signed request. validate reads and trims both inputs and stores them
 * in fields. The commit handler sends those fields, so validate must run before the request
 * parameters are built. A progress dialog covers the request and is cancelled in both callbacks,
 * and each outcome is recorded through traceEvent. A separate picker fills the feedback type label
 * from a string array resource.
 */
package com.evlafen.movie.activity.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.dialog.PopDialog;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedBackActivity extends BaseMenuActivity {
	private ImageButton left_ib;
	private TextView title_tv;
	private TextView commit_tv;
	private TextView feedback_type_tv;// 反馈类型
	private EditText feed_back_content_et;// 反馈内容
	private EditText contact_et;

	/**
	 * Filled only by validate, and read when the request parameters are built right after validate
	 * returns true.
	 */
	private String linkMethod;// 联系方式
	private String content;// 反馈内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before setUpViews so that views looked up by id come from
		// user_feedback.
		setContentView(R.layout.user_feedback);

		setUpViews();

	}

	/**
	 * 获得页面控件
	 */
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();

		title_tv = (TextView) findViewById(R.id.title_tv);
		commit_tv = (TextView) findViewById(R.id.commit_tv);
		feedback_type_tv = (TextView) findViewById(R.id.feedback_type_tv);
		feed_back_content_et = (EditText) findViewById(R.id.feed_back_content_et);
		contact_et = (EditText) findViewById(R.id.contact_et);
		left_ib = (ImageButton) findViewById(R.id.back_ib);
	}

	/**
	 * 初始化界面的数据
	 */
	@Override
	protected void initPage() {
		super.initPage();

		title_tv.setText("反馈");
	}

	/**
	 * 设置事件监听
	 */
	@Override
	protected void setEvent() {
		super.setEvent();

		left_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

				traceEvent("反馈页面_返回");

			}
		});

		feedback_type_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read from the same array resource the dialog is built from, so the clicked
				// position indexes the matching label.
				final String[] data = getResources().getStringArray(
						R.array.feed_back_array);

				PopDialog dlg = new PopDialog();

				Dialog dialog = dlg.popDialog(context, display,
						R.array.feed_back_array);

				dialog.show();

				dlg.setOnDialogItemClickListener(new PopDialog.OnDialogItemClickListener() {

					@Override
					public void onItemClick(int postion) {
						feedback_type_tv.setText(data[postion]);
					}
				});
			}
		});

		commit_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network check comes first, so without a connection nothing is validated and
				// no empty-field message appears.
				if (!NetworkHelper.isNetworkAvailable(context)) {
					toastMsg(getResources().getString(R.string.error_network));
					return;
				}

				if (validate()) {

					// 接口地址
					String url = "http://203.0.113.1:8080/MovieApi/common/saveFeedback.action";

					ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();

					// Stays 0 when no user info is stored, and optLong also gives 0 when the key
					// is missing, so feedback is still sent.
					long userId = 0;

					JSONObject userinfo = UserManager.getUserInfo(context);
					if (userinfo != null) {
						userId = userinfo.optLong("userId");
					}

					params.add(new ParameterVO("userId", userId));
					params.add(new ParameterVO("linkMethod", linkMethod));
					params.add(new ParameterVO("content", content));

					GalHttpRequest request = GalHttpRequest
							.requestWithURLSign(context, url, params);
					request.setCacheEnable(false);

					final ProgressDialog progressDialog = FunctionUtil
							.getSubmitDataDialog(context);
					progressDialog.show();

					request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
						@Override
						public void loadSuccess(JSONObject json) {
							// The dialog is cancelled before the toast and the event, so it closes
							// even if logging the event fails.
							progressDialog.cancel();

							toastMsg("感谢您提出宝贵的意见，反馈成功！");

							try {
								JSONObject property = new JSONObject();
								property.put("反馈", "成功");

								traceEvent("反馈页面_提交", property);

							} catch (JSONException e) {

							}

						}

						@Override
						public void loadFailure(String failureMsg) {
							// Failure only cancels the dialog and logs the event; the user sees no
							// message, and the typed text remains for another try.
							progressDialog.cancel();

							try {
								JSONObject property = new JSONObject();
								property.put("反馈", "失败");

								traceEvent("反馈页面_提交", property);

							} catch (JSONException e) {

							}

						}
					});

				}
			}
		});
	}

	/**
	 * 数据校验
	 * 
	 * @return
	 */
	private boolean validate() {
		// back is false throughout, so returning !back gives true only when both checks pass.
		boolean back = false;

		// Contact is checked before content, so with both empty only the contact message is shown;
		// a value of only spaces trims to empty and fails.
		linkMethod = contact_et.getText().toString().trim();

		if (TextUtils.isEmpty(linkMethod)) {
			toastMsg("您的联系方式不能为空");
			return back;
		}

		content = feed_back_content_et.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			toastMsg("反馈内容不能为空");
			return back;
		}

		return !back;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Only logs the back key; returning the superclass result keeps the usual back
			// handling.
			traceEvent("反馈页面_手机返回");
		}

		return super.onKeyDown(keyCode, event);
	}

}
