/*
 * Covers ticket buying: a cinema's offer list, the order screen, payment through the Alipay and
 * UnionPay plug-in screens, orders kept for later payment, show reminders, and recharging and
 * looking up the app's card. Tests build each screen from the intent the previous one recorded,
 * with the main looper paused. A payment result is planted in the plug-in class before the order
 * screen resumes: `MobileSecurePayer.setTestResult` for Alipay and `UPOMP.setPayResultForTest` for
 * UnionPay. After that, the outcome is checked in toasts, alert dialogs, the local `OrderDao` and
 * `NotificationDao` tables, and the alarm the app schedules. The `user` field chooses who `detail`
 * logs in as, so a test that needs another buyer must change it before building any screen.
 */
package com.evlafen.movie.jobs;

import static com.evlafen.movie.AppTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.cinema.CinemaDetailActivity;
import com.evlafen.movie.activity.cinema.CinemaPurchaseActivity;
import com.evlafen.movie.activity.cinema.CinemaPurchaseContactListActivity;
import com.evlafen.movie.activity.cinema.CinemaPurchaseWebActivity;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.user.EvlafenCardActivity;
import com.evlafen.movie.activity.user.MyOrderListActivity;
import com.evlafen.movie.alipay.MobileSecurePayer;
import com.evlafen.movie.dao.notification.NotificationDao;
import com.evlafen.movie.dao.user.OrderDao;
import com.unionpay.upomp.tbow.activity.UPOMP;
import com.unionpay.upomp.tbow.paymain;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 51-60: tickets bought from a cinema's offers, paid with the Alipay / UnionPay stand-ins, and the app's card. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TicketJobsTest {
	/**
	 * Alipay result string for a paid order; `%s` is replaced with the order number the app must
	 * match.
	 */
	private static final String PAID = "resultStatus={9000};memo={};result={out_trade_no=\"%s\"&success=\"true\"}";
	/**
	 * Filled in `setUp`, so it is only usable once a test has begun.
	 */
	private Application app;
	/**
	 * JUnit makes a new instance for each test, so a test that reassigns this does not affect the
	 * others.
	 */
	private String user = "star@example.com";

	@Before
	public void setUp() {
		// Runs before `app` is taken, ahead of any login or screen.
		AppTestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppTestSupport.settle();
		// Clears any planted Alipay result so the next test does not inherit a paid answer.
		MobileSecurePayer.setTestResult(null);
		// Calls `UPOMP.getPayResult()` after each test and drops whatever it returns.
		UPOMP.getPayResult();
	}

	// ------------------------------------------------------------ helpers

	/** Cinema 101's detail for movie 1 as the cinema list starts it, its offers of one kind loaded. */
	private Activity detail(boolean seat) {
		// Logs in as whoever `user` names at the time of the call.
		AppTestSupport.login(user);
		// The extras mirror what the cinema list sends: cinema 101, movie 1, today (`addDay` 0),
		// and the cinema's base info as JSON text.
		Intent i = new Intent(app, CinemaDetailActivity.class).putExtra("cinemaId", 101L).putExtra("movieId", 1L)
				.putExtra("addDay", 0).putExtra("cinemaBaseInfo", "{\"cinemaId\":101,\"cinemaName\":\"星光影城(三里屯店)\","
						+ "\"phone\":\"010-65001234\",\"tongduiquanCount\":1,\"xuanzuoquanCount\":2}");
		Activity detail = Robolectric.buildActivity(CinemaDetailActivity.class, i).setup().get();
		ListView lv = detail.findViewById(R.id.ticket_lv);
		// The voucher offers load first; the adapter appears once they arrive.
		waitUntil(() -> lv.getAdapter() != null);
		if (seat) {
			// The seat-ticket button switches the list to seat offers, which number 2.
			detail.findViewById(R.id.xuanzuoquan_btn).performClick();
			waitUntil(() -> lv.getAdapter().getCount() == 2);
		}
		return detail;
	}

	/** Taps 购买 on an offer row; the intent the screen starts. */
	private static Intent buy(Activity detail, int row) {
		ListView lv = detail.findViewById(R.id.ticket_lv);
		// Builds a fresh row view straight from the adapter instead of the laid-out one, then taps
		// its buy button.
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.purchase_tv).performClick();
		// Must be called right after the tap; the intent is taken off the start queue.
		return shadowOf(detail).getNextStartedActivity();
	}

	/** The order screen for cinema 101's voucher (35 元) or seat offer. */
	private ActivityController<CinemaPurchaseActivity> purchase(boolean seat) {
		// Always buys row 0 of the chosen offer kind.
		return Robolectric.buildActivity(CinemaPurchaseActivity.class, buy(detail(seat), 0)).setup();
	}

	private static void pick(Activity a, int viewId, int pos) {
		a.findViewById(viewId).performClick();
		// The tap on `viewId` must have opened a list dialog; its chosen row view is built from
		// the adapter and passed with the click.
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_lv);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** Fills the voucher order (Alipay if asked, else the default UnionPay), submits and confirms 去支付. */
	private static void order(Activity p, String count, String phone, boolean alipay) {
		if (alipay) {
			// Item 1 of the pay-type dialog is Alipay; with no pick the screen keeps its default,
			// UnionPay.
			pick(p, R.id.payType_tv2, 1);
		}
		((EditText) p.findViewById(R.id.ticketNumber_et1)).setText(count);
		((EditText) p.findViewById(R.id.phone_et1)).setText(phone);
		p.findViewById(R.id.commit_tv).performClick();
		// Submitting first shows a confirm dialog; only its positive button places the order.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
	}

	private void installAlipay() {
		PackageInfo info = new PackageInfo();
		// Only the package name is registered; `alipayWithoutPluginAsksToInstallAndOrdersNothing`
		// leaves it out and gets the install prompt.
		info.packageName = "com.alipay.android.app";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown, so waits can poll this before one appears.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The pay plug-in started by the screen; its order XML. */
	private static String unionPayXml(Activity a) {
		// The order screen must already have started the UnionPay plug-in; the assertion fails
		// otherwise.
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(paymain.class.getName(), pay.getComponent().getClassName());
		return pay.getStringExtra("xml");
	}

	/** The UnionPay plug-in answers for the order in xml and the screen resumes. */
	private static void unionPayAnswers(ActivityController<?> c, String xml, String respCode) {
		// The tag `<merchantOrderId>` is 17 characters long, so the id starts 17 after its index.
		// For `<merchantOrderId>S1</merchantOrderId>` this gives `S1`.
		String no = xml.substring(xml.indexOf("<merchantOrderId>") + 17, xml.indexOf("</merchantOrderId>"));
		// Plants a reply for that order; `respCode` "0000" is the success code the tests use.
		UPOMP.setPayResultForTest("<upomp application=\"UpPay.Rsp\"><merchantOrderId>" + no
				+ "</merchantOrderId><respCode>" + respCode + "</respCode></upomp>");
		// The screen reads the planted result when it resumes, so the pause and resume stand for
		// returning from the plug-in.
		c.pause().resume();
	}

	private JSONObject unpaidOrder(long userId) throws Exception {
		// The first unpaid order of that user in the local table; it fails if there is none.
		return new OrderDao(app).getUnpayOrder(userId).getJSONObject(0);
	}

	private static ListView orderList(Activity list) {
		ListView lv = list.findViewById(R.id.order_lv);
		// Order lists load asynchronously; callers get the view once its adapter is set.
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void job51_buyOnSellerWebPage() {
		// Row 1 of the seat offers is sold on the seller's web page instead of the order screen.
		Intent web = buy(detail(true), 1);
		assertEquals(CinemaPurchaseWebActivity.class.getName(), web.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(CinemaPurchaseWebActivity.class, web).setup().get();
		// The web page loads the seller's seat URL carrying the cinema id.
		assertEquals("http://www.ticket-seller.example/seat?cinemaId=101",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void job52_fillTicketOrder() throws Exception {
		Activity p = purchase(false).get();
		// The title joins the cinema name with the offer's name.
		assertEquals("星光影城(三里屯店)B类通兑券", text(p, R.id.title_tv));
		order(p, "3", "13800138000", false);
		// 3 tickets at 35 each: 3 × 35 = 105.
		assertEquals("￥105.0", text(p, R.id.totalPrice_tv1));
		// Waits until the plug-in start is recorded, which happens after the order is saved.
		waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
		JSONObject o = unpaidOrder(1);
		assertEquals(3, o.getInt("purchaseNum"));
		assertEquals("13800138000", o.getString("telephone"));
		// Pay type "2" is UnionPay, the default; Alipay orders store "1".
		assertEquals("2", o.getString("payType"));
		assertEquals(105.0, o.getDouble("totalMoney"), 0.01);
		// The order id sent to the plug-in is the saved order number.
		assertTrue(unionPayXml(p).contains("<merchantOrderId>" + o.getString("orderNum") + "</merchantOrderId>"));
		// the phone is offered again on the next order
		assertEquals("13800138000", text(purchase(false).get(), R.id.phone_et1));
	}

	/** A contacts provider with two people, as the phone's address book. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One value per column, so this only works when the caller asks for exactly three
			// columns, in the order id, name, number.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {"1", "王小明", "13912345678"});
			c.addRow(new Object[] {"2", "李雷", "13698765432"});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void job53_pickPhoneFromContacts() {
		// Registers the provider under the contacts authority, so the app's contact list reads
		// these two rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity p = purchase(false).get();
		p.findViewById(R.id.select_people_iv1).performClick();
		// The contact picker is started for a result.
		ShadowActivity.IntentForResult req = shadowOf(p).getNextStartedActivityForResult();
		Activity contacts = Robolectric.buildActivity(CinemaPurchaseContactListActivity.class, req.intent).setup().get();
		ListView lv = contacts.findViewById(R.id.contacts_lv);
		// Both contacts load before filtering.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		((EditText) contacts.findViewById(R.id.search_et)).setText("李");
		// Typing a surname filters the list to the one match.
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Picking a contact finishes the picker with a result.
		assertTrue(contacts.isFinishing());
		shadowOf(p).receiveResult(req.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		// Handing the result back fills the phone field with the picked number.
		assertEquals("13698765432", text(p, R.id.phone_et1));
	}

	@Test
	public void job54_callSeller() {
		Activity p = purchase(false).get();
		// Tapping the phone row opens the dialer with the seller's number filled in; it does not
		// place the call.
		p.findViewById(R.id.phone_layout).performClick();
		Intent dial = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-600-3636", dial.getDataString());
	}

	@Test
	public void job55_payWithAlipayUnpaidKeepsOrder() throws Exception {
		// Alipay must count as installed, or the order is never placed.
		installAlipay();
		Activity p = purchase(false).get();
		order(p, "2", "13800138000", true);
		// the stand-in answers unpaid; the server's check refuses it and the order is kept for later
		waitUntil(() -> "支付未完成，订单已保存，可在“我的订单”中继续支付。".equals(dialogMessage()));
		JSONObject o = unpaidOrder(1);
		assertEquals("1", o.getString("payType"));
		// The stored `info` holds the Alipay request, whose `out_trade_no` is the order number.
		assertTrue(o.getString("info").contains("out_trade_no=\"" + o.getString("orderNum") + "\""));
	}

	@Test
	public void job56_payWithUnionPay() throws Exception {
		ActivityController<CinemaPurchaseActivity> c = purchase(false);
		Activity p = c.get();
		order(p, "1", "13800138000", false);
		// The plug-in start is recorded once the order is saved.
		waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
		String no = unpaidOrder(1).getString("orderNum");
		// "0000" means success.
		unionPayAnswers(c, unionPayXml(p), "0000");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("支付成功，可在我的订单中查看。", dialogMessage());
		// Order status "1" marks a paid order.
		assertEquals("1", new OrderDao(app).getOrderByOrderNum(no).getString("orderStatus"));
	}

	@Test
	public void job57_continueUnpaidOrder() throws Exception {
		// Set before `purchase` so `detail` logs in as user 2, whose unpaid order is looked up
		// below.
		user = "ajie@example.com"; // one paid order on the server
		installAlipay();
		Activity p = purchase(false).get();
		order(p, "2", "13800138000", true);
		// Waits for the unpaid message, which comes once the order is saved.
		waitUntil(() -> dialogMessage() != null && dialogMessage().startsWith("支付未完成"));
		String no = unpaidOrder(2).getString("orderNum");

		// the unpaid order shows once, under 未支付订单, above the paid one: on my page's 订单 tab
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The page is only used once its grid has an adapter.
		waitUntil(() -> ((GridView) me.findViewById(R.id.want_see_gv)).getAdapter() != null);
		me.findViewById(R.id.order_layout).performClick();
		ListView tab = orderList(me);
		// 1 paid order on the server + 1 unpaid order = 2 rows, with the unpaid one first.
		assertEquals(2, tab.getAdapter().getCount());
		assertEquals(no, ((TextView) tab.getAdapter().getView(0, null, tab).findViewById(R.id.order_num_tv)).getText().toString());
		// still there after another tab and back
		me.findViewById(R.id.want_see_layout).performClick();
		me.findViewById(R.id.order_layout).performClick();
		assertEquals(2, tab.getAdapter().getCount());
		// and in 我的订单
		Activity list = Robolectric.buildActivity(MyOrderListActivity.class, new Intent()).setup().get();
		ListView lv = orderList(list);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 1 is the user's earlier paid order from the server.
		assertEquals("20240101000001", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.order_num_tv)).getText().toString());
		View row = lv.getAdapter().getView(0, null, lv);
		// The unpaid row carries a group header.
		assertEquals("未支付订单", ((TextView) row.findViewById(R.id.text_first_char_hint)).getText().toString());
		assertEquals(no, ((TextView) row.findViewById(R.id.order_num_tv)).getText().toString());
		// Plants a paid Alipay answer naming this order, so paying from the list succeeds.
		MobileSecurePayer.setTestResult(String.format(PAID, no));
		row.findViewById(R.id.pay_order_tv).performClick();
		waitUntil(() -> "支付成功，可在我的订单中查看。".equals(dialogMessage()));
		assertEquals("1", new OrderDao(app).getOrderByOrderNum(no).getString("orderStatus"));

		// the server now lists it as paid, and nothing is left to pay locally
		ListView again = orderList(Robolectric.buildActivity(MyOrderListActivity.class, new Intent()).setup().get());
		assertEquals(2, again.getAdapter().getCount());
		// The order now shows as paid, still 2 rows in all, so it is not also listed as unpaid.
		assertEquals("已付款", ((TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.ticket_status_tv)).getText().toString());
	}

	@Test
	public void job58_cardPointPrices() {
		Activity card = Robolectric.buildActivity(EvlafenCardActivity.class, new Intent()).setup().get();
		View prices = card.findViewById(R.id.count_price_layout);
		List<String> texts = new ArrayList<String>();
		// Texts are collected afresh on each poll until the price table has loaded.
		waitUntil(() -> {
			texts.clear();
			AppTestSupport.collectTexts(prices, texts);
			return !texts.isEmpty();
		});
		// A header row then one row per tier: price per point, point range, validity.
		assertEquals(List.of("每点价格", "充值点数", "使用期限", "10.0元", "1-99点", "6个月", "9.5元", "100-499点", "12个月",
				"9.0元", "500-5000点", "12个月"), texts);
		// the header's white text reads on its background
		int header = ((ColorDrawable) ((ViewGroup) prices).getChildAt(0).getBackground()).getColor();
		// Luminance below 0.3 is dark enough for white text to read.
		assertTrue(Color.luminance(header) < 0.3f);
	}

	private ActivityController<EvlafenCardActivity> charge(String cardNumber, String points, boolean alipay) {
		// Each call builds its own card screen, so earlier screens keep their toasts and state.
		ActivityController<EvlafenCardActivity> c = Robolectric.buildActivity(EvlafenCardActivity.class, new Intent()).setup();
		if (alipay) {
			// Item 1 of the pay-type dialog is Alipay.
			pick(c.get(), R.id.payType_tv, 1);
		}
		((EditText) c.get().findViewById(R.id.card_charge_et)).setText(cardNumber);
		((EditText) c.get().findViewById(R.id.point_charge_et)).setText(points);
		// Returns after the tap without waiting; callers wait on whatever outcome they expect.
		c.get().findViewById(R.id.card_purchase_btn).performClick();
		return c;
	}

	@Test
	public void job59_rechargeCard() {
		// UnionPay is the default, so no pick is made.
		ActivityController<EvlafenCardActivity> c = charge("6200000000001", "100", false);
		waitUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		String xml = unionPayXml(c.get());
		// 100 points at 9.5 元 each, in fen
		assertTrue(xml, xml.contains("<merchantOrderAmt>95000</merchantOrderAmt>"));
		unionPayAnswers(c, xml, "0000");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("支付成功，可在我的订单中查看。", dialogMessage());
	}

	@Test
	public void job60_lookUpCardPoints() {
		Activity card = Robolectric.buildActivity(EvlafenCardActivity.class, new Intent()).setup().get();
		// The search button shows the lookup form before a number can be entered.
		card.findViewById(R.id.search_btn).performClick();
		((EditText) card.findViewById(R.id.card_search_et)).setText("6200000000001");
		card.findViewById(R.id.card_search_btn).performClick();
		// The result block becomes visible once the server has answered.
		waitUntil(() -> card.findViewById(R.id.search_result_layout).getVisibility() == View.VISIBLE);
		assertEquals("6200000000001", text(card, R.id.card_num_tv));
		assertEquals("正常", text(card, R.id.card_status_tv));
		assertEquals("2030-12-31", text(card, R.id.card_valid_date_tv));
		assertEquals("100", text(card, R.id.card_total_point_tv));
		assertEquals("64", text(card, R.id.card_remain_point_tv));
	}

	@Test
	public void job52_seatTicketForTomorrowsShowRemindsTwoHoursBefore() throws Exception {
		Activity d = detail(true);
		// Switches the schedule to the next day.
		d.findViewById(R.id.later_day_btn).performClick();
		GridView times = d.findViewById(R.id.schedule_gv);
		waitUntil(() -> times.getAdapter() != null);
		// Cell 3 of the schedule grid is tomorrow's 19:30 show.
		times.performItemClick(null, 3, 3);
		String show = LocalDate.now().plusDays(1) + " 19:30";
		ActivityController<CinemaPurchaseActivity> c = Robolectric.buildActivity(CinemaPurchaseActivity.class, buy(d, 0)).setup();
		// The chosen time lands in the order's time field as date and time in minutes.
		assertEquals(show, text(c.get(), R.id.sel_time_et));
		((EditText) c.get().findViewById(R.id.phone_et)).setText("13800138000");
		c.get().findViewById(R.id.commit_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		// The play date is stored with the order exactly as shown.
		assertEquals(show, unpaidOrder(1).getString("playDate"));
		unionPayAnswers(c, unionPayXml(c.get()), "0000");

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		// Two hours in milliseconds: 2 × 3600000 = 7200000.
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(show).getTime() - 2 * 3600000;
		// Five seconds of slack allow for time passing while the test runs.
		assertEquals(at, alarm.getTriggerAtMs(), 5000);
		// Firing the alarm's pending intent records the reminder.
		alarm.operation.send();
		waitUntil(() -> true);
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The reminder shows as one notification on the user's page.
		assertEquals("1", text(me, R.id.notification_num_tv));
	}

	// ------------------------------------------------------------ rules

	@Test
	public void orderRefusesTooManyTicketsAndWrongPhone() throws Exception {
		Activity p = purchase(false).get();
		((EditText) p.findViewById(R.id.ticketNumber_et1)).setText("6");
		assertEquals("每次最多购买5张", ShadowToast.getTextOfLatestToast());
		// The field is reset to 1 instead of being capped at 5.
		assertEquals("1", text(p, R.id.ticketNumber_et1));
		((EditText) p.findViewById(R.id.phone_et1)).setText("1380013");
		p.findViewById(R.id.commit_tv).performClick();
		assertEquals("手机号码格式不正确。", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.phone_et1)).setText("");
		p.findViewById(R.id.commit_tv).performClick();
		assertEquals("手机号码不能为空。", ShadowToast.getTextOfLatestToast());
		// None of the refused inputs saved an order.
		assertEquals(0, new OrderDao(app).getUnpayOrderCount(1));
	}

	/** A seat ticket is refused for want of a play date until a time of the schedule is tapped; a blank cell is none. */
	@Test
	public void seatTicketNeedsPlayDate() {
		Activity d = detail(true);
		GridView times = d.findViewById(R.id.schedule_gv);
		waitUntil(() -> times.getAdapter() != null);
		// Cell 5 is blank, so tapping it sets no play date.
		times.performItemClick(null, 5, 5);
		Activity p = Robolectric.buildActivity(CinemaPurchaseActivity.class, buy(d, 0)).setup().get();
		// The offer shows the seat-ticket name and format.
		assertEquals("选座券 2D", text(p, R.id.ticketinfo_tv));
		((EditText) p.findViewById(R.id.phone_et)).setText("13800138000");
		p.findViewById(R.id.commit_tv).performClick();
		// Refused before any order is placed.
		assertEquals("请填写观影时间。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayWithoutPluginAsksToInstallAndOrdersNothing() throws Exception {
		// Alipay is not installed in this test.
		Activity p = purchase(false).get();
		order(p, "1", "13800138000", true);
		assertEquals("安装提示", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// Nothing is saved when the plug-in is missing.
		assertEquals(0, new OrderDao(app).getUnpayOrderCount(1));
	}

	@Test
	public void unionPayFailureKeepsOrderUnpaid() throws Exception {
		ActivityController<CinemaPurchaseActivity> c = purchase(false);
		order(c.get(), "1", "13800138000", false);
		waitUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		// the plug-in closes unpaid
		assertTrue(Robolectric.buildActivity(paymain.class, shadowOf(c.get()).getNextStartedActivity()).setup().get().isFinishing());
		// Resuming with no pay result counts as unpaid.
		c.pause().resume();
		assertEquals("支付未完成，订单已保存，可在“我的订单”中继续支付。", dialogMessage());
		// The order is kept as unpaid for later.
		assertEquals(1, new OrderDao(app).getUnpayOrderCount(1));
	}

	/** A paid order with a play date more than 2 h ahead (as the seat path stores it) sets the reminder; it lands in t_notification. */
	@Test
	public void paidSeatOrderRemindsTwoHoursBeforeShow() throws Exception {
		// Logs in as user 2, who owns the order saved below.
		AppTestSupport.login("ajie@example.com");
		// Now cut to the whole minute plus 300 minutes, so the show is 5 hours ahead and survives
		// formatting to minutes. If now is 10:00:42, the show is 15:00:00.
		long show = (System.currentTimeMillis() / 60000 + 300) * 60000;
		// Saves an unpaid seat order (product type "2") straight into the local table, as the seat
		// path would.
		new OrderDao(app).saveOrder(new JSONObject().put("orderNum", "S1").put("userId", 2).put("productType", "2")
				.put("productName", "选座券 2D").put("purchaseNum", 1).put("price", 45).put("movieName", "星际归途")
				.put("cinemaName", "星光影城(三里屯店)").put("orderStatus", "0").put("payType", "2").put("info", "x")
				.put("playDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(show))));
		ActivityController<MyOrderListActivity> c = Robolectric.buildActivity(MyOrderListActivity.class, new Intent()).setup();
		ListView lv = orderList(c.get());
		// Row 0 is this order; tapping pay starts the UnionPay plug-in.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.pay_order_tv).performClick();
		// Takes the plug-in intent off the queue before the answer is planted.
		shadowOf(c.get()).getNextStartedActivity();
		// Only the order id matters to `unionPayAnswers`, so a minimal XML fragment is enough.
		unionPayAnswers(c, "<merchantOrderId>S1</merchantOrderId>", "0000");
		assertEquals("1", new OrderDao(app).getOrderByOrderNum("S1").getString("orderStatus"));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		// Five hours ahead leaves the reminder 3 hours from now, since the alarm is set 2 hours
		// before the show.
		assertEquals(show - 2 * 3600000, alarm.getTriggerAtMs(), 5000);
		alarm.operation.send();
		waitUntil(() -> true);
		// Firing the alarm stores a notification in the local table; the first one is read.
		JSONObject note = new NotificationDao(app).getAllNotifications().getJSONObject(0);
		assertEquals("观看电影时间提醒", note.getString("title"));
		assertTrue(note.getString("message").contains("星际归途"));
	}

	@Test
	public void cardRechargeRefusesBadInputAndUnusableCards() {
		// An empty card number is refused at once.
		charge("", "100", false);
		assertEquals("卡号输入不能为空", ShadowToast.getTextOfLatestToast());
		// 6000 is over the 5000-point maximum.
		charge("6200000000001", "6000", false);
		assertEquals("充值点数不能大于5000", ShadowToast.getTextOfLatestToast());
		// A letter in the number is refused before anything is sent.
		charge("62000a", "100", false);
		assertEquals("输入卡号包含非法字符", ShadowToast.getTextOfLatestToast());
		// a frozen card is refused by the server's number check
		ActivityController<EvlafenCardActivity> c = charge("6200000000002", "100", false);
		waitUntil(() -> "充值卡号不存在，不能进行充值".equals(ShadowToast.getTextOfLatestToast()));
		// No pay plug-in is started for a refused card.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void cardAlipayUnpaidAnswerIsRefused() {
		// Alipay card recharges need a logged-in user.
		AppTestSupport.login("star@example.com");
		installAlipay();
		charge("6200000000001", "100", true);
		// No paid result is planted, so the Alipay answer is unpaid and the recharge is refused.
		waitUntil(() -> "付款失败！".equals(dialogMessage()));
	}

	@Test
	public void cardSearchRefusesEmptyAndUnknownNumber() {
		Activity card = Robolectric.buildActivity(EvlafenCardActivity.class, new Intent()).setup().get();
		// Searching with an empty field is refused at once.
		card.findViewById(R.id.card_search_btn).performClick();
		assertEquals("查询卡号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) card.findViewById(R.id.card_search_et)).setText("6299999999999");
		card.findViewById(R.id.card_search_btn).performClick();
		// An unknown number is only refused after the server answers.
		waitUntil(() -> "卡号不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The result block stays hidden after a failed lookup.
		assertEquals(View.GONE, card.findViewById(R.id.search_result_layout).getVisibility());
	}
}
