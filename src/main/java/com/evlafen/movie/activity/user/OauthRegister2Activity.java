/*
 * Collects the profile fields that bind a third-party login to a new account. It prefills them
 * from a JSON string in the launching intent and posts them, with an optional avatar image, to the
 * server. getViewFromPage finds the views, initPage parses the "data" extra and fills the form,
 * and setEvent wires the buttons. Tapping register runs validate, which stores the checked text in
 * fields that register then reads to build a signed parameter list for CommonReqTask. Picked or
 * cropped pictures come back through onActivityResult as JPEG bytes in mData, used for both the
 * preview and the upload; on success the returned user info is saved and the activity finishes
 * with RESULT_OK.
 */
package com.evlafen.movie.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseImageActivity;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.CommonReqTask;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.SignUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.widget.MyEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthRegister2Activity extends BaseImageActivity {

	private ImageButton back_ib;
	private Button man_btn, woman_btn, register_btn;
	private TextView title_tv;
	/**
	 * genderStr starts as "m", so a gender is sent even if neither button is tapped and no data
	 * was passed; setManBtn and setWomanBtn are its only writers, while the other strings are
	 * filled by validate.
	 */
	private String nickNameStr, phoneMailStr, password, genderStr = "m",
			briefStr;
	private MyEditText nickname_et, location_et, email_et, password_et, brief_et;
	/**
	 * Read from the prefilled data in initWidget and sent as the userId parameter; it stays 0 when
	 * data never parsed or optLong finds no usable value.
	 */
	private long userId = 0;
	private ImageView user_avatar_iv;
	/**
	 * Parsed form of the "data" intent extra; it stays null when the extra is empty or is not
	 * valid JSON, and initWidget then leaves the form blank.
	 */
	private JSONObject data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_confirm);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		user_avatar_iv = (ImageView)findViewById(R.id.user_avatar_iv);
		title_tv = (TextView)findViewById(R.id.title_tv);
		back_ib = (ImageButton)findViewById(R.id.back_ib);
		register_btn = (Button)findViewById(R.id.register_btn);
		man_btn = (Button)findViewById(R.id.man_btn);
		woman_btn = (Button)findViewById(R.id.woman_btn);

		nickname_et = (MyEditText)findViewById(R.id.nickname_et);
		location_et = (MyEditText)findViewById(R.id.location_et);
		email_et = (MyEditText)findViewById(R.id.email_et);
		password_et = (MyEditText)findViewById(R.id.password_et);
		brief_et = (MyEditText)findViewById(R.id.signature_et);
	}

	@Override
	protected void initPage() {
		super.initPage();
		title_tv.setText("注册信息绑定");

		String dataStr = getIntent().getStringExtra("data");

		// A parse failure is swallowed, so bad JSON behaves like a missing extra: data stays null
		// and the form starts empty.
		if (!TextUtils.isEmpty(dataStr)) {
			try {
				data = new JSONObject(dataStr);
			} catch (JSONException e) {

			}
		}

		initWidget();

	}

	private void initWidget() {
		if (data != null) {

			// optString gives an empty string for a missing key, so anything other than exactly
			// "m", including no gender at all, selects the woman button and sets genderStr to "f".
			String gender = data.optString("gender");

			if ("m".equals(gender)) {
				setManBtn();
			} else {
				setWomanBtn();
			}

			nickname_et.setText(data.optString("nickName"));
			email_et.setText(data.optString("email"));

			String signature = data.optString("signature");

			// 处理签名字符太长的bug
			if (!TextUtils.isEmpty(signature) && signature.length() > 50) {
				// Example: a 60-character signature keeps only its first 50 characters before it
				// is shown; shorter ones pass unchanged.
				signature = signature.substring(0, 50);
			}

			userId = data.optLong("userId");
			location_et.setText(data.optString("location"));
			brief_et.setText(signature);

			// The stored avatar value is appended to a fixed server path before loading.
			imageLoader.displayImage("http://www.movieapp.example/static/"
					+ data.optString("avatar"), user_avatar_iv, context);
		}
	}

	/**
	 * Keeps the button backgrounds and genderStr in step: the chosen button gets its highlighted
	 * drawable and the other is reset.
	 */
	private void setManBtn() {
		man_btn.setBackgroundResource(R.drawable.user_login_man_two);
		genderStr = "m";
		woman_btn.setBackgroundResource(R.drawable.user_login_woman);
	}

	private void setWomanBtn() {
		woman_btn.setBackgroundResource(R.drawable.user_login_woman_two);
		genderStr = "f";
		man_btn.setBackgroundResource(R.drawable.user_login_man);
	}

	@Override
	protected void setEvent() {
		super.setEvent();

		back_ib.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				traceEvent("注册_返回");
				finish();
			}
		});

		register_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// fileName stays empty when there is no picture file; it is passed with mData so
				// the request can name the uploaded image.
				String fileName = "";
				if(tempFile!=null){
					fileName = tempFile.getName();
				}
				register(fileName);
			}
		});

		man_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setManBtn();
			}
		});

		woman_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setWomanBtn();
			}
		});
		
		user_avatar_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectPicture();
			}
		});

	}

	/**
	 * Checks the nickname, the email's presence, the email's format and then the password, in that
	 * order, stopping at the first failure with a toast and returning false. As side effects it
	 * fills the fields it reaches, which register reads right after; briefStr and the password are
	 * trimmed, but the nickname and email are not.
	 */
	private boolean validate() {
		briefStr = brief_et.getText().toString().trim();
		nickNameStr = nickname_et.getText().toString();
		if (!(TextUtils.isEmpty(FunctionUtil.getNullValue(nickNameStr)
				.toString()))) {
			phoneMailStr = email_et.getText().toString();
			if (!(TextUtils.isEmpty(FunctionUtil.getNullValue(phoneMailStr)
					.toString()))) {
				if (!FunctionUtil.emailFormat(phoneMailStr)) {
					toastMsg("邮箱的格式不正确！");
				} else {
					password = password_et.getText().toString().trim();
					if (!(TextUtils.isEmpty(FunctionUtil.getNullValue(password)
							.toString()))) {
						return true;
					} else {
						toastMsg("密码不能为空或非法！");
					}
				}
			} else {
				toastMsg("邮箱不能为空或非法！");
			}
		} else {
			toastMsg("昵称不能为空或非法！");
		}
		return false;
	}

	private void register(String fileName) {
		// When validation fails nothing is sent and no dialog opens; the toast from validate is
		// the only feedback.
		if (validate()) {
			try {
				JSONObject json = new JSONObject();
				json.put("注册用户名", phoneMailStr);
				traceEvent("注册_注册", json);
			} catch (JSONException e) {
			}

			// mParams is rebuilt on every attempt, so a retry after a failure does not carry
			// entries from the previous one.
			mParams = new ArrayList<ParameterVO>();

			mParams.addAll(SignUtil.getBaseParams());
			mParams.add(new ParameterVO("userId", userId));
			mParams.add(new ParameterVO("deviceId", FunctionUtil
					.getDeviceId(context)));
			mParams.add(new ParameterVO("cityName", CommonManager.getInstance()
					.getCity(context)));
			mParams.add(new ParameterVO("longitude", CommonManager
					.getInstance().getLongitude(context)));
			mParams.add(new ParameterVO("latitude", CommonManager.getInstance()
					.getLatitude(context)));
			mParams.add(new ParameterVO("avatar", FunctionUtil
					.judgeJsonObj(data) ? "" : data.optString("avatar")));
			mParams.add(new ParameterVO("email", phoneMailStr));
			mParams.add(new ParameterVO("nickName", nickNameStr));
			mParams.add(new ParameterVO("gender", genderStr));
			mParams.add(new ParameterVO("password", password));
			mParams.add(new ParameterVO("location", location_et.getText()
					.toString().trim()));
			mParams.add(new ParameterVO("signature", briefStr));
			mParams.add(new ParameterVO("platForm", "android"));
			// The sign is computed over the list as built so far, so it covers every parameter
			// above it but not itself; anything added after this line would be left out of it.
			mParams.add(new ParameterVO("sign", SignUtil.getSign(mParams)));

			String url = "http://203.0.113.10:8080/MovieApi/user/oauthInfoRegister2.action";
			// Declared final so both callbacks below can cancel it.
			final ProgressDialog progressDialog = FunctionUtil
					.getSubmitDataDialog(context);
			progressDialog.show();

			CommonReqTask task = new CommonReqTask(context, url, mParams,
					fileName, mData);
			task.setOnReqResultListener(new CommonReqTask.OnReqResultListener() {

				@Override
				public void onReqBefore() {

				}

				@Override
				public void onReqSuccess(JSONObject result) {
					toastMsg("注册成功");

					progressDialog.cancel();
					// User info that serializes to an empty object is not saved, but the activity
					// still reports success.
					String userinfo = result.optJSONObject("data").toString();
					if (!TextUtils.isEmpty(userinfo)&&!"{}".equals(userinfo)) {
						UserManager.saveUserInfo(OauthRegister2Activity.this,
								userinfo);
					}

					try {
						JSONObject json = new JSONObject();
						json.put("注册用户名", phoneMailStr);
						json.put("注册用", "成功");
						traceEvent("注册_注册", json);
					} catch (JSONException e) {
					}
					Intent i = new Intent();
					i.putExtra("success", true);
					// The caller receives RESULT_OK with success=true; this is the only place a
					// result is set.
					setResult(RESULT_OK, i);
					finish();
				}

				@Override
				public void onReqFailure(String failureMsg) {
					// On failure the dialog closes and the form stays open, so the user can edit
					// it and tap register again.
					progressDialog.cancel();
					toastMsg(failureMsg);
				}

			});

			task.execute();

		}
	}

	/**
	 * Logs the hardware back key and then defers to the base handling, so the key is still
	 * processed as usual.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			traceEvent("注册_手机返回");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled pick or crop leaves mData and the
		// preview as they were.
		if (resultCode == RESULT_OK) {
			// The picked picture is read from tempFile and re-encoded as JPEG at quality 100 into
			// mData, which feeds both the preview and the upload.
			if (requestCode == SELECT_PICTURE) {
				hasSelectedPic = true;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				mData = out.toByteArray();
				setPicture();
				try {
					out.close();
				} catch (IOException e) {
				}
			} else if (requestCode == TOKEN_PICTURE){
				// After a camera shot, the image in tempFile goes to a crop chooser asking for a
				// square 200 by 200 result returned in the intent; that result comes back here as
				// CROP_PICTURE.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("return-data", true);
				startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.main_crop_picture)), CROP_PICTURE);
			} else if(requestCode == CROP_PICTURE){
				// The cropped bitmap arrives under the "data" extra because return-data was
				// requested above; it is then encoded the same way as a picked picture.
				Bitmap b = (Bitmap) data.getExtras().get("data");
				hasSelectedPic = true;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.JPEG, 100, out);
				mData = out.toByteArray();
				setPicture();
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Redraws the avatar preview from mData; before any picture is chosen it does nothing, so the
	 * image loaded by initWidget stays.
	 */
	private void setPicture(){
		if(mData!=null){
			Bitmap bitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length);
			user_avatar_iv.setImageBitmap(bitmap);
		}
	}
}
