/*
 * Drives the invitation flow through its real screens against the test server, with a logged-in
 * account, and checks the user's invitation list, deletion and detail pages. Each picker is opened
 * from the intent the invite screen recorded with startActivityForResult. The picker is then
 * driven like a user would, and its result is handed back through receiveResult. `open` stores
 * that intent in `request` and `done` replays it, so every picker must be opened with `open`
 * before `done` is called for it. Slow loads are awaited by polling with waitUntil, because the
 * looper is paused. A contacts provider and an SMS binder are installed only by the tests that
 * need them.
 */
package com.evlafen.movie.jobs;

import static com.evlafen.movie.AppTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.cinema.CommonCinemaListActivity;
import com.evlafen.movie.activity.common.HomeActivity;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.movie.CommonMovieListActivity;
import com.evlafen.movie.activity.movie.MovieDetailActivity;
import com.evlafen.movie.activity.system.ContactListActivity;
import com.evlafen.movie.activity.system.DoubanUserListActivity;
import com.evlafen.movie.activity.system.TengxunUserListActivity;
import com.evlafen.movie.activity.user.InviteActivity;
import com.evlafen.movie.activity.user.OAuthWebViewActivity;
import com.evlafen.movie.activity.user.UserInviteDetailActivity;
import com.evlafen.movie.activity.user.UserInviteListActivity;
import com.evlafen.movie.activity.user.WantSeeMovieUserListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 85-94: composing and sending an invitation (movie, cinema, date, invitees from phone contacts,
 * Douban, Tencent Weibo and want-see users), and a user's invitations: list, delete, detail, its movie.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InviteJobsTest {

	/**
	 * JUnit runs this after every test, even one whose assertion failed, so AppTestSupport.settle
	 * always runs before the next test starts.
	 */
	@After
	public void settle() {
		AppTestSupport.settle();
	}

	/**
	 * Every test starts with a running server and this account logged in; a test that needs
	 * another account logs in again on top of it.
	 */
	@Before
	public void setUp() {
		AppTestSupport.server();
		AppTestSupport.login("star@example.com");
	}

	/** Me menu 邀请好友 -> the invite screen, started from the intent Me sends. */
	private Activity openInvite() {
		// setup() creates, starts and resumes Me; the menu click only records the intent, which is
		// then used to build the invite screen itself.
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.menu_invite_layout).performClick();
		return Robolectric.buildActivity(InviteActivity.class, shadowOf(me).getNextStartedActivityForResult().intent).setup().get();
	}

	/**
	 * Gathers every text in the window's view tree, for checks where no single view id holds the
	 * value.
	 */
	private static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		AppTestSupport.collectTexts(a.getWindow().getDecorView(), out);
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The intent `open` consumed last; `done` passes it to receiveResult and pickCinema reads its
	 * movieId, so a second `open` before `done` would hand the result to the wrong request.
	 */
	private Intent request;

	/** The screen the last click started for a result, started from that intent. */
	private <T extends Activity> T open(Activity from, Class<T> cls) {
		// Consumes the recorded request, so a second call sees the next one, or null when there is
		// none.
		request = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request).setup().get();
	}

	/** Hands the finished picker's result back to the screen that started it. */
	private void done(Activity from, Activity picker) {
		// The picker must already have called finish, otherwise its result code and intent are not
		// final.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * PullToRefreshListView wraps the real ListView; adapters, rows and clicks all belong to the
	 * inner view.
	 */
	private static ListView ptrList(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Picks a movie on the movie list (showing or coming) the invite screen opens. */
	private void pickMovie(Activity invite, boolean coming, String name) {
		// The poster opens the movie list for a result.
		invite.findViewById(R.id.movie_image_iv).performClick();
		Activity list = open(invite, CommonMovieListActivity.class);
		ListView lv = ptrList(list, R.id.movie_lv);
		if (coming) {
			// The first load must have produced an adapter before switching tabs; rowOf then waits
			// for the coming list's rows.
			waitUntil(() -> lv.getAdapter() != null);
			list.findViewById(R.id.later_btn).performClick();
		}
		tap(lv, rowOf(lv, name));
		done(invite, list);
	}

	/** The list row (header included) that shows the text, once it is listed. */
	private static int rowOf(ListView lv, String text) {
		// One-element array, because a lambda cannot assign a local; it stays -1 only if waitUntil
		// returns before the text shows.
		int[] row = {-1};
		waitUntil(() -> {
			// The adapter is re-read on each poll because loads may replace it. Rows are built
			// with getView and a null convertView, so rows that are not laid out are checked too.
			// ListView.getAdapter includes any header rows, so the index matches performItemClick
			// positions.
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
				List<String> out = new ArrayList<String>();
				AppTestSupport.collectTexts(lv.getAdapter().getView(i, null, lv), out);
				if (out.contains(text)) {
					row[0] = i;
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	/** Touches the date field and sets a date days from today in the picker. */
	private static void pickDate(Activity invite, int days) {
		// The field reacts to a touch, not a click: this ACTION_DOWN at 0,0, with zero times,
		// opens the picker.
		invite.findViewById(R.id.date_txt).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls month and year over, and a negative count goes back; -1 gives
		// yesterday, which the refusal test uses.
		c.add(Calendar.DAY_OF_YEAR, days);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// In paused mode the date listener's posted work only runs here, so the date text or the
		// refusal toast is in place before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps 邀请谁 and the given source in its pop-up (0 contacts, 1 Douban, 2 Tencent, 3 want-see). */
	private static void chooseSource(Activity invite, int which) {
		invite.findViewById(R.id.dear_layout).performClick();
		// Uses the pop-up that opened last; the item's position doubles as its id.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_lv);
		lv.performItemClick(null, which, which);
	}

	/** The row view the user taps (laid out, or made by the adapter). */
	private static View row(ListView lv, int pos) {
		// Runs pending layout first. The child index is relative to the first visible row:
		// position 5 with row 2 first visible gives child 3. A row that is not laid out comes
		// detached from the adapter.
		shadowOf(Looper.getMainLooper()).idle();
		View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		return v != null ? v : lv.getAdapter().getView(pos, null, lv);
	}

	private static void tap(ListView lv, int pos) {
		// The id comes from the adapter, so listeners that read it get what a real tap would pass.
		lv.performItemClick(row(lv, pos), pos, lv.getAdapter().getItemId(pos));
	}

	/** Home -> a movie's detail -> 邀请 (MovieDetail hands the movie over). */
	private Activity inviteFromMovieDetail(String name) {
		Activity detail = AppTestSupport.openMovieDetail(name);
		detail.findViewById(R.id.invite_btn).performClick();
		// Movie detail starts the invite screen with plain startActivity, not for a result.
		return Robolectric.buildActivity(InviteActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	/** Phone contacts the contacts provider answers. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] {"1", "张三", "13800000001"});
			c.addRow(new Object[] {"2", "李四", "13900000002"});
			c.addRow(new Object[] {"3", "王五", "13700000003"});
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The write operations change nothing and report no rows affected.
		 */
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Puts the phone's contacts in place (the host has no contacts provider). */
	private static void contacts() {
		ProviderInfo info = new ProviderInfo();
		// Registering under the contacts authority sends the app's resolver queries for contacts
		// here; it must happen before the contact list opens.
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(Contacts.class).create(info);
	}

	/** The phone's SMS service, which the host lacks: enough for SmsManager to split and send a text. */
	@SuppressWarnings("unchecked")
	private static void smsService() throws Exception {
		// The interface is hidden, so it is loaded by name.
		Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
		// Every method is answered from its return type alone: int gives 1, boolean false, IBinder
		// a fresh Binder, anything else null.
		Object impl = Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[] {sms}, (p, m, a) ->
				m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false
						: m.getReturnType() == IBinder.class ? new Binder() : null);
		// From here on, ServiceManager hands out this proxy for "isms"; the sent text itself is
		// read back from ShadowSmsManager.
		ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) sms, (IInterface) impl);
	}

	private void send(Activity invite) {
		// Clears the previous toast, so a refusal already shown with the same wording cannot pass
		// for this send's answer.
		ShadowToast.reset();
		invite.findViewById(R.id.right_ib).performClick();
	}

	/** Picks in a picker list the rows showing the names, confirms, and hands the result back. */
	private void pick(Activity invite, Class<? extends Activity> cls, int listId, String... names) {
		// Names are tapped in the given order, each once its row appears; right_ib confirms the
		// selection.
		Activity list = open(invite, cls);
		ListView lv = (ListView) list.findViewById(listId);
		for (String n : names) {
			tap(lv, rowOf(lv, n));
		}
		list.findViewById(R.id.right_ib).performClick();
		done(invite, list);
	}

	private static SharedPreferences prefs(String name) {
		// Reads the same private preference files the app writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void job85_sendInvitation() throws Exception {
		// The SMS service must exist before anything can send.
		smsService();
		Activity invite = inviteFromMovieDetail("星际归途");
		assertEquals("一起去看《星际归途》吧", text(invite, R.id.theme_et));
		assertEquals("星光小编", text(invite, R.id.signature_et));
		// The provider is put in place only now, just before the contact source is chosen.
		contacts();
		chooseSource(invite, 0);
		pick(invite, ContactListActivity.class, R.id.contacts_lv, "李四");
		pickCinema(invite, 0, "星光影城(三里屯店)");
		pickDate(invite, 2);
		// a blank theme saves no invite, so no text message goes out either
		((TextView) invite.findViewById(R.id.theme_et)).setText(" ");
		send(invite);
		assertEquals("主题内容为空或输入了非法内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		((TextView) invite.findViewById(R.id.theme_et)).setText("一起去看《星际归途》吧");
		send(invite);
		// Saving goes to the server first, so the success toast is polled for.
		waitUntil(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The text goes to the number of the contact row that was picked.
		assertEquals("13900000002", sms.getDestinationAddress());
		// The message starts with the signature and then the date exactly as the date field shows
		// it.
		assertTrue(sms.getText(), sms.getText().startsWith("星光小编。时间：" + text(invite, R.id.date_txt)));
		assertTrue(sms.getText(), sms.getText().contains("地点：星光影城(三里屯店)，一起看《星际归途》"));
		Intent next = shadowOf(invite).getNextStartedActivity();
		// After sending, the invite screen starts Me, asking it to show its invite tab.
		assertEquals("invite", next.getStringExtra("whichLabel"));
		// Me's invite tab shows what the server now keeps: the seed's invite plus this one
		Activity me = Robolectric.buildActivity(MeActivity.class, next).setup().get();
		rowOf((ListView) me.findViewById(R.id.invite_lv), "我邀请(李四)一起去(星光影城(三里屯店))看电影");
		waitUntil(() -> "2".equals(text(me, R.id.invite_count_tv)));
	}

	@Test
	public void job86_pickMovieComingSoon() {
		Activity invite = openInvite();
		// Picking from the coming-soon tab also prefills the theme with the movie's name.
		pickMovie(invite, true, "时间的裂缝");
		assertEquals("时间的裂缝", text(invite, R.id.movie_name_tv));
		assertEquals("一起去看《时间的裂缝》吧", text(invite, R.id.theme_et));
		assertTrue(texts(invite).contains("导演：林远"));
		// the list fetched for the pick is kept for the city
		assertTrue(prefs("movieinfo").getString("movieList1北京", "").contains("时间的裂缝"));
	}

	/** Picks a cinema showing the invite's movie on a day (0 today ... 2) of the cinema list. */
	private void pickCinema(Activity invite, int day, String name) {
		// The cinema row opens the cinema list for a result, carrying the invite's movie.
		invite.findViewById(R.id.cinema_layout).performClick();
		Activity list = open(invite, CommonCinemaListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.price_listview);
		waitUntil(() -> lv.getAdapter() != null);
		if (day > 0) {
			// Day 1 uses the later-day button and day 2 the last-day button; day 0 keeps the list
			// as it loaded.
			list.findViewById(day == 1 ? R.id.later_day_btn_layout : R.id.last_day_btn_layout).performClick();
			// the day's list is kept per city under movieId + day
			waitUntil(() -> prefs("cinemaList北京").contains("cinemaList" + request.getLongExtra("movieId", 0) + day));
		}
		tap(lv, rowOf(lv, name));
		done(invite, list);
	}

	@Test
	public void job87_pickCinemaOnThirdDay() {
		Activity invite = openInvite();
		pickMovie(invite, false, "星际归途");
		pickCinema(invite, 2, "星光影城(国贸店)");
		assertEquals("星光影城(国贸店)", text(invite, R.id.cinema_tv));
	}

	@Test
	public void job88_pickPhoneContactBySearch() {
		Activity invite = openInvite();
		pickMovie(invite, false, "星际归途");
		contacts();
		chooseSource(invite, 0);
		Activity list = open(invite, ContactListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.contacts_lv);
		waitUntil(() -> lv.getAdapter() != null);
		// All three provider rows show before any filtering.
		assertEquals(3, lv.getAdapter().getCount());
		((TextView) list.findViewById(R.id.search_et)).setText("王");
		// The count drops as soon as the text changes, so the filter runs synchronously on the
		// loaded rows.
		assertEquals(1, lv.getAdapter().getCount());
		// Position 0 is the only row left after filtering.
		tap(lv, 0);
		list.findViewById(R.id.right_ib).performClick();
		done(invite, list);
		assertEquals("王五", text(invite, R.id.dear_tv));
	}

	@Test
	public void job89_pickDoubanFriend() {
		Activity invite = openInvite();
		pickMovie(invite, false, "星际归途");
		chooseSource(invite, 1);
		pick(invite, DoubanUserListActivity.class, R.id.douban_user_listview, "影迷阿杰");
		assertEquals("影迷阿杰", text(invite, R.id.dear_tv));
	}

	@Test
	public void job90_pickTencentFollowingAndFan() {
		Activity invite = openInvite();
		pickMovie(invite, false, "星际归途");
		chooseSource(invite, 2);
		Activity list = open(invite, TengxunUserListActivity.class);
		ListView following = (ListView) list.findViewById(R.id.listener_listview), fans = (ListView) list.findViewById(R.id.fans_listview);
		tap(following, rowOf(following, "电影达人Lily"));
		// Switches to the fans list; the row picked in the following list stays selected.
		list.findViewById(R.id.focus_btn).performClick();
		tap(fans, rowOf(fans, "小雨"));
		list.findViewById(R.id.right_ib).performClick();
		done(invite, list);
		// The order in which the two names are joined is not fixed, so either order is accepted.
		assertTrue(text(invite, R.id.dear_tv), text(invite, R.id.dear_tv).matches("电影达人Lily,小雨|小雨,电影达人Lily"));
	}

	@Test
	public void job91_pickUserWhoWantsTheMovie() {
		Activity invite = openInvite();
		pickMovie(invite, false, "星际归途");
		chooseSource(invite, 3);
		pick(invite, WantSeeMovieUserListActivity.class, R.id.movie_lv, "影迷阿杰");
		assertEquals("影迷阿杰", text(invite, R.id.dear_tv));
	}

	/** The invite list Me's 更多 opens for the logged-in user (star, userId 1). */
	private static Activity inviteList() {
		// Built directly rather than through Me, with user 1 and deleteFlag set.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserInviteListActivity.class);
		i.putExtra("userId", 1L);
		i.putExtra("deleteFlag", true);
		return Robolectric.buildActivity(UserInviteListActivity.class, i).setup().get();
	}

	private static int items(ListView lv) {
		// The ListView's adapter wraps any header and footer rows, so they are subtracted to leave
		// only invitations.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static void longPressAndConfirm(ListView lv, int pos) {
		// Calls the long-click listener directly, using the position as the id, then confirms the
		// alert that asks about deletion.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), pos, pos);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void job92_listSentAndReceivedInvites() {
		ListView lv = ptrList(inviteList(), R.id.fans_lv);
		// Each rowOf waits for its own row, so both invitations have loaded before the count is
		// checked.
		int got = rowOf(lv, "(电影达人Lily)邀请我一起去(浦东星空影院)看电影"), sent = rowOf(lv, "我邀请(影迷阿杰、张三)一起去(星光影城(三里屯店))看电影");
		assertEquals(2, items(lv));
		List<String> first = new ArrayList<String>(), second = new ArrayList<String>();
		AppTestSupport.collectTexts(lv.getAdapter().getView(got, null, lv), first);
		AppTestSupport.collectTexts(lv.getAdapter().getView(sent, null, lv), second);
		assertTrue(first.toString(), first.containsAll(List.of("我被邀请", "山海之间")));
		assertTrue(second.toString(), second.containsAll(List.of("我的邀请", "星际归途")));
	}

	@Test
	public void job93_deleteInvitesOnLongPress() {
		ListView lv = ptrList(inviteList(), R.id.fans_lv);
		longPressAndConfirm(lv, rowOf(lv, "星际归途"));
		// The list drops the row only after the server has answered.
		waitUntil(() -> items(lv) == 1);
		// the received one, from Me's invite tab
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// Switches Me to its invite tab, where the received invitation is listed without headers.
		me.findViewById(R.id.invite_layout).performClick();
		ListView mine = (ListView) me.findViewById(R.id.invite_lv);
		longPressAndConfirm(mine, rowOf(mine, "山海之间"));
		waitUntil(() -> mine.getAdapter().getCount() == 0);
		// the server keeps neither: a fresh list is empty
		Activity again = inviteList();
		// A freshly built list shows its tips view once it has loaded and found nothing.
		waitUntil(() -> again.findViewById(R.id.tips_tv).getVisibility() == View.VISIBLE);
	}

	/** Home (which keeps the city's movie list) -> the invite list -> a tapped invite's detail. */
	private Activity inviteDetail(String movie) {
		// Home keeps the city's movie list, which the detail's movie link later relies on.
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitUntil(() -> prefs("movieinfo").contains("movieList1北京"));
		Activity list = inviteList();
		ListView lv = ptrList(list, R.id.fans_lv);
		tap(lv, rowOf(lv, movie));
		Intent[] next = {null};
		// The detail opens only after an answer from the server, so the started intent is polled
		// for; the array lets the lambda keep it.
		waitUntil(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(UserInviteDetailActivity.class, next[0]).setup().get();
	}

	@Test
	public void job94_openInviteDetailAndItsMovie() {
		Activity detail = inviteDetail("山海之间");
		assertTrue(texts(detail).toString(), texts(detail).containsAll(List.of("我被邀请", "山海之间", "主题：纪录片之夜", "邀请者:",
				"电影达人Lily", "浦东星空影院", "星光小编", "导演：梁川")));
		detail.findViewById(R.id.movie_image_iv).performClick();
		Intent movie = shadowOf(detail).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), movie.getComponent().getClassName());
		// The link carries the invitation's movie id.
		assertEquals(6, movie.getLongExtra("movieId", 0));
	}

	@Test
	public void movieListOlderThanAnHourCountsAsDelisted() {
		Activity detail = inviteDetail("星际归途");
		// Backdates the list's save time by 61 minutes (3,660,000 ms), one minute past the hour,
		// so the cached list counts as expired.
		prefs("movieinfo").edit().putLong("movieList1SaveTime北京", System.currentTimeMillis() - 61 * 60 * 1000).commit();
		detail.findViewById(R.id.movie_image_iv).performClick();
		assertEquals("此电影已经下架了", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void inviteDeletedMeanwhileIsReportedGone() {
		Activity stale = inviteList();
		// Two lists of the same user: the stale one keeps its rows while the fresh one deletes.
		ListView old = ptrList(stale, R.id.fans_lv), fresh = ptrList(inviteList(), R.id.fans_lv);
		// The stale row's position is taken while the invitation still exists.
		int row = rowOf(old, "星际归途");
		longPressAndConfirm(fresh, rowOf(fresh, "星际归途"));
		waitUntil(() -> items(fresh) == 1);
		// Tapping the stale row makes the app ask the server, which no longer has the invitation,
		// so a toast is shown and no detail opens.
		tap(old, row);
		String gone = stale.getString(R.string.movie_detail_movie_deleted);
		waitUntil(() -> gone.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(stale).getNextStartedActivity());
	}

	@Test
	public void sendRefusedUntilTheFormIsComplete() {
		Activity invite = openInvite();
		// The refusals in the order the send checks them: movie, invitees, date, message, then
		// theme.
		String[] refusals = {"请选择电影", "请选择邀请的人", "请选择时间", "请填写邀请留言", "主题内容为空或输入了非法内容"};
		send(invite);
		assertEquals(refusals[0], ShadowToast.getTextOfLatestToast());
		pickMovie(invite, false, "星际归途");
		send(invite);
		assertEquals(refusals[1], ShadowToast.getTextOfLatestToast());
		chooseSource(invite, 3);
		pick(invite, WantSeeMovieUserListActivity.class, R.id.movie_lv, "影迷阿杰");
		send(invite);
		assertEquals(refusals[2], ShadowToast.getTextOfLatestToast());
		pickDate(invite, -1);
		// A past date is refused when picked and not kept, so the next send still asks for a date.
		assertEquals("邀请日期不能小于当前日期", ShadowToast.getTextOfLatestToast());
		send(invite);
		assertEquals(refusals[2], ShadowToast.getTextOfLatestToast());
		pickDate(invite, 1);
		((TextView) invite.findViewById(R.id.signature_et)).setText(" ");
		send(invite);
		assertEquals(refusals[3], ShadowToast.getTextOfLatestToast());
		((TextView) invite.findViewById(R.id.signature_et)).setText("小编");
		((TextView) invite.findViewById(R.id.theme_et)).setText("  ");
		send(invite);
		assertEquals(refusals[4], ShadowToast.getTextOfLatestToast());
		// Clearing removes the picked invitees, so the earlier invitee check fails again.
		invite.findViewById(R.id.clear_iv).performClick();
		send(invite);
		assertEquals(refusals[1], ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickersNeedAMovieAndCinemasAShowingOne() {
		Activity invite = openInvite();
		// Both pickers refuse to open before a movie is chosen.
		invite.findViewById(R.id.dear_layout).performClick();
		assertEquals("请先选择电影", ShadowToast.getTextOfLatestToast());
		invite.findViewById(R.id.cinema_layout).performClick();
		assertEquals("请先选择电影", ShadowToast.getTextOfLatestToast());
		pickMovie(invite, true, "时间的裂缝");
		// A coming-soon movie has no showing cinemas, so the cinema list never opens.
		invite.findViewById(R.id.cinema_layout).performClick();
		assertEquals("暂无上映的影院！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(invite).getNextStartedActivityForResult());
	}

	@Test
	public void unboundDoubanAsksForAuthorizationAndEmptyPickIsRefused() {
		// Logs in as an account without a Douban binding, replacing the setUp login.
		AppTestSupport.login("xiaoyu@example.com");
		Activity invite = openInvite();
		pickMovie(invite, false, "星际归途");
		chooseSource(invite, 1);
		// Choosing Douban starts authorization for a result instead of the friend list.
		Intent auth = shadowOf(invite).getNextStartedActivityForResult().intent;
		assertEquals(OAuthWebViewActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals("douban", auth.getStringExtra("type"));
		assertEquals(3, auth.getLongExtra("userId", 0));
		chooseSource(invite, 3);
		Activity wantSee = open(invite, WantSeeMovieUserListActivity.class);
		// Only waits for the list to load; nothing is tapped before confirming.
		rowOf((ListView) wantSee.findViewById(R.id.movie_lv), "影迷阿杰");
		wantSee.findViewById(R.id.right_ib).performClick();
		assertEquals("请至少选择一个人", ShadowToast.getTextOfLatestToast());
		// The refused screen stays open, so no empty result reaches the invite screen.
		assertFalse(wantSee.isFinishing());
	}
}
