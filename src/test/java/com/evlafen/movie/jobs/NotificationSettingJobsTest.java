/*
 * Robolectric tests for the notification list, the show-time reminder, the settings screen and the
 * bottom menu, run with the test server up and the main looper paused. Notifications are made by
 * remind(), which sends the same broadcast to AlarmReceiver that a fired alarm does; each is then
 * checked in three places: the list screen, NotificationDao and the shadow NotificationManager.
 * Payment tests keep an unpaid order locally with saveLocalOrder, queue a plug-in reply with
 * UPOMP.setPayResultForTest, and then build MeActivity, after which the order status and any
 * scheduled alarm are checked. Screens are reached as a user reaches them: a click, then the
 * shadow's next started intent, then start() to build that screen.
 */
package com.evlafen.movie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.common.CinemaActivity;
import com.evlafen.movie.activity.common.HomeActivity;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.common.SearchActivity;
import com.evlafen.movie.activity.common.SettingActivity;
import com.evlafen.movie.activity.system.NotificationDetailActivity;
import com.evlafen.movie.activity.system.NotificationListActivity;
import com.evlafen.movie.activity.user.AboutUsActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.activity.user.UserFeedBackActivity;
import com.evlafen.movie.dao.cinema.CinemaCollectDao;
import com.evlafen.movie.dao.notification.NotificationDao;
import com.evlafen.movie.dao.user.OrderDao;
import com.evlafen.movie.dao.user.UserDao;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.receiver.AlarmReceiver;
import com.unionpay.upomp.tbow.activity.UPOMP;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidpn.client.ServiceManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 95-107: notifications, the show-time reminder, settings and the menu. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NotificationSettingJobsTest {

	/**
	 * Application context set in setUp, used for the DAOs, preferences and system services.
	 */
	private Context app;

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Before
	public void setUp() {
		AppTestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	// ---------------------------------------------------------------- notifications

	@Test
	public void job95_myPageShowsUnreadCount() {
		// MeActivity is built before any notification exists, so the first read must be "0".
		ActivityController<MeActivity> me = Robolectric.buildActivity(MeActivity.class).setup();
		assertEquals("0", text(me.get(), R.id.notification_num_tv));
		remind("提醒一", "内容一");
		remind("提醒二", "内容二");
		// Pausing and resuming makes the screen read the count again; without it the label would
		// still show the count from creation.
		me.pause().resume();
		assertEquals("2", text(me.get(), R.id.notification_num_tv));
	}

	@Test
	public void job96_openNotificationMarksItReadAndClearsStatusBar() throws Exception {
		remind("提醒一", "内容一");
		remind("提醒二", "内容二");
		NotificationListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.notification_lv);
		assertEquals(2, lv.getAdapter().getCount());
		// Builds the first row as the adapter does; a bold title marks it as unread.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("提醒一", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.title)).getTypeface().getStyle());
		// innerId ties the list item to the notification posted in the status bar, so the test can
		// check that exactly that one is cleared.
		int innerId = ((JSONObject) lv.getAdapter().getItem(0)).getInt("innerId");
		assertEquals(2, notifications().getAllNotifications().size());

		// Opening the row removes its status-bar notification (2 down to 1) and marks it read,
		// leaving one stored notification with status 0.
		lv.performItemClick(row, 0, 0);
		assertEquals(1, notifications().getAllNotifications().size());
		assertNull(notifications().getNotification(innerId));
		assertEquals(1, new NotificationDao(app).getNotificationByStatus(0));
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("提醒一", detail.getStringExtra("title"));
	}

	@Test
	public void job97_readNotification() {
		remind("提醒一", "内容一");
		NotificationListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.notification_lv);
		// Passing a null view is enough here: the row is chosen by position 0.
		lv.performItemClick(null, 0, 0);
		// The detail screen is built from the intent the list sent, so its title and message come
		// from the extras the click put in.
		Activity detail = start(NotificationDetailActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("通知详情", text(detail, R.id.title_tv));
		assertEquals("提醒一", text(detail, R.id.title));
		assertEquals("内容一", text(detail, R.id.message_tv));
		detail.findViewById(R.id.back_ib).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void job98_deleteOneThenAll() throws Exception {
		remind("提醒一", "内容一");
		remind("提醒二", "内容二");
		remind("提醒三", "内容三");
		NotificationListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.notification_lv);
		// Long-pressing position 1 targets the middle of the three reminders, so "提醒一" and "提醒三"
		// must remain, in their stored order.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, lv.getAdapter().getCount());
		JSONArray left = new NotificationDao(app).getAllNotifications();
		assertEquals("提醒一", left.getJSONObject(0).getString("title"));
		assertEquals("提醒三", left.getJSONObject(1).getString("title"));

		// The right-hand title button deletes all after confirmation; the empty list is then
		// hidden, the tip shown, and every status-bar notification cleared.
		list.findViewById(R.id.right_ib).performClick();
		confirm();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tips_tv).getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(0, new NotificationDao(app).getAllNotifications().length());
		assertEquals(0, notifications().getAllNotifications().size());
	}

	@Test
	public void deleteAllWithNothingStoredOnlyTells() {
		SettingActivity setting = openSetting();
		// Reached through the settings row rather than my page, with nothing stored, so the tip is
		// already showing.
		setting.findViewById(R.id.notification_layout).performClick();
		Activity list = start(NotificationListActivity.class, shadowOf(setting).getNextStartedActivity());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tips_tv).getVisibility());
		// With nothing stored, the delete-all button only shows a toast and never opens a
		// confirmation dialog.
		list.findViewById(R.id.right_ib).performClick();
		assertEquals("没有通知", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void job99_paidTicketGetsShowTimeReminder() throws Exception {
		// The show is 180 minutes away. The reminder is expected two hours before it: 180 − 120 =
		// 60 minutes from now, which is remindAt below.
		saveLocalOrder("T1", 3 * 60);
		// Reply code "0000" is the one that marks the order paid; opening MeActivity is what
		// applies it here.
		UPOMP.setPayResultForTest(payResult("T1", "0000"));
		ActivityController<MeActivity> me = Robolectric.buildActivity(MeActivity.class).setup();
		assertEquals("1", new OrderDao(app).getOrderByOrderNum("T1").getString("orderStatus"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		long remindAt = System.currentTimeMillis() + 60 * 60 * 1000;
		// Allows two minutes of slack because playDate keeps only minutes and time passes between
		// scheduling and this check.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - remindAt) < 2 * 60 * 1000);

		// Fires the alarm's PendingIntent, which reaches the receiver just as a real alarm would;
		// the wait then covers the receiver storing and posting the reminder.
		alarm.operation.send();
		AppTestSupport.waitUntil(() -> notifications().getAllNotifications().size() == 1);
		JSONObject stored = new NotificationDao(app).getAllNotifications().getJSONObject(0);
		assertEquals("观看电影时间提醒", stored.getString("title"));
		assertTrue(stored.getString("message").contains("星光影城(三里屯店)电影票所播放的电影长安夜雨"));
		android.app.Notification posted = notifications().getNotification(stored.getInt("innerId"));
		assertEquals("观看电影时间提醒", shadowOf(posted).getContentTitle().toString());
		// Tapping the posted reminder opens the notification list, not the detail screen.
		assertEquals(NotificationListActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		me.pause().resume();
		assertEquals("1", text(me.get(), R.id.notification_num_tv));
	}

	@Test
	public void reminderOnlyForPaidShowsMoreThanTwoHoursAway() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// A show 90 minutes away is inside the two-hour window, so paying it sets status "1" but
		// schedules nothing.
		saveLocalOrder("T1", 90);
		UPOMP.setPayResultForTest(payResult("T1", "0000"));
		ActivityController<MeActivity> me = Robolectric.buildActivity(MeActivity.class).setup();
		assertEquals("1", new OrderDao(app).getOrderByOrderNum("T1").getString("orderStatus"));
		assertNull(alarms.getNextScheduledAlarm());

		saveLocalOrder("T2", 5 * 60);
		// Reply code "0001" leaves the order unpaid, status "0", and again no alarm.
		UPOMP.setPayResultForTest(payResult("T2", "0001"));
		me.pause().resume();
		assertEquals("0", new OrderDao(app).getOrderByOrderNum("T2").getString("orderStatus"));
		assertNull(alarms.getNextScheduledAlarm());
	}

	// ---------------------------------------------------------------- settings

	@Test
	public void job100_loginFromSettingsThenLogout() {
		SettingActivity setting = openSetting();
		assertEquals("登录豆邻", text(setting, R.id.login_tv1));
		// The bindings row shows only to a logged-in user, so it starts hidden here.
		assertEquals(View.GONE, setting.findViewById(R.id.bind_layout).getVisibility());
		setting.findViewById(R.id.login_layout1).performClick();
		// Login is started for a result, and the same intent must be handed back in receiveResult
		// below.
		Intent forLogin = shadowOf(setting).getNextStartedActivityForResult().intent;
		Activity login = start(LoginActivity.class, forLogin);
		((EditText) login.findViewById(R.id.phonemail_et)).setText("star@example.com");
		((EditText) login.findViewById(R.id.password_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		AppTestSupport.waitUntil(login::isFinishing);
		// Feeds the login screen's result back to settings, which then closes itself and opens my
		// page.
		shadowOf(setting).receiveResult(forLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(setting.isFinishing());
		Activity me = start(MeActivity.class, shadowOf(setting).getNextStartedActivity());
		assertEquals("星光小编", text(me, R.id.nickName_tv));

		setting = openSetting();
		assertEquals("退出登录", text(setting, R.id.login_tv1));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.bind_layout).getVisibility());
		// When logged in, the same row logs out at once: no confirmation dialog is involved, and
		// the label switches back.
		setting.findViewById(R.id.login_layout1).performClick();
		assertNull(UserManager.getUserInfo(app));
		assertEquals("登录豆邻", text(setting, R.id.login_tv1));
	}

	@Test
	public void job101_pushOffAndOn() {
		SettingActivity setting = openSetting();
		View service = setting.findViewById(R.id.service_tv);
		// The tag holds the push state: "start" while push runs, "stop" after it is turned off.
		assertEquals("start", service.getTag());
		service.performClick();
		assertFalse(ServiceManager.isStarted());
		// The default differs from the expected value, so this passes only if the status was
		// actually written; the later check does the same the other way.
		assertEquals(0, prefs("commoninfo").getInt("pushStatus", 1));
		setting = openSetting();
		assertEquals("stop", setting.findViewById(R.id.service_tv).getTag());
		setting.findViewById(R.id.service_tv).performClick();
		assertTrue(ServiceManager.isStarted());
		assertEquals(1, prefs("commoninfo").getInt("pushStatus", 0));
	}

	@Test
	public void job102_clearAllCaches() throws Exception {
		AppTestSupport.login("star@example.com");
		remind("提醒一", "内容一");
		saveLocalOrder("T1", 5 * 60);
		new CinemaCollectDao(app).saveCinema(new JSONObject().put("cinemaId", 101).put("cinemaName", "星光影城"), 1);
		SettingActivity setting = openSetting();
		// my page's counts have come in and are kept
		AppTestSupport.waitUntil(() -> prefs("commoninfo").contains("property"));
		// Clearing wipes the logged-in user, the common preferences, and the user, notification,
		// collected-cinema and order tables, as the checks below show one by one.
		setting.findViewById(R.id.clearCache_layout).performClick();
		confirm();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertNull(UserManager.getUserInfo(app));
		assertTrue(prefs("commoninfo").getAll().isEmpty());
		assertEquals("登录豆邻", text(setting, R.id.login_tv1));
		assertEquals(0, new UserDao(app).getAllUser().length());
		assertEquals(0, new NotificationDao(app).getAllNotifications().length());
		// Read back with the same second argument it was saved with.
		assertEquals(0, new CinemaCollectDao(app).getAllCollectCinema(1).size());
		assertNull(new OrderDao(app).getOrderByOrderNum("T1"));
	}

	@Test
	public void job103_checkForNewVersion() {
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.checkversion_layout).performClick();
		// The check runs against the server, so the up-to-date toast is awaited; no dialog is
		// opened when there is nothing newer.
		AppTestSupport.waitUntil(() -> "您当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void checkVersionWithoutNetworkTells() {
		SettingActivity setting = openSetting();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the check stops at once with a toast, so no wait is needed.
		shadowOf(cm).setActiveNetworkInfo(null);
		setting.findViewById(R.id.checkversion_layout).performClick();
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job104_shareTheApp() {
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.share_layout).performClick();
		// The text is wrapped in a chooser, so the plain-text send intent is read from its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(app.getString(R.string.share_info), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void job105_sendFeedback() {
		UserFeedBackActivity feedback = openFeedback();
		((EditText) feedback.findViewById(R.id.contact_et)).setText("13900000009");
		((EditText) feedback.findViewById(R.id.feed_back_content_et)).setText("希望增加更多城市");
		feedback.findViewById(R.id.commit_tv).performClick();
		AppTestSupport.waitUntil(() -> "感谢您提出宝贵的意见，反馈成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackNeedsContactAndContent() {
		UserFeedBackActivity feedback = openFeedback();
		((EditText) feedback.findViewById(R.id.feed_back_content_et)).setText("希望增加更多城市");
		feedback.findViewById(R.id.commit_tv).performClick();
		// Contact is checked first: a missing contact is reported even though content was filled
		// in.
		assertEquals("您的联系方式不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.contact_et)).setText("13900000009");
		((EditText) feedback.findViewById(R.id.feed_back_content_et)).setText("  ");
		feedback.findViewById(R.id.commit_tv).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		// Neither refusal opens a dialog.
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void job106_aboutUs() {
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.aboutus_layout).performClick();
		Activity about = start(AboutUsActivity.class, shadowOf(setting).getNextStartedActivity());
		assertEquals("关于我们", text(about, R.id.title_tv));
		assertEquals("当前软件版本：1.0", text(about, R.id.version_tv));
	}

	// ---------------------------------------------------------------- menu

	@Test
	public void job107_menuMovesBetweenTabsAndBackExits() {
		Activity home = start(HomeActivity.class, null);
		// Menu positions are 0 home, 1 cinema, 2 my page and 3 search; each hop builds the next
		// screen from the intent the tap sent.
		Activity cinema = tab(home, 1, CinemaActivity.class);
		Activity me = tab(cinema, 2, MeActivity.class);
		Activity search = tab(me, 3, SearchActivity.class);
		tab(search, 0, HomeActivity.class);

		// Back on home asks for confirmation before exiting; confirming finishes every screen
		// opened above, not only home.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出应用程序吗？", shadowOf(exit).getMessage().toString());
		confirm();
		for (Activity a : new Activity[] {home, cinema, me, search}) {
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void menuCurrentTabStaysAndBackCanCancelOrClose() {
		Activity home = start(HomeActivity.class, null);
		home.findViewById(R.id.menu_ib).performClick();
		((LinearLayout) home.findViewById(R.id.common_menu_bar)).getChildAt(0).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(View.GONE, home.findViewById(R.id.common_menu_bar).getVisibility());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button cancels the exit and leaves home running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(home.isFinishing());

		// With "canBeBack" set, my page simply closes on back instead of asking to exit.
		Activity me = start(MeActivity.class, new Intent(app, MeActivity.class).putExtra("canBeBack", true));
		// Clears the dialog left from the home test above, so the null check below sees only what
		// this back press opened.
		ShadowAlertDialog.reset();
		me.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(me.isFinishing());
		assertFalse(home.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---------------------------------------------------------------- helpers

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// A null intent lets Robolectric build a default one for the class.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the menu, taps tab pos and starts the screen from the intent the tap sent. */
	private static Activity tab(Activity from, int pos, Class<? extends Activity> expected) {
		from.findViewById(R.id.menu_ib).performClick();
		// The menu bar must be showing after the menu button tap, or the child tapped next would
		// be hidden.
		assertEquals(View.VISIBLE, from.findViewById(R.id.common_menu_bar).getVisibility());
		((LinearLayout) from.findViewById(R.id.common_menu_bar)).getChildAt(pos).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails fast if a tab starts the wrong screen, before trying to build it.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	/** The reminder as the alarm delivers it (AlarmReceiver stores and posts it). */
	private void remind(String title, String message) {
		// Sent straight to AlarmReceiver, which both stores the reminder and posts it to the
		// status bar.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("NOTIFICATION_TITLE", title)
				.putExtra("NOTIFICATION_MESSAGE", message));
		// The condition is always true, so this call is there for its wait step, letting the
		// broadcast be handled before the caller checks.
		AppTestSupport.waitUntil(() -> true);
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private android.content.SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void confirm() {
		// Presses the positive button of the latest alert and, as in remind(), waits once so the
		// resulting work runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> true);
	}

	/** From my page (notice row) to the notification list. */
	private NotificationListActivity openList() {
		// Each call builds a fresh my page, so earlier screens from the same test stay as they
		// were.
		MeActivity me = start(MeActivity.class, null);
		me.findViewById(R.id.notice_layout).performClick();
		return start(NotificationListActivity.class, shadowOf(me).getNextStartedActivity());
	}

	/** From my page (setting row) to the settings. */
	private SettingActivity openSetting() {
		MeActivity me = start(MeActivity.class, null);
		me.findViewById(R.id.setting_layout).performClick();
		return start(SettingActivity.class, shadowOf(me).getNextStartedActivity());
	}

	private UserFeedBackActivity openFeedback() {
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.feedback_layout).performClick();
		return start(UserFeedBackActivity.class, shadowOf(setting).getNextStartedActivity());
	}

	/** An unpaid UnionPay seat order kept locally as the purchase keeps it, its show minutes from now. */
	private void saveLocalOrder(String orderNum, int showInMinutes) throws Exception {
		// Minute precision only; the 1000L makes the product long: 180 minutes gives 180 × 60 ×
		// 1000 = 10,800,000 ms added to now.
		String playDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date(System.currentTimeMillis() + showInMinutes * 60 * 1000L));
		// Status "0" is unpaid, the state the pay reply then changes.
		new OrderDao(app).saveOrder(new JSONObject().put("orderNum", orderNum).put("userId", 1).put("orderStatus", "0")
				.put("cinemaName", "星光影城(三里屯店)").put("movieName", "长安夜雨").put("playDate", playDate)
				.put("payType", "2").put("productType", "2"));
	}

	/** What the UnionPay plug-in hands back after paying. */
	private static String payResult(String orderNum, String respCode) {
		// The reply names the order by merchantOrderId; respCode decides the outcome, "0000"
		// paying it and "0001" leaving it unpaid in the tests above.
		return "<upomp application=\"UpPay.Rsp\"><merchantOrderId>" + orderNum + "</merchantOrderId><respCode>"
				+ respCode + "</respCode></upomp>";
	}
}
