/*
 * Base for the app's full-screen activities. onCreate hides the title bar, fills the shared fields
 * (context, display, the application object, the image loader and an analytics client) and
 * registers the activity with ActivityManager, which onDestroy undoes. setUpViews runs the
 * getViewFromPage, initPage and setEvent hooks in that order, so views exist before they are
 * filled and wired. The class also offers toast helpers, event tracking, and an image share to a
 * weibo account that first sends an unbound user to OAuthWebViewActivity.
 */
package com.evlafen.movie.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evlafen.movie.GlobalApplication;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.user.OAuthWebViewActivity;
import com.evlafen.movie.util.ActivityManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.UrlUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base screen: the same shared services as BaseMapActivity, without the map and the menu bar
 * (BaseMenuActivity adds that). Call setUpViews after setContentView.
 */
public class BaseActivity extends FragmentActivity {

	protected Context context;

	protected GlobalApplication application;

	protected Display display;

	protected boolean canBeBack = false;

	protected ImageLoader imageLoader;

	protected MixpanelAPI mixpanelAPI;// 量化统计

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// requestWindowFeature has to run before any setContentView, so it sits in the base
		// onCreate, which subclasses call first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		context = this;
		display = getWindowManager().getDefaultDisplay();
		application = (GlobalApplication) getApplication();
		this.mixpanelAPI = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
		// Paired with finishActivity in onDestroy.
		ActivityManager.getAppManager().addActivity(this);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending analytics events are sent when the screen leaves the foreground, and image
		// loading is stopped so that a hidden screen does no further loading work.
		this.mixpanelAPI.flush();
		imageLoader.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getAppManager().finishActivity(this);
	}

	// 页面组件与事件处理初始化
	protected void setUpViews() {
		// The order matters: views are looked up first, then filled, then given listeners. Each
		// hook is empty here and is overridden where needed.
		this.getViewFromPage();
		this.initPage();
		this.setEvent();
	}

	// 页面组件初始化
	protected void getViewFromPage() {
	}

	// 页面组件显示初始化
	protected void initPage() {
	}

	// 注册事件&监听
	protected void setEvent() {
	}

	protected void toastMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 顶部提示: a full-width toast yOffset pixels below the top of the window, e.g. under the top bar.
	 */
	protected void startToast(int yOffset, String msg) {
		View view = getLayoutInflater().inflate(R.layout.system_my_toast, null);
		((TextView) view.findViewById(R.id.text)).setText(msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Tracks the event with no properties.
	 */
	public void traceEvent(String eventName) {
		this.mixpanelAPI.track(eventName, null);
	}

	public void traceEvent(String eventName, JSONObject json) {
		this.mixpanelAPI.track(eventName, json);
	}

	/**
	 * 分享图片到微博. An unbound account is sent to OAuth first (request code 3 Sina, 4 Tencent, as
	 * the screens' onActivityResult expect), which then shares again.
	 * @param channel "2" 新浪微博, "5" 腾讯微博
	 */
	protected void shareImage(String imageUrl, String channel, long userId, String weiboUid,
			String tengxunUid, String movieName) {
		// Any channel other than "2" takes the Tencent path, so an unknown channel is treated as
		// Tencent.
		boolean sina = "2".equals(channel);
		String uid = sina ? weiboUid : tengxunUid;
		// An account counts as unbound when its uid is empty or "{}", and for Tencent also when it
		// is "0". For example, tengxunUid "0" opens OAuth with type qweibo and request code 4.
		if (TextUtils.isEmpty(uid) || "{}".equals(uid) || (!sina && "0".equals(uid))) {
			Intent intent = new Intent(context, OAuthWebViewActivity.class);
			intent.putExtra("type", sina ? "sina" : "qweibo");
			intent.putExtra("userId", userId);
			startActivityForResult(intent, sina ? 3 : 4);
			return;
		}
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("userId", userId));
		// Only the uid of the chosen channel is sent, under that channel's parameter name.
		params.add(new ParameterVO(sina ? "weiboUid" : "tengxunUid", uid));
		params.add(new ParameterVO("imageUrl", imageUrl));
		params.add(new ParameterVO("movieName", movieName));
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
				sina ? UrlUtil.SEND_SINA_WEIBO : UrlUtil.SEND_TENGXUN_WEIBO, params);
		// Caching is off, so every share reaches the server instead of replaying an earlier
		// answer.
		request.setCacheEnable(false);
		// The dialog is dismissed in both callbacks, so it closes whether the share succeeds or
		// fails.
		final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(context);
		progressDialog.show();
		request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

			@Override
			public void loadSuccess(JSONObject result) {
				progressDialog.dismiss();
				toastMsg("分享成功");
			}

			@Override
			public void loadFailure(String failureMsg) {
				progressDialog.dismiss();
				toastMsg(failureMsg);
			}
		});
	}
}
