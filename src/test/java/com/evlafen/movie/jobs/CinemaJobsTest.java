/*
 * Robolectric tests that drive the cinema screens against AppTestSupport's server, with a cached
 * city list and a simulated GPS fix near 天安门 set before each test. locate feeds a fix to the app's
 * location listeners and drains the main looper so its effects are visible at once. rows, texts
 * and pins read screens as a user sees them: adapter row texts, view texts and titled map markers.
 * click, pick and suggestions act as a user would by tapping list items, tapping the latest popup
 * menu, and querying the search suggestion provider. Tests wait with waitUntil wherever a screen
 * fills in asynchronously.
 */
package com.evlafen.movie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.cinema.CinemaDetailActivity;
import com.evlafen.movie.activity.cinema.CinemaListNewActivity;
import com.evlafen.movie.activity.common.CinemaActivity;
import com.evlafen.movie.activity.user.UserHomePageActivity;
import com.evlafen.movie.dao.cinema.CinemaCollectDao;
import com.evlafen.movie.server.MovieServer;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 37-43: nearby cinemas and users (CinemaActivity), the cinemas showing a movie
 * (CinemaListNewActivity) and finding a cinema by name through the search suggestions.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaJobsTest {

	/**
	 * Tests stop it to make later requests fail, as with no network.
	 */
	private MovieServer server;

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		// The city list is cached before the fix, because locating may name the city from the
		// cached list when the geocoder gives no answer.
		AppTestSupport.cacheCityList();
		// 我在天安门附近: 三里屯店 3.9km, 国贸店 4.9km 在 5km 内; 海淀影剧院 不在
		locate(39.9150, 116.4040);
	}

	/** The device's fix, heard by the location task the app started at launch. */
	static void locate(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// Without the permission and an enabled GPS provider, the location task's calls throw
		// SecurityException or register no provider, and the simulated fix would reach no
		// listener.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// A current time makes this fix newer than any earlier last-known fix, which matters
		// because LocationTask2 keeps only a strictly newer one.
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		// Draining the main looper runs the listener callbacks and the work they post before
		// locate returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		AppTestSupport.collectTexts(v, out);
		return out;
	}

	/** The texts of every row the list's adapter makes. */
	static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView builds a fresh row for every position, so rows that would
			// be off screen are counted too.
			AppTestSupport.collectTexts(list.getAdapter().getView(i, null, list), out);
		}
		return out;
	}

	static void click(AdapterView<?> list, int pos) {
		// Fires the list's item click listener with the row view and the adapter's id, as a real
		// tap would.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	/** The cinema screen as the menu opens it, once its list is shown. */
	private CinemaActivity openCinemas() {
		CinemaActivity a = Robolectric.buildActivity(CinemaActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listview);
		// The list fills after the nearby request answers, so the test waits for rows before any
		// assertion reads them.
		AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return a;
	}

	private static <T extends Overlay> List<T> overlays(Activity a, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Overlay o : ((MapView) a.findViewById(R.id.mapview)).getOverlays()) {
			if (type.isInstance(o)) {
				out.add(type.cast(o));
			}
		}
		return out;
	}

	/** The titles of the titled map markers (cinemas; users' markers have none). */
	static List<String> pins(Activity a) {
		List<String> out = new ArrayList<String>();
		for (ItemizedOverlay<?> o : overlays(a, ItemizedOverlay.class)) {
			for (int i = 0; i < o.size(); i++) {
				// Markers with an empty title are skipped.
				if (!o.getItem(i).getTitle().isEmpty()) {
					out.add(o.getItem(i).getTitle());
				}
			}
		}
		return out;
	}

	/** The overlay of the titled cinema markers. */
	private static ItemizedOverlay<?> cinemaPins(Activity a) {
		for (ItemizedOverlay<?> o : overlays(a, ItemizedOverlay.class)) {
			// The first overlay whose first item has a title is taken, and null comes back when no
			// overlay qualifies.
			if (o.size() > 0 && !o.getItem(0).getTitle().isEmpty()) {
				return o;
			}
		}
		return null;
	}

	/** Picks an item of the drop-down menu just shown. */
	static void pick(int pos) {
		// Takes the most recently shown popup, so it must be called right after the click that
		// opened the menu.
		click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_lv), pos);
	}

	/** Home -> the movie's detail -> "buy": the cinemas showing it today. */
	static CinemaListNewActivity openCinemaList(String movieName) {
		Activity detail = AppTestSupport.openMovieDetail(movieName);
		detail.findViewById(R.id.purchase_btn).performClick();
		CinemaListNewActivity list = Robolectric.buildActivity(CinemaListNewActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView prices = list.findViewById(R.id.price_listview);
		// Waits only for an adapter and not for rows, so a day without shows still returns.
		AppTestSupport.waitUntil(() -> prices.getAdapter() != null);
		return list;
	}

	@Test
	public void job37_nearbyCinemasOnMapAndPriceList() {
		CinemaActivity a = openCinemas();
		List<String> rows = rows((ListView) a.findViewById(R.id.listview));
		// Rows are ordered by distance from the setUp fix, 3.9 km first, and the cinema beyond 5
		// km is left out.
		assertEquals("星光影城(三里屯店)", rows.get(0));
		assertTrue(rows.contains("3.9km") && rows.contains("星光影城(国贸店)") && rows.contains("4.9km"));
		assertFalse(rows.contains("海淀影剧院"));
		assertEquals("北京", ((TextView) a.findViewById(R.id.location_tv)).getText().toString());
		// 地图: 两家影院的价格标注, 附近三位用户的头像标注
		assertEquals(List.of("星光影城(三里屯店)", "星光影城(国贸店)"), pins(a));
		assertEquals("35", overlays(a, ItemizedOverlay.class).get(0).getItem(0).getSnippet());
		// One overlay of cinema price pins plus one overlay for each of the three nearby users
		// gives 4.
		assertEquals(4, overlays(a, ItemizedOverlay.class).size());
		assertTrue(a.getSharedPreferences("cinemainfo", 0).getString("nearCinemas北京", "").contains("星光影城(国贸店)"));
	}

	@Test
	public void job38_relocateReloadsNearbyUsers() {
		CinemaActivity a = openCinemas();
		a.findViewById(R.id.user_btn).performClick();
		ListView list = a.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		// 走到西单附近: 只有小雨和星光小编还在 5km 内
		locate(39.9000, 116.3700);
		a.findViewById(R.id.update_iv).performClick();
		// 地图上换成两位用户; 列表在切回用户标签时更新
		AppTestSupport.waitUntil(() -> overlays(a, ItemizedOverlay.class).size() == 3);
		a.findViewById(R.id.cinema_btn).performClick();
		a.findViewById(R.id.user_btn).performClick();
		assertEquals(List.of("小雨", "北京", "星光小编", "北京"), rows(list));
		// The stored JSON keeps insertion order, so latitude is its last key, and 39.9000 prints
		// as 39.9. This shows the new fix was saved.
		assertTrue(a.getSharedPreferences("location", 0).getString("location", "").contains("\"latitude\":39.9}"));
	}

	@Test
	public void job39_filterByFavouritesNearbyAndDistrict() throws Exception {
		new CinemaCollectDao(RuntimeEnvironment.getApplication()).saveCinema(
				new JSONObject().put("cinemaId", 102).put("cinemaName", "星光影城(国贸店)"), 0);
		// another user's favourite on this device is not mine
		new CinemaCollectDao(RuntimeEnvironment.getApplication()).saveCinema(
				new JSONObject().put("cinemaId", 101).put("cinemaName", "星光影城(三里屯店)"), 5);
		CinemaActivity a = openCinemas();
		ListView areas = a.findViewById(R.id.area_lv);
		// A favourites group appears because the saved favourite is nearby. Both nearby cinemas
		// lie in 朝阳区, so it is the only district listed.
		assertEquals(List.of("我的收藏", "附近的影院", "朝阳区"), rows(areas));
		ListView list = a.findViewById(R.id.listview);
		click(areas, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("星光影城(国贸店)", rows(list).get(0));
		assertEquals(List.of("星光影城(国贸店)"), pins(a));
		// Choosing the district shows both its cinemas again, in the list and on the map.
		click(areas, 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, pins(a).size());
	}

	@Test
	public void job40_nearbyUsersListedAndOpened() {
		CinemaActivity a = openCinemas();
		a.findViewById(R.id.user_btn).performClick();
		ListView list = a.findViewById(R.id.listview);
		assertEquals(List.of("星光小编", "北京", "小雨", "北京", "影迷阿杰", "北京"), rows(list));
		click(list, 2);
		Intent i = shadowOf(a).getNextStartedActivity();
		UserHomePageActivity home = Robolectric.buildActivity(UserHomePageActivity.class, i).setup().get();
		// The user's home page loads asynchronously, and 科幻片爱好者 appearing shows the profile has
		// arrived.
		AppTestSupport.waitUntil(() -> texts(home.getWindow().getDecorView()).contains("科幻片爱好者"));
		assertTrue(texts(home.getWindow().getDecorView()).contains("影迷阿杰"));
	}

	@Test
	public void job41_openCinemaFromMapPin() throws Exception {
		// after the favourites group (国贸店 alone), 全部影院 pins every cinema again
		new CinemaCollectDao(RuntimeEnvironment.getApplication()).saveCinema(
				new JSONObject().put("cinemaId", 102).put("cinemaName", "星光影城(国贸店)"), 0);
		CinemaActivity a = openCinemas();
		click((ListView) a.findViewById(R.id.area_lv), 0);
		a.findViewById(R.id.cinema_layout).performClick();
		MapView map = a.findViewById(R.id.mapview);
		ItemizedOverlay<?> prices = cinemaPins(a);
		// onTap returns true only when the point hits a marker. It then shows the popup as the
		// map's first child, titled with that cinema.
		assertTrue(prices.onTap(prices.getItem(1).getPoint(), map));
		View pop = map.getChildAt(0);
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals("星光影城(国贸店)", ((TextView) pop.findViewById(R.id.title)).getText().toString());
		// Tapping the popup starts the detail screen for the cinema it names.
		pop.performClick();
		CinemaDetailActivity d = Robolectric.buildActivity(CinemaDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("星光影城(国贸店)", ((TextView) d.findViewById(R.id.cinemaName_tv)).getText().toString());
		AppTestSupport.waitUntil(() -> ((AdapterView<?>) d.findViewById(R.id.gallery)).getAdapter() != null);
	}

	@Test
	public void job42_cinemasShowingAMovieByDayPriceAndDistrict() {
		CinemaListNewActivity l = openCinemaList("长安夜雨");
		assertEquals("长安夜雨 影讯", ((TextView) l.findViewById(R.id.title_tv)).getText().toString());
		ListView prices = l.findViewById(R.id.price_listview);
		// distances from the centre of the chosen city (the city list is today's)
		assertEquals(List.of("星光影城(国贸店)", "国贸建国门外大街1号B1层", "4.5km", "通兑券", "￥", "35.0元起"),
				rows(prices).subList(0, 6));
		assertEquals(List.of("星光影城(国贸店)", "海淀影剧院"), pins(l));
		// 按区域
		l.findViewById(R.id.price_tv).performClick();
		pick(1);
		AdapterView<?> areas = l.findViewById(R.id.area_listview);
		// Child 1 of the flipper is the by-district view.
		assertEquals(1, ((ViewFlipper) l.findViewById(R.id.view_flipper)).getDisplayedChild());
		// Flattened rows are a district header at 0 and its cinema's six texts at 1 to 6, which
		// puts the next header at 7 and its cinema's name at 8.
		assertEquals(List.of("朝阳区", "星光影城(国贸店)", "海淀区", "海淀影剧院"), List.of(rows(areas).get(0),
				rows(areas).get(1), rows(areas).get(7), rows(areas).get(8)));
		// 后天只有国贸店放映
		l.findViewById(R.id.day_tv).performClick();
		pick(2);
		// Picking the third day (后天) reloads the list asynchronously, so the test waits for the
		// single cinema showing then.
		AppTestSupport.waitUntil(() -> prices.getAdapter().getCount() == 1);
		assertEquals("后天", ((TextView) l.findViewById(R.id.day_tv2)).getText().toString());
		assertEquals(List.of("星光影城(国贸店)"), pins(l));
		assertEquals(List.of("朝阳区", "星光影城(国贸店)"), rows(areas).subList(0, 2));
		assertFalse(rows(areas).contains("海淀区"));
		assertTrue(l.getSharedPreferences("cinemaList北京", 0).getString("cinemaList22", "").contains("21:30"));
		// a pin opens that day's schedule
		ItemizedOverlay<?> pin = cinemaPins(l);
		pin.onTap(pin.getItem(0).getPoint(), l.findViewById(R.id.mapview));
		((MapView) l.findViewById(R.id.mapview)).getChildAt(0).performClick();
		// The pin's schedule opens for the chosen day: menu position 2, two days ahead.
		assertEquals(2, shadowOf(l).getNextStartedActivityForResult().intent.getIntExtra("addDay", 0));
	}

	/** What the search dialog asks searchable.xml's suggestion provider for the typed text. */
	static Cursor suggestions(Activity a, String typed) throws Exception {
		XmlResourceParser x = a.getResources().getXml(R.xml.searchable);
		// Skips tags until the searchable element, where the suggestion authority is declared. The
		// empty body is enough because next() does the advancing.
		while (x.next() != XmlResourceParser.START_TAG || !"searchable".equals(x.getName())) {
		}
		String authority = x.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority");
		return a.getContentResolver().query(Uri.parse("content://" + authority + "/"
				+ android.app.SearchManager.SUGGEST_URI_PATH_QUERY + "/" + Uri.encode(typed)), null, null, null, null);
	}

	@Test
	public void job43_findCinemaByNameThroughSearchSuggestions() throws Exception {
		CinemaListNewActivity l = openCinemaList("长安夜雨");
		l.findViewById(R.id.right_ib).performClick();
		Cursor c = suggestions(l, "海淀");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("海淀影剧院", c.getString(c.getColumnIndexOrThrow(android.app.SearchManager.SUGGEST_COLUMN_TEXT_1)));
		// 选中建议: 对话框以 ACTION_VIEW 把建议的数据交回本页
		String data = c.getString(c.getColumnIndexOrThrow(android.app.SearchManager.SUGGEST_COLUMN_INTENT_DATA));
		// Delivers the chosen suggestion's data as ACTION_VIEW, as the search dialog does when a
		// suggestion is picked.
		l.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
		CinemaDetailActivity d = Robolectric.buildActivity(CinemaDetailActivity.class,
				shadowOf(l).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("海淀影剧院", ((TextView) d.findViewById(R.id.cinemaName_tv)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.address_tv)).getText().toString().contains("海淀大街28号"));
	}

	@Test
	public void nearCinemasAreKeptThreeHours() {
		openCinemas();
		server.stop();
		// With the server down, the second opening still lists both cinemas, which can only come
		// from the cache.
		assertEquals(2, ((ListView) openCinemas().findViewById(R.id.listview)).getAdapter().getCount());
		// 超过3小时: 重新请求, 服务器不通时告知
		RuntimeEnvironment.getApplication().getSharedPreferences("cinemainfo", 0).edit()
				.putLong("cinemaDetailSaveTime北京", System.currentTimeMillis() - 3 * 3600 * 1000 - 1).commit();
		CinemaActivity a = Robolectric.buildActivity(CinemaActivity.class).setup().get();
		AppTestSupport.waitUntil(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ((ListView) a.findViewById(R.id.listview)).getAdapter());
	}

	@Test
	public void relocatingAgainWhileLocatingAsksToWait() {
		CinemaActivity a = openCinemas();
		View update = a.findViewById(R.id.update_iv);
		update.performClick();
		// The second tap arrives while the first locate is still running. The button stays
		// disabled until that locate ends.
		update.performClick();
		assertEquals("正在定位，请稍后！", ShadowToast.getTextOfLatestToast());
		assertFalse(update.isEnabled());
		AppTestSupport.waitUntil(update::isEnabled);
	}

	@Test
	public void relocatingAndClosingEndTheScreensLocationUpdates() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Counts the listeners present before the screen opens, including the location task the
		// app started at launch.
		int appOnly = shadowOf(lm).getLocationUpdateListeners().size();
		ActivityController<CinemaActivity> c = Robolectric.buildActivity(CinemaActivity.class).setup();
		c.get().findViewById(R.id.update_iv).performClick();
		AppTestSupport.settle();
		int one = shadowOf(lm).getLocationUpdateListeners().size();
		assertTrue(one > appOnly);
		c.get().findViewById(R.id.update_iv).performClick();
		AppTestSupport.settle();
		// A second relocation replaces the screen's listener instead of adding another, and
		// destroying the screen leaves only the app's own.
		assertEquals(one, shadowOf(lm).getLocationUpdateListeners().size());
		c.pause().stop().destroy();
		assertEquals(appOnly, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void favouritesGroupOnlyForFavouritesNearby() throws Exception {
		new CinemaCollectDao(RuntimeEnvironment.getApplication()).saveCinema(
				new JSONObject().put("cinemaId", 103).put("cinemaName", "海淀影剧院"), 0);
		// The favourite cinema is beyond 5 km of the fix, so no favourites group is offered.
		assertEquals(List.of("附近的影院", "朝阳区"), rows((ListView) openCinemas().findViewById(R.id.area_lv)));
	}

	@Test
	public void dayWithoutShowsTellsToTryAnother() {
		CinemaListNewActivity l = openCinemaList("最后一班地铁");
		assertEquals(1, ((ListView) l.findViewById(R.id.price_listview)).getAdapter().getCount());
		l.findViewById(R.id.day_tv).performClick();
		pick(2);
		ViewFlipper flipper = l.findViewById(R.id.view_flipper);
		// On a day with no shows the flipper turns to child 2, which carries the message, and the
		// map shows no pins.
		AppTestSupport.waitUntil(() -> flipper.getDisplayedChild() == 2);
		assertEquals("后天暂无此电影的排期信息，过一会在试试！", ((TextView) l.findViewById(R.id.des_tv)).getText().toString());
		assertTrue(pins(l).isEmpty());
	}
}
