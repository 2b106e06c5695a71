/*
 * Robolectric tests of following: a user's own fans and follow lists, following and unfollowing
 * from a list row or from another user's home page, another user's fans, follows and orders, the
 * recommended-user list, and the prompt to log in. Each test builds an activity through helpers
 * shared with WantSeeJobsTest, taps views, and reads the resulting activity, toast or list texts.
 * Changes go to the stub server started in setUp, so a later screen or count shows them. The
 * looper is paused, so each check on asynchronous work waits with waitUntil instead of reading at
 * once.
 */
package com.evlafen.movie.jobs;

import static com.evlafen.movie.AppTestSupport.waitUntil;
import static com.evlafen.movie.jobs.WantSeeJobsTest.lilysPage;
import static com.evlafen.movie.jobs.WantSeeJobsTest.me;
import static com.evlafen.movie.jobs.WantSeeJobsTest.next;
import static com.evlafen.movie.jobs.WantSeeJobsTest.pullUp;
import static com.evlafen.movie.jobs.WantSeeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.user.DarenListActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.activity.user.MyFansListActivity;
import com.evlafen.movie.activity.user.UserFansListActivity;
import com.evlafen.movie.activity.user.UserHomePageActivity;
import com.evlafen.movie.activity.user.UserOrderListActivity;
import com.evlafen.movie.manager.UserManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 76-79, 82-84: fans and follows, another user's page (seed: star is followed by Lily, Xiaoyu and Ajie, follows Xiaoyu and Lily). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FollowJobsTest {

	/**
	 * Runs after every test, so leftover state from one test does not reach the next.
	 */
	@After
	public void settle() {
		AppTestSupport.settle();
	}

	/**
	 * Each test starts against a freshly started stub server, so a follow changed in one test is
	 * not seen by another.
	 */
	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	@Test
	public void job76_viewMyFansAndFollowingAndOpenOne() {
		// The seeded account has three fans, and the count on its own page shows that before the
		// list opens.
		Activity me = me("star@example.com", false);
		assertEquals("3", text(me, R.id.fans_count_tv));
		me.findViewById(R.id.fans_layout).performClick();
		Activity fans = next(me, MyFansListActivity.class);
		assertEquals("粉丝列表", text(fans, R.id.title_tv));
		// rows returns three texts per row (name, city, follow button), so three fans give nine
		// strings in list order; the last fan has the follow label because the account does not
		// follow that user back.
		assertEquals(Arrays.asList("电影达人Lily", "上海", "取消关注", "小雨", "北京", "取消关注", "影迷阿杰", "北京", "加关注"),
				rows(fans, R.id.fans_lv, 3));
		// 只有一页: 上拉到底不再加载
		pullUp(fans.findViewById(R.id.fans_lv));
		// Nine texts divided by three per row is still three rows, so the pull-up loaded no second
		// page.
		assertEquals(3, rows(fans, R.id.fans_lv, 3).size() / 3);
		// The focus button switches the same activity to the follow list, which is why the title
		// changes without a new activity.
		fans.findViewById(R.id.focus_btn).performClick();
		assertEquals("关注列表", text(fans, R.id.title_tv));
		assertEquals(Arrays.asList("小雨", "北京", "取消关注", "电影达人Lily", "上海", "取消关注"), rows(fans, R.id.focus_lv, 2));
		// The item position counts the list's header view, so position 1 is the first row; the
		// started intent carries that user's id as the "userId" extra.
		list(fans, R.id.focus_lv).performItemClick(null, 1, 0);
		Intent open = shadowOf(fans).getNextStartedActivity();
		assertEquals(UserHomePageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getLongExtra("userId", 0));
	}

	@Test
	public void job77_followAndUnfollowFromList() {
		Activity me = me("star@example.com", false);
		me.findViewById(R.id.fans_layout).performClick();
		Activity fans = next(me, MyFansListActivity.class);
		// Waits for the three fan rows to be laid out before toggle reads a row view by its child
		// index.
		rows(fans, R.id.fans_lv, 3);
		// Row index 2 is the third fan, the one not yet followed; tapping it follows that user, so
		// the toast reports success and the button turns to the unfollow label.
		toggle(fans, R.id.fans_lv, 2, "关注成功", "取消关注");
		// 关注列表重新加载, 阿杰在其中
		fans.findViewById(R.id.focus_btn).performClick();
		// After the follow, the follow list is loaded again and the newly followed user is its
		// first row.
		assertEquals("影迷阿杰", rows(fans, R.id.focus_lv, 3).get(0));
		// Unfollows that first row, which also changes the same user's entry in the fans list.
		toggle(fans, R.id.focus_lv, 0, "已取消关注", "加关注");
		fans.findViewById(R.id.fans_btn).performClick();
		// Index 8 is the third fan row's button text (row 2 times 3 texts plus 2); it returns to
		// the follow label once the fans list reloads.
		waitUntil(() -> "加关注".equals(rows(fans, R.id.fans_lv, 3).get(8)));
	}

	@Test
	public void job78_viewAnotherUsersHomePage() {
		Activity page = lilysPage();
		assertEquals("电影达人Lily主页", text(page, R.id.title_tv));
		assertEquals("一年看片两百部", text(page, R.id.signature_tv));
		// Order of the counts: want-to-see, invites, orders, fans, follows, as they show on the
		// seeded user's page.
		assertEquals(Arrays.asList("11", "1", "11", "1", "1"), Arrays.asList(text(page, R.id.want_see_count_tv),
				text(page, R.id.invite_count_tv), text(page, R.id.order_count_tv), text(page, R.id.fans_count_tv),
				text(page, R.id.focus_count_tv)));
		// The invite and order tabs fill lists on the same page; shown waits for their rows before
		// reading texts.
		page.findViewById(R.id.invite_layout).performClick();
		assertTrue(shown(page, R.id.invite_lv).contains("TA邀请(星光小编)一起去(浦东星空影院)看电影"));
		page.findViewById(R.id.order_layout).performClick();
		assertTrue(shown(page, R.id.order_lv).contains("和平影城"));
	}

	@Test
	public void job79_followAndUnfollowThatUser() {
		Activity page = lilysPage();
		// The seeded account already follows this user, so the button starts on the unfollow
		// label.
		assertEquals("取消关注", text(page, R.id.add_focus_tv));
		page.findViewById(R.id.add_focus_layout).performClick();
		waitUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		// Unfollowing drops this user's fan count from 1 to 0, and the account's own follow count
		// stored in UserManager drops from 2 to 1.
		assertEquals("0", text(page, R.id.fans_count_tv));
		assertEquals("+ 关注", text(page, R.id.add_focus_tv));
		assertEquals(1, UserManager.getPropertyCount(page).optInt("focusCount"));
		// 服务器上也取消了: 我的页面只剩一个关注
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		waitUntil(() -> "1".equals(text(me, R.id.focus_count_tv)));
		// Tapping again follows once more and puts both counts back, to fan count 1 and follow
		// count 2.
		page.findViewById(R.id.add_focus_layout).performClick();
		waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(page, R.id.fans_count_tv));
		assertEquals(2, UserManager.getPropertyCount(page).optInt("focusCount"));
	}

	@Test
	public void job82_viewAnotherUsersFansAndFollowing() {
		Activity page = lilysPage();
		page.findViewById(R.id.fans_layout).performClick();
		Activity fans = next(page, UserFansListActivity.class);
		// This user has one fan, the logged-in account; it shows the follow label because an
		// account cannot follow itself.
		assertEquals(Arrays.asList("星光小编", "北京", "加关注"), rows(fans, R.id.fans_lv, 1));
		fans.findViewById(R.id.focus_btn).performClick();
		assertEquals("星光小编", rows(fans, R.id.focus_lv, 1).get(0));
		// 打开的是自己: 回到"我的"页面
		list(fans, R.id.focus_lv).performItemClick(null, 1, 0);
		Intent open = shadowOf(fans).getNextStartedActivity();
		assertEquals(MeActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("canBeBack", false));
	}

	@Test
	public void job83_viewAnotherUsersOrders() {
		Activity page = lilysPage();
		page.findViewById(R.id.order_layout).performClick();
		page.findViewById(R.id.order_more_btn).performClick();
		Activity orders = next(page, UserOrderListActivity.class);
		ListView lv = orders.findViewById(R.id.order_lv);
		// Waits for the adapter and for exactly one laid-out row, since the seeded user has a
		// single order.
		waitUntil(() -> lv.getAdapter() != null && lv.getChildCount() == 1);
		List<String> row = texts(lv);
		// The row's text list is the failure message, so a mismatch shows what the row actually
		// held.
		assertTrue(row.toString(), row.containsAll(Arrays.asList("和平影城", "康购通兑券 2D", "20240101000002")));
	}

	@Test
	public void job84_browseDarenAndOpenOne() {
		Activity me = me("star@example.com", false);
		me.findViewById(R.id.recommend_layout).performClick();
		Activity daren = next(me, DarenListActivity.class);
		// Only the first two rows (four texts) are checked, so more recommended users may follow.
		assertEquals(Arrays.asList("星光小编", "北京", "电影达人Lily", "上海"), rows(daren, R.id.fans_lv, 2).subList(0, 4));
		// 只有一页: 滚到底提示没有更多
		pullUp(daren.findViewById(R.id.fans_lv));
		waitUntil(() -> "没有更多数据了!".equals(ShadowToast.getTextOfLatestToast()));
		// Position 2 is the second row after the header view, the seeded user checked above, whose
		// page title then loads.
		list(daren, R.id.fans_lv).performItemClick(null, 2, 0);
		Activity page = next(daren, UserHomePageActivity.class);
		waitUntil(() -> "电影达人Lily主页".equals(text(page, R.id.title_tv)));
	}

	/** With no fans, the fans count tells so instead of opening an empty list. */
	@Test
	public void noFansShowsToastInsteadOfList() {
		// The seller account has no fans, so tapping the fans count shows a toast and starts no
		// activity.
		Activity me = me("seller@example.com", false);
		waitUntil(() -> "0".equals(text(me, R.id.fans_count_tv)));
		me.findViewById(R.id.fans_layout).performClick();
		assertEquals("暂无粉丝！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(me).getNextStartedActivity());
	}

	/** Following while logged out asks for login first; back from it, the page shows the login's follow state. */
	@Test
	public void followWhileLoggedOutAsksLoginFirst() {
		// MeActivity is built here without a prior login, so the home page opened below has no
		// follow state and shows the follow label.
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.recommend_layout).performClick();
		Activity daren = next(me, DarenListActivity.class);
		rows(daren, R.id.fans_lv, 2);
		list(daren, R.id.fans_lv).performItemClick(null, 2, 0);
		Activity page = next(daren, UserHomePageActivity.class);
		waitUntil(() -> "+ 关注".equals(text(page, R.id.add_focus_tv)));
		page.findViewById(R.id.add_focus_layout).performClick();
		// Following while logged out starts LoginActivity for a result, not a follow request.
		Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logs in before handing back RESULT_OK, so the page reloads the follow state for that
		// login, where the user is already followed.
		AppTestSupport.login("star@example.com");
		shadowOf(page).receiveResult(login, Activity.RESULT_OK, new Intent());
		waitUntil(() -> "取消关注".equals(text(page, R.id.add_focus_tv)));
	}

	private static ListView list(Activity a, int id) {
		// The pull-to-refresh view wraps a plain ListView; item clicks and child lookups go to
		// that inner view.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The texts of a pull-to-refresh list's rows (name, city, follow button) once n rows show. */
	private static List<String> rows(Activity a, int id, int n) {
		// Waits until the adapter holds exactly n data rows (header and footer views excluded) and
		// at least n+1 children are laid out, so with one header the n row views after it exist.
		ListView lv = list(a, id);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount()
				- lv.getFooterViewsCount() == n && lv.getChildCount() >= n + 1);
		List<String> out = new ArrayList<String>();
		// Child indexes start after the header views; the texts of each row are appended in order,
		// three per row for fan lists.
		for (int i = lv.getHeaderViewsCount(); i < n + lv.getHeaderViewsCount(); i++) {
			AppTestSupport.collectTexts(lv.getChildAt(i), out);
		}
		return out;
	}

	/** Taps the follow button of row pos and waits for the server's answer. */
	private static void toggle(Activity a, int id, int pos, String toast, String label) {
		ListView lv = list(a, id);
		// pos counts data rows only, so the header count is added to reach the row's view.
		View row = lv.getChildAt(pos + lv.getHeaderViewsCount());
		row.findViewById(R.id.add_focus_layout).performClick();
		// Waits for the server's answer toast, then checks that the same row view shows the new
		// button label.
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(label, ((android.widget.TextView) row.findViewById(R.id.add_focus_tv)).getText().toString());
	}

	/** The texts of a list once its rows are laid out. */
	private static List<String> shown(Activity a, int id) {
		ListView lv = a.findViewById(id);
		// Only waits for any laid-out child, so the texts may cover just the rows shown so far.
		waitUntil(() -> lv.getChildCount() > 0);
		return texts(lv);
	}

	/**
	 * Collects every text under v in AppTestSupport.collectTexts order; for a ListView that is the
	 * laid-out rows only.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		AppTestSupport.collectTexts(v, out);
		return out;
	}
}
