/*
 * Robolectric tests that drive the app's want-see screens: opening and deleting movies from my own
 * list, paging through my list and another user's, "me too" on another user's movie, and offering
 * to delete a movie that is delisted or whose cached list is stale. The looper is paused and
 * loading is asynchronous, so every check after a click polls with waitUntil instead of asserting
 * at once. setUp calls AppTestSupport.server() before each test and settle() runs after it. The
 * helpers share one pattern: me() and lilysPage() reach a ready screen, next() turns the intent
 * the last click recorded into the started activity, and pageThrough() and pullUp() play the
 * pull-to-refresh gesture. position() finds a row by movieId.
 */
package com.evlafen.movie.jobs;

import static com.evlafen.movie.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.common.HomeActivity;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.movie.MovieDetailActivity;
import com.evlafen.movie.activity.user.MyFansListActivity;
import com.evlafen.movie.activity.user.MyWantSeeListActivity;
import com.evlafen.movie.activity.user.UserHomePageActivity;
import com.evlafen.movie.activity.user.UserWantSeeListActivity;
import com.evlafen.movie.manager.UserManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 73-75, 80, 81: my want-see list and another user's (seed: star wants 7 and 1, Lily 11 movies, Ajie the delisted 4). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WantSeeJobsTest {

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	@Test
	public void job73_openMovieFromMyWantSee() {
		// The cached movie list is needed here because an item click in Me checks it before
		// opening the movie (see the two delisted tests below).
		Activity me = me("star@example.com", true);
		GridView gv = me.findViewById(R.id.want_see_gv);
		// Clicks position 0 with a null view and id 0, so the first want-see item is the one
		// opened.
		gv.performItemClick(null, 0, 0);
		Activity detail = next(me, MovieDetailActivity.class);
		TextView title = detail.findViewById(R.id.title_tv);
		// The detail title is filled in asynchronously, so the test polls until it shows the first
		// movie of star's list.
		waitUntil(() -> "时间的裂缝".equals(title.getText().toString()));
	}

	@Test
	public void job74_deleteFromMyWantSeeByLongPress() {
		Activity me = me("star@example.com", false);
		GridView gv = me.findViewById(R.id.want_see_gv);
		// Calls the long-click listener directly instead of playing a long-press gesture; position
		// 0 is the first item.
		gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
		confirm("是否要删除此部电影？");
		// Star starts with movies 7 and 1, so deleting the first leaves one item, whose movieId
		// must be 1.
		waitUntil(() -> gv.getAdapter().getCount() == 1);
		assertEquals(1, ((JSONObject) gv.getAdapter().getItem(0)).optLong("movieId"));
		// The count text and the cached property count must both drop from 2 to 1 after the
		// deletion.
		assertEquals("1", text(me, R.id.want_see_count_tv));
		assertEquals(1, UserManager.getPropertyCount(me).optInt("wantSeeCount"));
	}

	@Test
	public void job75_pageThroughAllMyWantSee() {
		Activity me = me("lily@example.com", false);
		// Lily's seed has 11 movies, one more than the first page of the full list holds.
		assertEquals("11", text(me, R.id.want_see_count_tv));
		me.findViewById(R.id.want_see_more_btn).performClick();
		Activity list = next(me, MyWantSeeListActivity.class);
		pageThrough(list, "旧片九", "长安夜雨");
	}

	@Test
	public void job80_meTooOnAnotherUsersMovie() {
		Activity page = lilysPage();
		GridView gv = page.findViewById(R.id.want_see_gv);
		// Movie 6 is looked up by id, because its position in the grid depends on the server's
		// order.
		int pos = position(gv, 6);
		// getChildAt(pos) treats the child index as the adapter position; this holds because
		// lilysPage waited until all 11 children were laid out.
		TextView count = gv.getChildAt(pos).findViewById(R.id.count_tv);
		assertEquals("1", count.getText().toString());
		count.performClick();
		// Star's own count goes from 2 to 3 when the tap reaches the server, while the movie's
		// shown count goes from 1 to 2.
		waitUntil(() -> UserManager.getPropertyCount(page).optInt("wantSeeCount") == 3);
		assertEquals("2", count.getText().toString());
		// wantSeeFlag "1" marks the row as wanted by the logged-in user.
		assertEquals("1", ((JSONObject) gv.getAdapter().getItem(pos)).optString("wantSeeFlag"));
		// 再点一次取消, 服务器上也取消了
		count.performClick();
		waitUntil(() -> UserManager.getPropertyCount(page).optInt("wantSeeCount") == 2);
		assertEquals("1", count.getText().toString());
		// A fresh Me screen reloads star's list, so a missing movie 6 (position -1) shows that the
		// server undid the want-see as well.
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		waitUntil(() -> ((GridView) me.findViewById(R.id.want_see_gv)).getAdapter() != null);
		assertEquals(-1, position(me.findViewById(R.id.want_see_gv), 6));
	}

	@Test
	public void job81_pageThroughAnotherUsersWantSee() {
		Activity page = lilysPage();
		page.findViewById(R.id.want_see_more_btn).performClick();
		Activity list = next(page, UserWantSeeListActivity.class);
		pageThrough(list, "旧片九", "长安夜雨");
	}

	/** A movie no longer showing offers to delete it, and deleting it updates the list. */
	@Test
	public void delistedMovieOffersDelete() {
		Activity me = me("ajie@example.com", true);
		GridView gv = me.findViewById(R.id.want_see_gv);
		// Ajie's seed holds the delisted movie 4, found here by id.
		int pos = position(gv, 4);
		gv.performItemClick(null, pos, 0);
		// A delisted movie starts no screen; the click shows the delete dialog instead.
		assertNull(shadowOf(me).getNextStartedActivity());
		confirm("电影已下架，是否要删除?");
		// The wait needs both conditions: two items left and movie 4 no longer among them.
		waitUntil(() -> gv.getAdapter().getCount() == 2 && position(gv, 4) == -1);
		assertEquals("2", text(me, R.id.want_see_count_tv));
	}

	/** The city's movie list counts only for an hour: older, a showing movie reads as delisted. */
	@Test
	public void staleMovieListCountsAsDelisted() {
		Activity me = me("star@example.com", true);
		// Puts the list's save time 61 minutes back (3,660,000 ms), one minute past the hour the
		// list counts for.
		me.getSharedPreferences("movieinfo", 0).edit()
				.putLong("movieList1SaveTime北京", System.currentTimeMillis() - 61 * 60 * 1000).commit();
		GridView gv = me.findViewById(R.id.want_see_gv);
		// Movie 1 is still showing, but with the stale list it is handled like a delisted one.
		gv.performItemClick(null, position(gv, 1), 0);
		assertNull(shadowOf(me).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Logs in, opens Home when the city's movie list is needed (as the app caches it there) and then Me. */
	static Activity me(String user, boolean withMovieList) {
		// Login comes first, so every screen built after it loads the data of that user.
		AppTestSupport.login(user);
		if (withMovieList) {
			Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			// Home writes the city's movie list under "movieList1北京"; waiting for that key makes
			// sure the list is cached before Me is opened.
			waitUntil(() -> home.getSharedPreferences("movieinfo", 0).contains("movieList1北京"));
		}
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		GridView gv = me.findViewById(R.id.want_see_gv);
		TextView tips = me.findViewById(R.id.tips_tv);
		// Me counts as ready once the property count is loaded and either the grid has an adapter
		// or the tips show the empty-list text, because an empty list may leave the adapter unset.
		waitUntil(() -> UserManager.getPropertyCount(me) != null && (gv.getAdapter() != null || "没有想看的电影".equals(tips.getText().toString())));
		return me;
	}

	/** Star's way to Lily's page: Me, the people I follow, Lily. */
	static Activity lilysPage() {
		Activity me = me("star@example.com", false);
		me.findViewById(R.id.focus_layout).performClick();
		Activity fans = next(me, MyFansListActivity.class);
		// The pull-to-refresh view wraps the real list; its rows are clicked on the inner
		// AdapterView.
		AdapterView<?> lv = ((PullToRefreshBase<AdapterView<?>>) fans.findViewById(R.id.focus_lv)).getRefreshableView();
		// More than two rows are needed so that position 2 exists.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		// 第0行是下拉刷新的头
		lv.performItemClick(null, 2, 0);
		Activity page = next(fans, UserHomePageActivity.class);
		GridView gv = page.findViewById(R.id.want_see_gv);
		// Waiting for 11 laid-out children lets callers reach any row with getChildAt.
		waitUntil(() -> gv.getAdapter() != null && gv.getChildCount() == 11);
		return page;
	}

	/** Starts the screen the last click started, from that intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Shadow of the activity: getNextStartedActivity hands back the intent recorded by the
		// last start and removes it, and the assert checks that it targets the expected class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Building the activity from that intent gives the new screen the same extras the app
		// sent.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Loads the first page, pulls up for the second, then pulls up at the end (no further page). */
	private static void pageThrough(Activity list, String first, String last) {
		PullToRefreshBase<GridView> ptr = list.findViewById(R.id.want_see_gv);
		GridView gv = ptr.getRefreshableView();
		waitUntil(() -> gv.getAdapter() != null);
		// The first page holds 10 movies; the 11th arrives only after a pull-up.
		assertEquals(10, gv.getAdapter().getCount());
		assertEquals(first, ((JSONObject) gv.getAdapter().getItem(0)).optString("movieName"));
		pullUp(ptr);
		waitUntil(() -> gv.getAdapter().getCount() == 11);
		assertEquals(last, ((JSONObject) gv.getAdapter().getItem(10)).optString("movieName"));
		// The third pull finds no further page, so the test waits for the refresh to end and
		// checks that the count stays at 11.
		pullUp(ptr);
		waitUntil(() -> !ptr.isRefreshing());
		assertEquals(11, gv.getAdapter().getCount());
	}

	/** The user scrolls to the list's end and pulls it up (a drag past the footer, then release). */
	static void pullUp(PullToRefreshBase<? extends AbsListView> ptr) {
		AbsListView v = ptr.getRefreshableView();
		// The touch has to start on the last row, so the list is scrolled there and the test waits
		// for the asynchronous layout to show it.
		v.setSelection(v.getCount() - 1);
		waitUntil(() -> v.getLastVisiblePosition() == v.getCount() - 1);
		// 从最后一行按下 (列表的头尾不接收触摸)
		View row = v.getChildAt(v.getChildCount() - 1 - (v instanceof ListView ? ((ListView) v).getFooterViewsCount() : 0));
		int y = (row.getTop() + row.getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		// Down at y, moves up to 40, 45 and 400 pixels above it, then release; with y = 500 the
		// events are at 500, 460, 455, 100 and 100.
		int[] ys = {y, y - 40, y - 45, y - 400, y - 400};
		for (int i = 0; i < ys.length; i++) {
			// The first event is DOWN, the last is UP and those in between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event uses the same time t and x = 100; only y changes.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, ys[i], 0));
		}
	}

	private static void confirm(String message) {
		// Takes the most recently shown dialog, so it must be called right after the action that
		// opened it.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// Pressing the positive button confirms the deletion or action the dialog asked about.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Linear scan of the adapter, with every item read as a JSONObject; the result is -1 when no
	 * row has that movieId.
	 */
	static int position(AdapterView<?> v, long movieId) {
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			if (((JSONObject) v.getAdapter().getItem(i)).optLong("movieId") == movieId) {
				return i;
			}
		}
		return -1;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
