/*
 * Extends BaseActivity with the common menu bar: a button slides the menu in over the top bar,
 * four TextView children open the home, cinema, me and search screens, and child 4 slides the menu
 * away. getViewFromPage, initPage and setEvent each call the superclass version first and then add
 * the menu work. The menu steps depend on getViewFromPage having found the views and initPage
 * having built the animations before setEvent attaches listeners. The selected index lives in
 * application.current_menu_pos, shared across activities, and is repainted on each new intent. An
 * exit confirmation dialog and an update check through UpdateManager are also offered.
 */
package com.evlafen.movie.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.common.CinemaActivity;
import com.evlafen.movie.activity.common.HomeActivity;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.common.SearchActivity;
import com.evlafen.movie.util.ActivityManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMenuActivity extends BaseActivity {

	// 公共菜单 s
	public static int SELECT_HOME = 0;// 电影
	/**
	 * Besides naming menu entries, these are child indices into common_menu_bar; child 4 is the
	 * close button and must not be used for a destination.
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
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance hides the menu again and repaints the current selection, which may
		// have changed on another screen.
		this.setMenuStyle();
	}

	// 页面组件显示初始化
	protected void initPage() {
		// The superclass setup runs first; the menu style then needs common_menu_bar, which
		// getViewFromPage must already have found.
		super.initPage();
		this.setMenuStyle();
		this.initAnim();
	}

	// 设置公共菜单样式
	private void setMenuStyle() {
		// Casts getChildAt(current_menu_pos) to TextView, so the stored index must point at one of
		// the TextView children; the black item marks the current selection.
		common_menu_bar.setVisibility(View.GONE);
		((TextView) common_menu_bar.getChildAt(application.current_menu_pos))
				.setTextColor(Color.BLACK);
	}

	// 设置菜单选中效果
	public void setMenuDefaultStyle(int pos) {
		((TextView) common_menu_bar.getChildAt(pos)).setTextColor(Color.WHITE);
		// setMenuStyle later reads this stored index; the tapped item is painted white in this
		// screen before the next one opens.
		application.current_menu_pos = pos;
	}

	// 注册事件&监听
	protected void setEvent() {
		// Listeners use the animations from initPage, so initPage must have run before this point.
		super.setEvent();
		// 注册菜单
		menu_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each animation starts before the visibility change, so the menu slides in while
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
						// Mirrors the open handler: the menu slides up out of view as the top bar
						// slides back.
						common_menu_bar.startAnimation(hideMenuAnim);
						common_menu_bar.setVisibility(View.GONE);
						top_bar.startAnimation(showTopBarAnim);
						top_bar.setVisibility(View.VISIBLE);
						traceEvent("公共菜单_菜单关闭");
					}
				});
		// 注册电影
		final Activity activity = (this);
		common_menu_bar.getChildAt(SELECT_HOME).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both tests are needed: with index 0 stored but a different screen class,
						// Home still opens; only a HomeActivity with index 0 skips navigation.
						if (application.current_menu_pos == SELECT_HOME
								&& (activity instanceof HomeActivity)) {
						} else {
							setMenuDefaultStyle(SELECT_HOME);
							startActivity(new Intent(context,
									HomeActivity.class));
						}
						// The menu closes here without animation, whether or not a screen was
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
						// Same rule with index 1 and CinemaActivity.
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

	// 版本信息检测
	protected void checkVersion() {
		// Delegates to the UpdateManager singleton with this screen as context.
		UpdateManager.getUpdateManager().checkAppUpdate(context, false);
	}

	// 页面组件初始化
	protected void getViewFromPage() {
		// The superclass lookups run first; these ids must exist in the subclass layout or the
		// menu steps throw.
		super.getViewFromPage();
		top_bar = findViewById(R.id.main_top_bar);
		menu_ib = (ImageButton) findViewById(R.id.menu_ib);
		common_menu_bar = (LinearLayout) findViewById(R.id.common_menu_bar);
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
								// ActivityManager.exit runs before the exit event carrying the
								// device id is tracked; a JSONException drops only the event.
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
								// Cancelling closes the dialog and leaves the app running.
								dialog.cancel();
							}
						});
		builder.create().show();
	}

	// 设置动画
	private void initAnim() {
		// Arguments are fromX, toX, fromY, toY relative to the view's own size: the menu enters
		// from a full height above (-1.0 to 0), while the top bar leaves downward by its own
		// height (0 to 1.0), each over 300 ms.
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
}
