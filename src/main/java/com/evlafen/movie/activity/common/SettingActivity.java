/*
 * Settings screen with one clickable row per action. Its state lives in view tags: login_layout1
 * holds "login" or "logout", set by setLoginInfo, and service_tv holds "start" or "stop", set in
 * onResume. The click handlers branch on those tags and flip them. onResume re-reads the push
 * status and login state each time the screen returns, so the rows match whatever another screen
 * changed. Signing in starts LoginActivity with request code 100, and onActivityResult turns a
 * successful result into a jump to MeActivity.
 */
package com.evlafen.movie.activity.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.system.NotificationListActivity;
import com.evlafen.movie.activity.user.AboutUsActivity;
import com.evlafen.movie.activity.user.BindAccountActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.activity.user.UserFeedBackActivity;
import com.evlafen.movie.dao.cinema.CinemaCollectDao;
import com.evlafen.movie.dao.notification.NotificationDao;
import com.evlafen.movie.dao.user.OrderDao;
import com.evlafen.movie.dao.user.UserDao;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FileUtils;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.util.UpdateManager;
import com.galhttprequest.GalDBHelper;

import org.androidpn.client.ServiceManager;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseMenuActivity {
	
	private ImageButton back_ib;
	private TextView title_tv;
	/**
	 * One layout per settings row; setEvent attaches each row's click handler.
	 */
	private LinearLayout login_layout1,bind_layout,feedback_layout,clearCache_layout,checkversion_layout,
									aboutus_layout,share_layout,notification_layout;
	private TextView login_tv1,service_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_setting);
		setUpViews();
	}
	
	protected void getViewFromPage() {
		super.getViewFromPage();		
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		title_tv= (TextView) findViewById(R.id.title_tv);
		
		login_layout1= (LinearLayout) findViewById(R.id.login_layout1);
		bind_layout= (LinearLayout) findViewById(R.id.bind_layout);
		feedback_layout= (LinearLayout) findViewById(R.id.feedback_layout);
		clearCache_layout= (LinearLayout) findViewById(R.id.clearCache_layout);
		checkversion_layout= (LinearLayout) findViewById(R.id.checkversion_layout);
		aboutus_layout= (LinearLayout) findViewById(R.id.aboutus_layout);
		share_layout= (LinearLayout) findViewById(R.id.share_layout);
		notification_layout= (LinearLayout) findViewById(R.id.notification_layout);
		
		login_tv1= (TextView) findViewById(R.id.login_tv1);
		service_tv= (TextView) findViewById(R.id.service_tv);
	}
	
	protected void initPage() {
		super.initPage();
		title_tv.setText(getResources().getString(R.string.user_setting));
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only 1 and 0 are handled. Any other value leaves service_tv's tag and background
		// untouched.
		int pushStatus = CommonManager
				.getInstance().getPushServiceStatus(this);
		if (1 == pushStatus) {
			service_tv.setBackgroundResource(R.drawable.switch_on);
			// The tag, not the background, is what the toggle handler reads to decide whether to
			// stop or start the service.
			service_tv.setTag("start");
		} else if (0 == pushStatus) {
			service_tv.setBackgroundResource(R.drawable.switch_off);
			service_tv.setTag("stop");
		}
		setLoginInfo();
	}
	
	protected void onPause() {
		super.onPause();
		// Sends queued analytics events before the screen goes into the background.
		mixpanelAPI.flush();
	}
	
	/**
	 * Tags the row "login" when no user info is stored and "logout" otherwise. It also hides the
	 * bind-account row for anonymous users.
	 */
	private void setLoginInfo() {
		JSONObject obj = UserManager.getUserInfo(this);
		if (null == obj) {
			bind_layout.setVisibility(View.GONE);
			login_tv1.setText("登录豆邻");
			login_layout1.setTag("login");
		} else {
			bind_layout.setVisibility(View.VISIBLE);
			login_tv1.setText("退出登录");
			login_layout1.setTag("logout");
		}
	}
	
	
	protected void setEvent() {
		super.setEvent();
		
		back_ib.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View v) {
				finish();
			}
		});
		
		login_layout1.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View v) {
				// The tag decides the action, so setLoginInfo must have run before any click.
				String tag = (String) login_layout1.getTag();
				if("login".equals(tag)){
					SettingActivity.this.traceEvent("设置_从设置登录",null);
					// Request code 100 is matched in onActivityResult.
					startActivityForResult(new Intent(context,LoginActivity.class), 100);
				}else{
					SettingActivity.this.traceEvent("设置_退出登录",null);
					//退出后清除程序持有的一些登录信息
					UserManager.deleteUserInfo(SettingActivity.this);
					// Both the user info and the user properties are removed, and then the row is
					// re-tagged so the next click offers login again.
					UserManager.deleteProperty(context);
					setLoginInfo();
				}
				
			}
		});
		
		bind_layout.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View v) {
				SettingActivity.this.traceEvent("设置_设置绑定",null);
				startActivity(new Intent(context,BindAccountActivity.class));
			}
			
		});
		
		feedback_layout.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View v) {
				SettingActivity.this.traceEvent("设置_意见反馈",null);
				startActivity(new Intent(context,UserFeedBackActivity.class));
			}
			
		});
		
		// Nothing is deleted until the positive button of the confirmation dialog is pressed;
		// cancel just closes it.
		clearCache_layout.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View v) {
				//清除缓存
				new AlertDialog
				.Builder(context)
				.setMessage("确认清除所有缓存吗?")
				.setTitle(getResources().getString(R.string.soft_tips))
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
                            public void onClick(DialogInterface dialog, int which) {
								
								if (null != imageLoader) {
									imageLoader.clearDiscCache();
								}
								SettingActivity.this.traceEvent("设置_清除缓存",null);
								CommonManager.getInstance().clearAllPrefrences(context);
								// Re-reads the login state right after the preferences are
								// cleared, so the row shows whatever user info remains.
								setLoginInfo();
								
								// getDir returns the app-private directory with this name
								// (creating it if absent), and its contents are then deleted by
								// path.
								String path1 = context.getDir("galhttprequest_cache", Context.MODE_PRIVATE).toString();
								FileUtils.delFolder(path1);
								
								String path2 = context.getCacheDir().toString();
								FileUtils.delFolder(path2);
								
								CinemaCollectDao collectDao = new CinemaCollectDao(context);
								collectDao.deleteAll();
								
								//清空User
								UserDao userDao = new UserDao(context);
								userDao.deleteAll();
								
								//清空消息数据库
								NotificationDao notificationDao = new NotificationDao(context);
								notificationDao.deleteAll();
								
								OrderDao orderDao = new OrderDao(context);
								// A failure while deleting local orders is swallowed, so the
								// database and cache clearing after it still run.
								try {
									orderDao.deleteAllLocalOrder();
								} catch (Exception e) {
								}
								
								//清空web数据库
								context.deleteDatabase("webview.db");
								context.deleteDatabase("webviewCache.db");
		
								GalDBHelper galDBHelper = new GalDBHelper(context);
									galDBHelper.clear();
									
								toastMsg("清除成功");
							}
				}).setNegativeButton("取消", null).create()
						.show();
			}
		});
		
		service_tv.setOnClickListener(new OnClickListener(){
			@SuppressWarnings("deprecation")
            @Override
			public void onClick(View v) {
				SettingActivity.this.traceEvent("设置_推送服务",null);
				// Flips the tag and background first, then stops or starts the push service and
				// saves 0 or 1. onResume reads that saved value back, so the switch survives
				// leaving the screen.
				if ("start".equals(service_tv.getTag())) {
					service_tv.setTag("stop");
					service_tv.setBackgroundResource(R.drawable.switch_off);

					ServiceManager serviceManager = new ServiceManager(context);
					serviceManager
							.setNotificationIcon(R.drawable.notification);
					serviceManager.stopService();
					CommonManager
							.getInstance().savePushServiceStatus(context, 0);
				} else if ("stop".equals(service_tv.getTag())) {
					service_tv.setTag("start");
					service_tv.setBackgroundResource(R.drawable.switch_on);

					ServiceManager serviceManager = new ServiceManager(context);
					serviceManager
							.setNotificationIcon(R.drawable.notification);
					serviceManager.startService();
					CommonManager
							.getInstance().savePushServiceStatus(context, 1);
				}
			}
		});
		
		checkversion_layout.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View v) {
				// The update check runs only when a network is available; otherwise just a toast
				// is shown.
				if (!NetworkHelper.isNetworkAvailable(context)) {
					toastMsg(getResources().getString(R.string.error_network));
				} else {
					SettingActivity.this.traceEvent("设置_版本检测",null);
					UpdateManager.getUpdateManager().checkAppUpdate(
							SettingActivity.this, true);
				}
				
			}
		});
		
		share_layout.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View v) {
				// Plain-text share of the app's share message, offered through a chooser titled
				// with this activity's title.
				Intent intent = new Intent(Intent.ACTION_SEND);

				intent.setType("text/plain");

				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_info));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));
				SettingActivity.this.traceEvent("设置_软件分享",null);
			}
		});
		
		aboutus_layout.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View v) {
				SettingActivity.this.traceEvent("设置_关于我们",null);
				startActivity(new Intent(context,AboutUsActivity.class));
				
			}
		});
		
		notification_layout.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	          Intent i = new Intent(context, NotificationListActivity.class);
	         
	          startActivity(i);
	        }
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the login launched with code 100 is handled. Any other
		// result leaves the screen open, and onResume refreshes the login row anyway.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			//登录成功,跳转至我的页面
			setMenuDefaultStyle(SELECT_ME);
			startActivity(new Intent(context, MeActivity.class));
			// Finishes settings so that going back from MeActivity does not return here.
			finish();
		}
	}
	
}
