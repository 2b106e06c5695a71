/*
 * Base for map screens: onCreate prepares shared services, events are tracked through Mixpanel,
 * and a common menu bar slides in over the top bar. Subclasses call setUpViews after their layout
 * is set, and it runs getViewFromPage, initPage and setEvent in that order, because each later
 * step uses the views or animations the earlier one made. Menu children 0 to 3 open the four main
 * screens and child 4 closes the menu. The selected index is stored in the application object, so
 * it persists from one activity to the next. Each instance registers with ActivityManager in
 * onCreate and is removed again in onDestroy.
 */
package com.evlafen.movie.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.MapActivity;
import com.evlafen.movie.GlobalApplication;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.common.CinemaActivity;
import com.evlafen.movie.activity.common.HomeActivity;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.common.SearchActivity;
import com.evlafen.movie.util.ActivityManager;
import com.evlafen.movie.util.FunctionUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMapActivity extends MapActivity {

	protected Context context;

	protected GlobalApplication application;

	protected Display display;

	protected int status_bar_size;

	protected boolean canBeBack = false;

	protected ImageLoader imageLoader;

	protected com.mixpanel.android.mpmetrics.MixpanelAPI mixpanelAPI;// 量化统计

	// 公共菜单 s
	public static int SELECT_HOME = 0;// 电影
	/**
	 * These values are also child indices into common_menu_bar; index 4 is taken by the close
	 * button, so none of them may be 4.
	 */
	public static int SELECT_CINEMA = 1;// 影院
	public static int SELECT_ME = 2;// 我的
	public static int SELECT_SEARCH = 3;// 搜索
	// 公共菜单 e

	private LinearLayout common_menu_bar;

	private ImageButton menu_ib;

	private Animation showMenuAnim;

	private Animation hideMenuAnim;

	private Animation showTopBarAnim;

	private Animation hideTopBarAnim;

	private View top_bar;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Android rejects window features requested after content is set, so subclasses must set
		// their layout only after super.onCreate returns.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		context = this;
		display = getWindowManager().getDefaultDisplay();
		application = (GlobalApplication) getApplication();
		// This client serves every traceEvent call and is flushed in onPause.
		this.mixpanelAPI = MixpanelAPI.getInstance(context,
				"YOUR_MIXPANEL_TOKEN");
		// 获取状态栏高度
		status_bar_size = (int) getResources().getDimension(
				R.dimen.common_status_bar_size);

		// Paired with finishActivity in onDestroy, so the manager tracks only live instances.
		ActivityManager.getAppManager().addActivity(this);

		// The shared loader obtained here is stopped in onPause.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// These maps draw no route, so the MapActivity callback always reports false.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Queued tracking events are sent while the screen leaves the foreground, and the shared
		// image loader's pending work is stopped.
		this.mixpanelAPI.flush();
		imageLoader.stop();
	}

	// 页面组件初始化
	protected void getViewFromPage() {
		// These ids must exist in the layout the subclass has set; otherwise the fields stay null
		// and initPage and setEvent throw.
		top_bar = findViewById(R.id.main_top_bar);
		menu_ib = (ImageButton) findViewById(R.id.menu_ib);
		common_menu_bar = (LinearLayout) findViewById(R.id.common_menu_bar);
	}

	// 页面组件显示初始化
	protected void initPage() {
		this.setMenuStyle();
		this.initAnim();
	}

	// 设置动画
	private void initAnim() {
		// Arguments are fromX, toX, fromY, toY as fractions of the view's own size: the menu
		// enters from one full height above (-1.0 to 0) and leaves the same way (0 to -1.0), while
		// the top bar leaves downward by its own height (0 to 1.0) and returns from there, each
		// over 300 ms.
		showMenuAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showMenuAnim.setDuration(300);
		hideMenuAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		hideMenuAnim.setDuration(300);
		showTopBarAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showTopBarAnim.setDuration(300);
		hideTopBarAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		hideTopBarAnim.setDuration(300);
	}

	// 设置公共菜单样式
	private void setMenuStyle() {
		// The menu starts hidden and the stored selection is painted black;
		// getChildAt(current_menu_pos) is cast to TextView, so the stored index must name a
		// TextView child.
		common_menu_bar.setVisibility(View.GONE);
		((TextView) common_menu_bar.getChildAt(application.current_menu_pos))
				.setTextColor(Color.BLACK);
	}

	// 注册事件&监听
	protected void setEvent() {
		// 注册菜单
		menu_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each animation starts before its visibility change, so the menu slides in while
				// the top bar slides out.
				common_menu_bar.startAnimation(showMenuAnim);
				common_menu_bar.setVisibility(View.VISIBLE);
				top_bar.startAnimation(hideTopBarAnim);
				top_bar.setVisibility(View.GONE);
				traceEvent("公共菜单_菜单");
			}
		});
		// 注册关闭菜单
		common_menu_bar.getChildAt(4).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The reverse of the open handler: the menu slides up and away while the
						// top bar slides back in.
						common_menu_bar.startAnimation(hideMenuAnim);
						common_menu_bar.setVisibility(View.GONE);
						top_bar.startAnimation(showTopBarAnim);
						top_bar.setVisibility(View.VISIBLE);
						traceEvent("公共菜单_菜单关闭");
					}
				});
		// 注册电影
		final Activity activity = this;
		common_menu_bar.getChildAt(SELECT_HOME).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both tests are needed: if the stored index is already 0 but this screen
						// is some other class, Home is still opened; only on a HomeActivity with
						// index 0 does the tap merely close the menu.
						if (application.current_menu_pos == SELECT_HOME
								&& (activity instanceof HomeActivity)) {
						} else {
							setMenuDefaultStyle(SELECT_HOME);
							startActivity(new Intent(context,
									HomeActivity.class));
						}
						// The menu closes here without animation, whether or not a new screen was
						// started.
						common_menu_bar.setVisibility(View.GONE);
						top_bar.setVisibility(View.VISIBLE);
						traceEvent("公共菜单_菜单电影");
					}
				});
		// 注册影院
		common_menu_bar.getChildAt(SELECT_CINEMA).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same rule as Home: stored index 1 and a CinemaActivity screen together
						// skip navigation.
						if (application.current_menu_pos == SELECT_CINEMA
								&& (activity instanceof CinemaActivity)) {
						} else {
							setMenuDefaultStyle(SELECT_CINEMA);
							startActivity(new Intent(context,
									CinemaActivity.class));
						}
						common_menu_bar.setVisibility(View.GONE);
						top_bar.setVisibility(View.VISIBLE);
						traceEvent("公共菜单_菜单影院");
					}
				});
		// 注册我的
		common_menu_bar.getChildAt(SELECT_ME).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same rule with index 2 and MeActivity.
						if (application.current_menu_pos == SELECT_ME
								&& (activity instanceof MeActivity)) {
						} else {
							setMenuDefaultStyle(SELECT_ME);
							startActivity(new Intent(context, MeActivity.class));
						}
						common_menu_bar.setVisibility(View.GONE);
						top_bar.setVisibility(View.VISIBLE);
						traceEvent("公共菜单_菜单我的");
					}
				});
		// 注册搜索
		common_menu_bar.getChildAt(SELECT_SEARCH).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same rule with index 3 and SearchActivity.
						if (application.current_menu_pos == SELECT_SEARCH
								&& (activity instanceof SearchActivity)) {
						} else {
							setMenuDefaultStyle(SELECT_SEARCH);
							startActivity(new Intent(context,
									SearchActivity.class));
						}
						common_menu_bar.setVisibility(View.GONE);
						top_bar.setVisibility(View.VISIBLE);
						traceEvent("公共菜单_菜单搜索");
					}
				});
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance receiving a new intent hides the menu again and repaints the stored
		// selection, which another screen may have changed.
		this.setMenuStyle();
	}

	// 设置菜单选中效果
	public void setMenuDefaultStyle(int pos) {
		((TextView) common_menu_bar.getChildAt(pos)).setTextColor(getResources()
				.getColor(android.R.color.white));
		// The stored index is what setMenuStyle reads later; the tapped item turns white in this
		// screen before the next one starts.
		application.current_menu_pos = pos;
	}

	// 页面组件与事件处理初始化
	protected void setUpViews() {
		// Order matters: views are found, then styled and animations built, then listeners
		// attached using both.
		this.getViewFromPage();
		this.initPage();
		this.setEvent();
	}

	protected void toastMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	protected void toastMsgLong(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	protected void traceEvent(String eventName) {
		// Tracks the event with no properties.
		this.mixpanelAPI.track(eventName, null);
	}

	protected void traceEvent(String eventName, JSONObject json) {
		this.mixpanelAPI.track(eventName, json);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this instance from the manager, matching addActivity in onCreate.
		ActivityManager.getAppManager().finishActivity(this);
	}

	// 退出应用程序
	protected void exitApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.soft_tips))
				.setMessage("确认退出应用程序吗？")
				.setPositiveButton(
						getResources().getString(R.string.app_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// ActivityManager.exit runs first, then an exit event tagged with
								// the device id is tracked; a JSONException drops only that event.
								ActivityManager.getAppManager().exit(context);
								try {
									JSONObject json = new JSONObject();
									json.put("设备Id",
											FunctionUtil.getDeviceId(context));
									traceEvent("退出应用_退出应用", json);
								} catch (JSONException e) {
								}
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.app_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling just closes the dialog and the app keeps running.
								dialog.cancel();
							}
						});
		builder.create().show();
	}
}
