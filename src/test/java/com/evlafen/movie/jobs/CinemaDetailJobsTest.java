/*
 * Robolectric tests of a cinema's detail screen, its map and route screen and the voucher cinema
 * list, each driven as a user would against a fresh local server with the device fixed near the
 * same point. Screens are reached by clicking through the cinema screen or a movie's cinema list,
 * then building the next activity from the intent the click started. loaded() waits for both the
 * poster gallery and the offer list before assertions read them. The list, click and text helpers
 * are shared with CinemaJobsTest.
 */
package com.evlafen.movie.jobs;

import static com.evlafen.movie.jobs.CinemaJobsTest.click;
import static com.evlafen.movie.jobs.CinemaJobsTest.rows;
import static com.evlafen.movie.jobs.CinemaJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.MapView;
import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.cinema.CinemaDetailActivity;
import com.evlafen.movie.activity.cinema.CinemaDetailLocationActivity;
import com.evlafen.movie.activity.cinema.CinemaListNewActivity;
import com.evlafen.movie.activity.common.CinemaActivity;
import com.evlafen.movie.activity.system.KangouTicketListActivity;
import com.evlafen.movie.dao.cinema.CinemaCollectDao;
import com.evlafen.movie.server.MovieServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 44-50: a cinema's detail (schedule, posters, offers, favourite, call), its map and routes,
 * and the cinemas that take a Kangou voucher.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaDetailJobsTest {

	/**
	 * Kept so a test can stop it and check what the app does offline.
	 */
	private MovieServer server;

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		// The fix that orders the nearby cinemas opened by row number below.
		CinemaJobsTest.locate(39.9150, 116.4040);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A cinema's detail as the list of a movie's cinemas opens it (row pos), once its posters show. */
	static CinemaDetailActivity openFromMovieList(CinemaListNewActivity l, int pos) {
		// The list opens the detail for a result, so its intent is taken from the for-result
		// queue.
		click((ListView) l.findViewById(R.id.price_listview), pos);
		return loaded(Robolectric.buildActivity(CinemaDetailActivity.class,
				shadowOf(l).getNextStartedActivityForResult().intent).setup().get());
	}

	/** A cinema's detail as the cinema screen's list opens it (row pos). */
	static CinemaDetailActivity openNearby(int pos) {
		CinemaActivity a = Robolectric.buildActivity(CinemaActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listview);
		// The list fills in once the nearby cinemas arrive; clicking before then finds no row.
		AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		click(list, pos);
		return loaded(Robolectric.buildActivity(CinemaDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get());
	}

	static CinemaDetailActivity loaded(CinemaDetailActivity d) {
		ListView tickets = d.findViewById(R.id.ticket_lv);
		// Both must be set: the posters come from the schedule and the offers from a separate
		// request, and tests read either.
		AppTestSupport.waitUntil(() -> ((Gallery) d.findViewById(R.id.gallery)).getAdapter() != null
				&& tickets.getAdapter() != null);
		return d;
	}

	@Test
	public void job44_cinemaInfoAndThreeDaySchedule() {
		CinemaDetailActivity d = openFromMovieList(CinemaJobsTest.openCinemaList("长安夜雨"), 0);
		assertEquals("星光影城(国贸店)", text(d, R.id.cinemaName_tv));
		assertEquals("国贸建国门外大街1号B1层", text(d, R.id.address_tv));
		assertEquals("010-65052222", text(d, R.id.tel_tv));
		// 今天: 星际归途, 长安夜雨, 山海之间; 选中的是列表来自的电影
		Gallery posters = d.findViewById(R.id.gallery);
		assertEquals(3, posters.getAdapter().getCount());
		assertEquals("长安夜雨", text(d, R.id.movie_name_tv));
		assertEquals(List.of("12:10", "17:45", "21:30"), texts(d.findViewById(R.id.schedule_gv)));
		// 滑到另一张海报
		posters.setSelection(0);
		AppTestSupport.waitUntil(() -> "星际归途".equals(text(d, R.id.movie_name_tv)));
		assertEquals(List.of("11:00", "14:30", "20:15"), texts(d.findViewById(R.id.schedule_gv)));
		d.findViewById(R.id.later_day_btn).performClick();
		// The later day has two movies, so two posters mark the reload; going back restores three
		// with the last selected movie kept.
		AppTestSupport.waitUntil(() -> posters.getAdapter().getCount() == 2);
		d.findViewById(R.id.last_day_btn).performClick();
		AppTestSupport.waitUntil(() -> posters.getAdapter().getCount() == 3);
		assertEquals("星际归途", text(d, R.id.movie_name_tv));
		// The day's schedule is cached in preferences under this key.
		assertTrue(d.getSharedPreferences("cinemainfo", 0).getString("cinemaDetail1021", "").contains("星际归途"));
	}

	@Test
	public void job45_openMovieFromPosterGallery() {
		CinemaDetailActivity d = openNearby(0);
		Gallery posters = d.findViewById(R.id.gallery);
		int pos = 0;
		// Poster items are JSON objects, searched by movieName as gallery order follows the
		// server's data.
		while (!"熊猫小队".equals(((org.json.JSONObject) posters.getAdapter().getItem(pos)).optString("movieName"))) {
			pos++;
		}
		click(posters, pos);
		Activity movie = Robolectric.buildActivity(com.evlafen.movie.activity.movie.MovieDetailActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		// Waits for a text that only the loaded movie detail shows.
		AppTestSupport.waitUntil(() -> texts(movie.getWindow().getDecorView()).contains("何乐"));
		assertEquals("熊猫小队", text(movie, R.id.title_tv));
	}

	@Test
	public void job46_ticketOffersByType() {
		CinemaDetailActivity d = openNearby(0);
		// Button labels carry the offer count per type.
		assertEquals("通兑券(1)", text(d, R.id.tongduiquan_btn));
		assertEquals("选座券(2)", text(d, R.id.xuanzuoquan_btn));
		ListView tickets = d.findViewById(R.id.ticket_lv);
		// Each offer row gives a title then a price, so the first two texts are the first offer.
		assertEquals(List.of("康购通兑券 2D", "￥35.0"), rows(tickets).subList(0, 2));
		d.findViewById(R.id.xuanzuoquan_btn).performClick();
		// Switching type reloads the list with that type's two offers.
		AppTestSupport.waitUntil(() -> tickets.getAdapter().getCount() == 2);
		assertTrue(rows(tickets).containsAll(List.of("￥45.0", "选座券 2D", "￥60.0", "选座券 3D")));
	}

	@Test
	public void job47_favouriteAndUnfavouriteCinema() throws Exception {
		CinemaListNewActivity l = CinemaJobsTest.openCinemaList("长安夜雨");
		ListView prices = l.findViewById(R.id.price_listview);
		click(prices, 1);
		// Kept to hand the detail's result back to this same request.
		Intent open = shadowOf(l).getNextStartedActivityForResult().intent;
		CinemaDetailActivity d = loaded(Robolectric.buildActivity(CinemaDetailActivity.class, open).setup().get());
		d.findViewById(R.id.right_ib).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is stored locally under cinema 103 with second argument 0, the one these
		// tests use for the current user.
		assertEquals(1, new CinemaCollectDao(d).getCinemaById("103", 0).length());
		// 返回列表: 列表刷新, 收藏的影院排在最前
		d.findViewById(R.id.back_ib).performClick();
		// Robolectric does not return results by itself, so the list receives the detail's result
		// intent directly.
		shadowOf(l).receiveResult(open, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		AppTestSupport.waitUntil(() -> prices.getAdapter().getCount() == 3);
		assertEquals(List.of("收藏的影院", "海淀影剧院"), rows(prices).subList(0, 2));
		// 再进来取消收藏
		d = openFromMovieList(l, 0);
		d.findViewById(R.id.right_ib).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the removal queued by the confirmation before the toast and store are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("从您的收藏列表中移除了", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new CinemaCollectDao(d).getCinemaById("103", 0).length());
	}

	@Test
	public void job48_callOneOfTheCinemasNumbers() {
		CinemaDetailActivity d = openNearby(0);
		d.findViewById(R.id.phone_layout).performClick();
		// Two numbers bring up a chooser dialog listing them.
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView numbers = chooser.findViewById(R.id.simple_dialog_lv);
		assertEquals(List.of("010-65001234", "010-65001235"), rows(numbers));
		click(numbers, 1);
		// ACTION_DIAL opens the dialler with the number filled in rather than calling.
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65001235", dial.getDataString());
		assertFalse(chooser.isShowing());
	}

	@Test
	public void job49_mapAndRoutePlansByBusDriveAndWalk() {
		// Row 1 of the nearby list is the second-nearest cinema.
		CinemaDetailActivity d = openNearby(1);
		d.findViewById(R.id.address_layout).performClick();
		CinemaDetailLocationActivity m = Robolectric.buildActivity(CinemaDetailLocationActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals("星光影城(国贸店)", text(m, R.id.title_tv));
		assertEquals(2, ((MapView) m.findViewById(R.id.mapview)).getOverlays().size());
		// 公交: 方案列表, 点开方案看详情
		route(m, 0);
		ViewFlipper pages = m.findViewById(R.id.viewFlipper);
		// Flipper children used below: 1 bus plans, 2 one bus plan's steps, 3 driving steps, 4
		// walking steps.
		assertEquals(1, pages.getDisplayedChild());
		assertEquals("我的位置→星光影城(国贸店)", text(m, R.id.road_tv));
		ListView plans = m.findViewById(R.id.bus_result_lv);
		assertEquals(List.of("方案1", "1路", "4公里"), rows(plans));
		click(plans, 0);
		assertEquals(2, pages.getDisplayedChild());
		assertEquals(List.of("我的位置", "步行485米,到达我的位置附近站", "乘坐1路,经过3站,到达星光影城(国贸店)附近站",
				"步行485米,到终点站", "星光影城(国贸店)"), rows((ListView) m.findViewById(R.id.bus_result_detail_lv)));
		// 驾车
		route(m, R.id.driving_btn);
		// listChange flips to the step list of the chosen mode.
		m.findViewById(R.id.listChange_btn).performClick();
		assertEquals(3, pages.getDisplayedChild());
		assertEquals("4公里", text(m, R.id.driving_distance_tv));
		assertEquals("从我的位置出发，行驶4853米", rows((ListView) m.findViewById(R.id.driving_result_lv)).get(1));
		// 步行
		route(m, R.id.walk_btn);
		m.findViewById(R.id.listChange_btn).performClick();
		assertEquals(4, pages.getDisplayedChild());
		assertEquals("我的位置→星光影城(国贸店)", text(m, R.id.walking_detail_tv));
		assertEquals("从我的位置出发，步行4853米", rows((ListView) m.findViewById(R.id.walking_result_lv)).get(1));
	}

	/** Opens the route dialog, picks the mode (0 keeps it) and searches. */
	static void route(Activity m, int mode) {
		m.findViewById(R.id.right_ib).performClick();
		Dialog nav = ShadowDialog.getLatestDialog();
		// mode is the id of a mode button in the dialog.
		if (mode != 0) {
			nav.findViewById(mode).performClick();
		}
		nav.findViewById(R.id.search_ib).performClick();
		// Runs the search's callbacks so the result page and dialog state are settled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(nav.isShowing());
	}

	@Test
	public void job50_cinemasAcceptingAKangouVoucher() {
		CinemaDetailActivity d = openNearby(0);
		ListView tickets = d.findViewById(R.id.ticket_lv);
		// Builds row 0's view directly and clicks its support text, which has its own listener
		// apart from the row click.
		tickets.getAdapter().getView(0, null, tickets).findViewById(R.id.support_tv).performClick();
		Activity k = Robolectric.buildActivity(KangouTicketListActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		ListView list = k.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> list.getAdapter() != null);
		// B类券: 北京的 B 类与 C 类影院
		assertEquals(List.of("B类通兑券", "星光影城(三里屯店)", "B票", "三里屯工体北路8号5层", "星光影城(国贸店)", "B票",
				"国贸建国门外大街1号B1层", "C类通兑券", "海淀影剧院", "C票", "中关村海淀大街28号"), rows(list));
		click(list, 2);
		Intent next = shadowOf(k).getNextStartedActivity();
		// Opening a cinema passes its id as a long extra.
		assertEquals(103, next.getLongExtra("cinemaId", 0));
	}

	@Test
	public void offerTypeWithoutOffersIsRefused() {
		CinemaDetailActivity d = openNearby(1);
		// This cinema has no seat offers, so the type switch is refused and the list keeps its
		// voucher rows.
		d.findViewById(R.id.xuanzuoquan_btn).performClick();
		assertEquals("没有提供相关选座券购买", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("影票通通兑券", "￥38.0", "购买", "康购通兑券 2D", "￥35.0", "客服", "购买"),
				rows((ListView) d.findViewById(R.id.ticket_lv)));
	}

	@Test
	public void singleNumberIsDialledAtOnce() {
		CinemaDetailActivity d = openNearby(1);
		d.findViewById(R.id.phone_layout).performClick();
		// One number skips the chooser and starts the dial intent directly.
		assertEquals("tel:010-65052222", shadowOf(d).getNextStartedActivity().getDataString());
	}

	@Test
	public void scheduleComesFromCacheAndFailedOffersOfferRetryOrClose() {
		// The first visit caches this cinema's schedule; with the server stopped the second visit
		// can only use that cache.
		openNearby(1);
		server.stop();
		CinemaActivity a = Robolectric.buildActivity(CinemaActivity.class).setup().get();
		click((ListView) a.findViewById(R.id.listview), 1);
		CinemaDetailActivity d = Robolectric.buildActivity(CinemaDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// Posters are there straight after setup, without waiting, so they come from the cache.
		assertEquals(3, ((Gallery) d.findViewById(R.id.gallery)).getAdapter().getCount());
		// The offer request fails, bringing up the retry dialog; its negative button closes the
		// detail.
		AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		android.app.AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("数据加载失败，是否重试？", shadowOf(retry).getMessage().toString());
		retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(d.isFinishing());
	}

	@Test
	public void swappedEndsPlanTheWayBack() {
		CinemaDetailActivity d = openNearby(1);
		d.findViewById(R.id.address_layout).performClick();
		CinemaDetailLocationActivity m = Robolectric.buildActivity(CinemaDetailLocationActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		m.findViewById(R.id.right_ib).performClick();
		// Swaps start and end before the search, so the route runs from the cinema back.
		ShadowDialog.getLatestDialog().findViewById(R.id.imagebtn_roadsearch_exchange).performClick();
		route(m, R.id.walk_btn);
		assertEquals("星光影城(国贸店)→我的位置", text(m, R.id.walking_detail_tv));
	}

	@Test
	public void voucherClassDecidesTheCinemas() {
		assertEquals(List.of("海淀影剧院"), kangouCinemas("C类通兑券"));
		// A class with no cinemas gives an empty list and a toast.
		assertEquals(List.of(), kangouCinemas("D类通兑券"));
		assertEquals("暂无可用的看购票", ShadowToast.getTextOfLatestToast());
		// 没有券类: 出错并关闭
		Activity k = Robolectric.buildActivity(KangouTicketListActivity.class,
				new Intent().putExtra("cinemaId", 101L)).setup().get();
		assertTrue(k.isFinishing());
	}

	private static List<String> kangouCinemas(String productTypeDesc) {
		Activity k = Robolectric.buildActivity(KangouTicketListActivity.class, new Intent()
				.putExtra("cinemaId", 101L).putExtra("productTypeDesc", productTypeDesc)).setup().get();
		ListView list = k.findViewById(R.id.listview);
		// An empty result leaves the adapter unset and shows a toast, so either ends the wait.
		AppTestSupport.waitUntil(() -> list.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
		List<String> names = new java.util.ArrayList<String>();
		// A null adapter yields an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((org.json.JSONObject) list.getAdapter().getItem(i)).optString("cinemaName"));
		}
		return names;
	}
}
