/*
 * Drives the review screens of a movie end to end under Robolectric, with the main looper paused,
 * so that queued work only runs when a helper idles it or `waitUntil` polls. Each test starts from
 * `AppTestSupport.server()`, reaches the review list through the movie's detail screen, and builds
 * every next screen from the intent the previous one recorded. Results of editors and sign-in
 * pages are handed back by hand with `receiveResult`. Rows are read through `row`, which scrolls
 * the list and idles it first. Votes, replies, binding, forwarding and sharing are then checked
 * through toasts, dialogs, started intents, shared preferences and the rows the adapter shows.
 */
package com.evlafen.movie.jobs;

import static com.evlafen.movie.AppTestSupport.login;
import static com.evlafen.movie.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.movie.MovieReviewAddActivity;
import com.evlafen.movie.activity.movie.MovieReviewListActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.activity.user.OAuthWebViewActivity;
import com.evlafen.movie.activity.user.UserHomePageActivity;
import com.evlafen.movie.adapter.movie.MovieReviewListAdapter;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 27-36: a movie's reviews (MovieDetail -> MovieReviewList -> MovieReviewAdd), votes, replies,
 * weibo binding, forwarding and sharing. Movie 1 (星际归途) has three seed reviews, newest first:
 * 3 by 星光小编 (user 1), 2 by 电影达人Lily (user 5), 1 by 影迷阿杰 (user 2, titled, 57 characters).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReviewJobsTest {
	/**
	 * Movie 1, the one with the three seed reviews described above.
	 */
	private static final String MOVIE = "星际归途";

	@After
	public void settle() {
		// Runs after every test, so it follows whatever state a failing test left behind.
		AppTestSupport.settle();
	}

	@Before
	public void setUp() {
		// Runs before each test, ahead of any login or screen the test opens.
		AppTestSupport.server();
	}

	// ---------------------------------------------------------------- helpers

	/** Home -> the movie's detail -> its reviews, each screen started from the intent the last one sent. */
	private static Activity openReviews(String movieName) {
		Activity detail = AppTestSupport.openMovieDetail(movieName);
		// The review button records a start intent on the detail screen instead of launching
		// anything, so the next line rebuilds the list from that intent.
		detail.findViewById(R.id.review_btn).performClick();
		Activity list = Robolectric.buildActivity(MovieReviewListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// Either outcome ends the wait: a movie without reviews only ever shows the placeholder
		// text and never gets rows, so waiting on a count alone would time out.
		waitUntil(() -> list.findViewById(R.id.des_tv).getVisibility() == View.VISIBLE || count(list) > 0);
		return list;
	}

	/**
	 * Gathers every text under the window's decor view, so a test can look for a string anywhere
	 * on the screen.
	 */
	private static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		AppTestSupport.collectTexts(a.getWindow().getDecorView(), out);
		return out;
	}

	private static ListView listView(Activity a) {
		// The pull-to-refresh widget wraps the real ListView; header views and adapters belong to
		// that inner view.
		return ((PullToRefreshListView) a.findViewById(R.id.review_listview)).getRefreshableView();
	}

	private static MovieReviewListAdapter adapter(Activity a) {
		// The list wraps its adapter in a HeaderViewListAdapter because of the header rows.
		HeaderViewListAdapter h = (HeaderViewListAdapter) listView(a).getAdapter();
		// Before the first page arrives the list has no adapter, so this yields null and `count`
		// reports 0.
		return h == null ? null : (MovieReviewListAdapter) h.getWrappedAdapter();
	}

	private static int count(Activity a) {
		// Counts only review rows of the wrapped adapter, leaving headers out.
		return adapter(a) == null ? 0 : adapter(a).getCount();
	}

	/** The shown row of a review, scrolled to by its position in the list. */
	private static View row(Activity a, int pos) {
		// Positions passed in are review indexes; headers sit in front of them in the ListView's
		// own numbering.
		ListView lv = listView(a);
		// Example: with one header, review 2 is ListView position 3.
		lv.setSelection(pos + lv.getHeaderViewsCount());
		// In paused looper mode selection and layout are only applied when the looper is idled, so
		// reading children earlier would give stale or missing rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frames lay the list out
		// Children are numbered from the first visible position. With one header and first visible
		// position 2, review 3 is child 3 + 1 − 2 = 2.
		return lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void clickRow(Activity a, int pos, int id) {
		// Goes through `row`, so the list is scrolled and laid out before the tap.
		row(a, pos).findViewById(id).performClick();
	}

	/** Taps an item of the latest list dialog (PopDialog). */
	private static void chooseInDialog(int pos) {
		// The dialog the last tap opened; it must be a list dialog holding `simple_dialog_lv`,
		// otherwise the lookup fails.
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.simple_dialog_lv);
		// No row view is passed; position and id both carry the item index, which the tests label
		// in their comments.
		lv.performItemClick(null, pos, pos);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the review editor from the list's "add" bar and returns its controller. */
	private static ActivityController<MovieReviewAddActivity> openEditor(Activity list, View button) {
		// The editor is opened for a result, so the intent is read from the for-result queue
		// rather than the plain start queue.
		button.performClick();
		Intent i = shadowOf(list).getNextStartedActivityForResult().intent;
		// Returns the controller, not the activity, so a caller can drive the editor's lifecycle
		// around a sign-in page.
		return Robolectric.buildActivity(MovieReviewAddActivity.class, i).setup();
	}

	private static EditText content(Activity add) {
		return (EditText) add.findViewById(R.id.content_et);
	}

	/** Posts the editor's review and hands its result back to the list. */
	private static void submit(Activity list, Activity add) {
		// The send button posts the review; the activity finishes once the server has answered.
		add.findViewById(R.id.add_review_ib).performClick();
		waitUntil(add::isFinishing);
		// Feeds the editor's result code and data back to the list, which is how the list learns
		// it should reload.
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	/** Another user's review posted straight to the server (test data). */
	private static void serverReview(String content) throws Exception {
		// Posts a review for movie 1 as user 4 directly to the server's save action, bypassing the
		// app's screens.
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080/MovieApi/review/saveMovieReview.action").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The form body is URL-encoded in UTF-8, so Chinese text reaches the server unchanged.
			out.write(("movieId=1&userId=4&content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
		}
		// Reading the response makes the request complete before the next review is posted, which
		// keeps the server's newest-first order equal to the loop order.
		c.getInputStream().readAllBytes();
	}

	/** Binds an account on the weibo sign-in stand-in that `from` started, and hands its result back. */
	private static void bindOnOAuthPage(Activity from, String type, String account) {
		// The caller must have just tapped something that starts the sign-in page for a result.
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		// The `type` extra names which account kind is being bound.
		assertEquals(type, i.getStringExtra("type"));
		Activity oauth = Robolectric.buildActivity(OAuthWebViewActivity.class, i).setup().get();
		((EditText) oauth.findViewById(R.id.phonemail_et)).setText(account);
		oauth.findViewById(R.id.login_btn).performClick();
		waitUntil(oauth::isFinishing);
		// Hands the page's result back to the starting screen with the original intent, as a real
		// return would.
		shadowOf(from).receiveResult(i, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
	}

	/** A finger drags slowly from one height to another and lets go. */
	private static void drag(View v, int fromY, int toY) {
		// Twenty-one events one second apart, so the list sees a slow drag rather than a fling.
		long t = 0;
		for (int i = 0; i <= 20; i++, t += 1000) {
			// The y coordinate moves in 20 equal integer steps. For 340 to 10 the first move is at
			// 340 + (−330 × 1) / 20 = 324, and the last at 10.
			v.dispatchTouchEvent(MotionEvent.obtain(0, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 20, 0));
		}
		// With t at 21000 after the loop, the finger is lifted at the end height one second after
		// the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 100, toY, 0));
		// Lets the list react to the release in paused looper mode.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void job27_readReviewsRefreshAndLoadMore() throws Exception {
		// Nine extra reviews plus the three seed reviews make 12, enough for a full first page of
		// 10 and a second page of 2.
		for (int i = 1; i <= 9; i++) {
			serverReview("补充影评" + i);
		}
		Activity list = openReviews(MOVIE);
		assertEquals(MOVIE, text(list.getWindow().getDecorView(), R.id.title_tv));
		// The first page holds 10 rows.
		assertEquals(10, count(list));
		// The newest review comes first, so the last one posted leads, written by user 4.
		assertEquals("补充影评9", text(row(list, 0), R.id.content_tv));
		assertEquals("卖票小王", text(row(list, 0), R.id.nickName_tv));

		// scrolling to the last row loads the second page
		View ptr = list.findViewById(R.id.review_listview);
		// Four upward drags scroll to the end of the 10 rows, which triggers the next page.
		for (int i = 0; i < 4; i++) {
			drag(ptr, 340, 10);
		}
		// 10 + 2 = 12 rows once the second page is appended.
		waitUntil(() -> count(list) == 12);
		// The last row is the oldest seed review, review 1.
		assertEquals("影迷阿杰", text(row(list, 11), R.id.nickName_tv));
		// past the last page a further scroll asks for nothing (an empty page would show "no reviews")
		drag(ptr, 340, 10);
		// The count is only checked after the latest dialog has closed.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(12, count(list));
		assertEquals(View.GONE, list.findViewById(R.id.des_tv).getVisibility());

		// pull to refresh starts again from the first page
		row(list, 0);
		// A downward drag of 400 pixels pulls the list past its top edge.
		drag(ptr, 10, 410);
		// The refresh replaces the 12 rows with the first page of 10.
		waitUntil(() -> count(list) == 10);
		// This toast uses a custom view, so its text is read from that view's `text` field rather
		// than from the toast's plain text.
		assertEquals("数据更新完毕", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void job28_expandLongReview() {
		Activity list = openReviews(MOVIE);
		// Row 2 is review 1, the 57-character one, which is shown folded with a tap hint at its
		// end.
		String folded = text(row(list, 2), R.id.content_tv);
		assertTrue(folded, folded.endsWith("的声音设计和...点击展开"));
		// Tapping the content layout toggles the fold; a second tap must restore the folded text
		// exactly.
		clickRow(list, 2, R.id.content_layout);
		assertTrue(text(row(list, 2), R.id.content_tv).endsWith("再看一遍。点击缩回"));
		clickRow(list, 2, R.id.content_layout);
		assertEquals(folded, text(row(list, 2), R.id.content_tv));
	}

	@Test
	public void job29_supportAndOpposeReview() {
		login("star@example.com");
		// Logged in as user 1, so row 1 (review 2, by user 5) is someone else's review and can be
		// voted on.
		Activity list = openReviews(MOVIE);
		clickRow(list, 1, R.id.support_tv);
		// The support count goes from 1 to 2.
		waitUntil(() -> "2".equals(text(row(list, 1), R.id.support_tv)));
		Context ctx = RuntimeEnvironment.getApplication();
		// The vote is stored under the review id "2" in the `movieinfo` preferences, with "1" for
		// support.
		assertEquals("1", ctx.getSharedPreferences("movieinfo", 0).getString("2", null));

		// the vote is kept: a second support is refused, opposing moves it
		Activity again = openReviews(MOVIE);
		assertEquals("2", text(row(again, 1), R.id.support_tv));
		clickRow(again, 1, R.id.support_tv);
		// A second support of the same review is refused with a toast, and the count stays at 2.
		waitUntil(() -> "您已经支持过了".equals(toast()));
		clickRow(again, 1, R.id.reject_tv);
		// Opposing moves the vote: the oppose count goes from 1 to 2 and support drops back from 2
		// to 1.
		waitUntil(() -> "2".equals(text(row(again, 1), R.id.reject_tv)));
		assertEquals("1", text(row(again, 1), R.id.support_tv));
		// The stored vote for review 2 becomes "0", which marks an opposition.
		assertEquals("0", ctx.getSharedPreferences("movieinfo", 0).getString("2", null));
	}

	@Test
	public void job30_writeReview() {
		login("star@example.com");
		Activity list = openReviews(MOVIE);
		// The "add" bar at the foot of the list opens an empty editor.
		Activity add = openEditor(list, list.findViewById(R.id.add_review_layout)).get();
		assertEquals("添加评论", text(add.getWindow().getDecorView(), R.id.title_tv));
		content(add).setText("画面很美，值得一看");
		// The counter shows what is left of 140 characters: the text is 9 characters, so 140 − 9 =
		// 131.
		assertEquals("131", text(add.getWindow().getDecorView(), R.id.count_btn));
		submit(list, add);
		assertEquals("评论成功", toast());
		// The list reloads after the result: 3 seed reviews + 1 = 4 rows.
		waitUntil(() -> count(list) == 4);
		assertEquals("画面很美，值得一看", text(row(list, 0), R.id.content_tv));
		// The new row leads the list and carries the logged-in user's nickname.
		assertEquals("星光小编", text(row(list, 0), R.id.nickName_tv));
	}

	@Test
	public void job31_replyToReview() {
		login("star@example.com");
		Activity list = openReviews(MOVIE);
		// The reply button of row 1 opens the editor in reply mode for review 2.
		Activity add = openEditor(list, row(list, 1).findViewById(R.id.feedback_tv)).get();
		assertEquals("回复评论", text(add.getWindow().getDecorView(), R.id.title_tv));
		// Reply mode pre-fills the content with an @-mention of the review's author followed by a
		// space.
		assertEquals("@电影达人Lily ", content(add).getText().toString());
		// Appending keeps the mention, so the posted text starts with it.
		content(add).getText().append("配乐确实加分");
		submit(list, add);
		assertEquals("回复成功", toast());
		waitUntil(() -> count(list) == 4);
		// A reply is saved as a new review of the movie, so it shows as the newest row.
		assertEquals("@电影达人Lily 配乐确实加分", text(row(list, 0), R.id.content_tv));
	}

	@Test
	public void job32_bindWeiboToSync() {
		login("xiaoyu@example.com"); // Tencent bound, Sina not
		Activity list = openReviews(MOVIE);
		ActivityController<MovieReviewAddActivity> c = openEditor(list, list.findViewById(R.id.add_review_layout));
		Activity add = c.get();
		// The icon tags show bind state: "1" bound, "0" not bound.
		assertEquals("1", add.findViewById(R.id.tengxun_iv).getTag());
		assertEquals("0", add.findViewById(R.id.sina_iv).getTag());
		add.findViewById(R.id.sina_iv).performClick();
		// The editor is paused and stopped the way it would be when the sign-in page covers it.
		c.pause().stop();
		bindOnOAuthPage(add, "sina", "xiaoyu_weibo");
		// Restarting and resuming the editor after the sign-in page returns; only then is the Sina
		// tag checked again.
		c.restart().start().resume();
		// The bound account is stored in the user info as `weiboUid`.
		assertEquals("xiaoyu_weibo", UserManager.getUserInfo(add).optString("weiboUid"));
		assertEquals("1", add.findViewById(R.id.sina_iv).getTag());
		content(add).setText("同步到微博");
		submit(list, add);
		assertEquals("评论成功", toast());
		waitUntil(() -> count(list) == 4);
	}

	@Test
	public void job33_shareReviewTextToWeChat() {
		login("star@example.com");
		// Logged in as user 1.
		Activity list = openReviews(MOVIE);
		Activity add = openEditor(list, list.findViewById(R.id.add_review_layout)).get();
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0a0b")};
		// Installs a package under WeChat's package name with a placeholder signature, so the
		// share button goes on to start the share screen.
		shadowOf(add.getPackageManager()).installPackage(wechat);
		content(add).setText("好看");
		add.findViewById(R.id.weixin_iv).performClick();
		// The share text is handed over in the `content` extra and ends with what the user typed.
		Intent i = shadowOf(add).getNextStartedActivity();
		assertEquals("这是我在豆邻影票客户端对电影<<星际归途>>电影的精彩影评，分享给你哦：好看", i.getStringExtra("content"));
		Activity wx = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
		// The share screen reports failure with this toast and finishes.
		assertEquals("微信未安装或版本过低，分享失败", toast());
		assertTrue(wx.isFinishing());
		// WeChat's own answer after a share is handed to the SDK and closes
		int toasts = ShadowToast.shownToastCount();
		// Started with an empty intent, the screen finishes at once without sharing.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void job34_forwardReviewToWeibo() {
		login("star@example.com");
		Activity list = openReviews(MOVIE);
		// The operator button of row 1 opens the list dialog of forward targets.
		clickRow(list, 1, R.id.operator_iv);
		chooseInDialog(0); // 新浪微博
		waitUntil(() -> "转发成功".equals(toast()));
		// Clears the earlier toast; otherwise the next wait would pass on the first forward's
		// toast alone.
		ShadowToast.reset();
		clickRow(list, 1, R.id.operator_iv);
		chooseInDialog(1); // 腾讯微博
		waitUntil(() -> "转发成功".equals(toast()));
	}

	@Test
	public void job35_shareReviewLink() {
		// No login here, so sharing must ask for one.
		Activity list = openReviews(MOVIE);
		// logged out, a Weibo share asks to log in first
		clickRow(list, 2, R.id.operator_iv);
		chooseInDialog(0); // 新浪微博
		// The login screen is started for a result.
		ShadowActivity.IntentForResult login = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Request code 100 marks a login asked for by sharing.
		assertEquals(100, login.requestCode);
		login("star@example.com");
		// Row 2 is review 1, the titled review; a titled review offers its link, so the dialog
		// title differs from the forward dialog of untitled rows.
		clickRow(list, 2, R.id.operator_iv); // a titled review shares its link
		assertEquals("分享链接", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).getText().toString());
		chooseInDialog(1); // 腾讯微博
		waitUntil(() -> "分享成功".equals(toast()));
		clickRow(list, 2, R.id.operator_iv);
		chooseInDialog(2); // 微信
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), i.getComponent().getClassName());
		// The WeChat share text ends with the detail link of review 1.
		assertTrue(i.getStringExtra("content").endsWith("reviewDetail.action?reviewId=1"));
	}

	@Test
	public void job36_openReviewerPage() {
		login("star@example.com");
		Activity list = openReviews(MOVIE);
		// Row 1 is review 2, written by user 5.
		clickRow(list, 1, R.id.avatar_iv);
		Intent i = shadowOf(list).getNextStartedActivity();
		// The author's id is passed as a long `userId` extra.
		assertEquals(5, i.getLongExtra("userId", 0));
		Activity page = Robolectric.buildActivity(UserHomePageActivity.class, i).setup().get();
		// The page is done once the author's profile text has loaded.
		waitUntil(() -> texts(page).contains("一年看片两百部"));
		// one's own avatar opens one's own page
		clickRow(list, 0, R.id.avatar_iv);
		assertEquals(MeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void movieWithoutReviews_showsPlaceholder() {
		// This movie has no reviews, so `openReviews` returns once the placeholder shows.
		Activity list = openReviews("长安夜雨");
		assertEquals(list.getString(R.string.there_is_no_movie_review), text(list.getWindow().getDecorView(), R.id.des_tv));
		assertEquals(0, count(list));
	}

	@Test
	public void votingAndWritingNeedLogin() {
		// Logged out.
		Activity list = openReviews(MOVIE);
		// Voting while logged out starts the login screen for a result instead of voting.
		clickRow(list, 1, R.id.support_tv);
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
		list.findViewById(R.id.add_review_layout).performClick();
		// Writing while logged out also asks for a login, with request code 1 rather than the 100
		// used by sharing.
		assertEquals(1, shadowOf(list).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void votingOwnReview_isRefused() {
		// Logged in as user 1, who wrote review 3 in row 0.
		login("star@example.com");
		Activity list = openReviews(MOVIE);
		clickRow(list, 0, R.id.support_tv);
		// Voting on one's own review is refused by toast.
		waitUntil(() -> "不能评价自己的评论".equals(toast()));
		// The count of review 3 stays at 0.
		assertEquals("0", text(row(list, 0), R.id.support_tv));
	}

	@Test
	public void emptyReviewAndReply_areRefused_andTextStopsAt140() {
		login("star@example.com");
		Activity list = openReviews(MOVIE);
		Activity add = openEditor(list, list.findViewById(R.id.add_review_layout)).get();
		// Sending an empty editor is refused at once, before any request, and the editor stays
		// open.
		add.findViewById(R.id.add_review_ib).performClick();
		assertEquals("评论不能为空", toast());
		assertFalse(add.isFinishing());

		StringBuilder full = new StringBuilder();
		// Fills the field exactly to the 140-character limit.
		for (int i = 0; i < 140; i++) {
			full.append('好');
		}
		content(add).setText(full);
		// The cursor is placed at the end so the append lands after the limit.
		content(add).setSelection(140);
		// Three characters arrive in one edit, the way a paste would.
		content(add).getText().append("看三遍"); // pasted past 140 at once
		assertEquals("你输入的字数已经超过了限制！", toast());
		// The whole overflowing edit is dropped, leaving the 140 characters as they were.
		assertEquals(full.toString(), content(add).getText().toString());
		// The cursor stays at the end of the kept text.
		assertEquals(140, content(add).getSelectionStart());
		// 140 − 140 = 0 characters left.
		assertEquals("0", text(add.getWindow().getDecorView(), R.id.count_btn));

		// The text-entry editor stays open; a reply editor for review 2 is opened from the same
		// list.
		Activity reply = openEditor(list, row(list, 1).findViewById(R.id.feedback_tv)).get();
		// Blank input in reply mode is refused with a different message from an empty review.
		content(reply).setText("   ");
		reply.findViewById(R.id.add_review_ib).performClick();
		assertEquals("评论不能为空或输入了非法内容", toast());
		assertFalse(reply.isFinishing());
	}

	@Test
	public void bindingAccountOfAnotherUser_isRefused() {
		// This user starts with no Sina account bound.
		login("xiaoyu@example.com");
		Activity list = openReviews(MOVIE);
		Activity add = openEditor(list, list.findViewById(R.id.add_review_layout)).get();
		add.findViewById(R.id.sina_iv).performClick();
		// The sign-in page is built from the intent the Sina icon started.
		Activity oauth = Robolectric.buildActivity(OAuthWebViewActivity.class, shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
		((EditText) oauth.findViewById(R.id.phonemail_et)).setText("1900000001"); // 星光小编's Sina account
		oauth.findViewById(R.id.login_btn).performClick();
		// The account entered already belongs to user 1, so the server refuses it.
		waitUntil(() -> "该账号已绑定其他用户".equals(toast()));
		// The page stays open so another account can be tried.
		assertFalse(oauth.isFinishing());
		// Nothing is stored: `weiboUid` stays empty.
		assertEquals("", UserManager.getUserInfo(add).optString("weiboUid"));
	}

	@Test
	public void forwardWithUnboundWeibo_bindsFirstThenForwards() {
		login("xiaoyu@example.com");
		Activity list = openReviews(MOVIE);
		clickRow(list, 1, R.id.operator_iv);
		// Forwarding to an unbound account first starts the sign-in page for a result from the
		// list.
		chooseInDialog(0); // 新浪微博, not bound
		bindOnOAuthPage(list, "sina", "xiaoyu_weibo");
		// Once the binding result is handed back, the forward goes ahead without a second tap.
		waitUntil(() -> "转发成功".equals(toast()));
	}

	@Test
	public void shareToWeChatWithoutWeChat_offersDownload() {
		// No WeChat package is installed in this test.
		login("star@example.com");
		Activity list = openReviews(MOVIE);
		clickRow(list, 1, R.id.operator_iv);
		// Item 2 is the WeChat share target.
		chooseInDialog(2); // 微信好友
		// Without WeChat the app offers a download in an alert dialog.
		assertEquals("您还没有安装微信，是否现在下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No share screen is started.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}
}
