/*
 * Robolectric tests of the home screen: the located and chosen city, the city drawer and city
 * pickers, the now-showing, coming-soon and all-movies grids, the grid/calendar switch,
 * pull-to-refresh, the movie list cache, and opening a movie. setUp starts the stub server, caches
 * a city list, and gives the GPS provider a last-known fix in Beijing, so the located city is the
 * cached list's nearest entry. Tests drive activities by clicks and synthetic touch events and
 * check labels, toasts, started intents and the stored preferences "commoninfo", "city",
 * "movieinfo" and "location". The looper is paused, so work that finishes later is awaited with
 * waitUntil or an explicit idle.
 */
package com.evlafen.movie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.GlobalApplication;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.city.CommonCityActivity;
import com.evlafen.movie.activity.city.HotCityActivity;
import com.evlafen.movie.activity.common.HomeActivity;
import com.evlafen.movie.activity.movie.MovieDetailActivity;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.vo.MovieVO;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-11: the home screen, choosing the city, browsing the movies. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeCityJobsTest {

	/**
	 * The seeded now-showing movies in the order the home grid shows them, sorted by show count;
	 * several tests compare the grid with this list.
	 */
	static final List<String> HIT = Arrays.asList("星际归途", "熊猫小队", "长安夜雨", "最后一班地铁", "山海之间");

	/**
	 * The application context, used for preferences, managers and the location service.
	 */
	private Context app;
	/**
	 * Kept so a test can replace the Beijing fix set in setUp before building the home screen.
	 */
	private LocationManager locationManager;

	/**
	 * Runs after every test, so leftover state from one test does not reach the next.
	 */
	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		// The stub server must run before the city list is cached, and the fix is in place before
		// any test builds an activity that locates.
		AppTestSupport.server();
		AppTestSupport.cacheCityList();
		app = RuntimeEnvironment.getApplication();
		// The fix's time is the current time; it is given to the GPS provider as its last-known
		// location.
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// a GPS fix in Beijing; the geocoder has no answer, so the located city is the cached list's nearest
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.40);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void job01_homeOnStart() {
		Activity home = home();
		assertEquals("北京", text(home, R.id.current_city_tv));
		assertNotNull(MovieManager.getInstance().getMovieList(app, "北京"));
		// the calendar's bottom bar shows the first movie; the location task ends without a prompt
		assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_bar).getVisibility());
		// isRemind on the application is awaited as the end of the location task; the located city
		// matches the chosen one, so any latest dialog must not be showing.
		AppTestSupport.waitUntil(() -> ((GlobalApplication) app).isRemind);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog == null || !dialog.isShowing());
		assertEquals("北京", CommonManager.getInstance().getLocationCity(app));
	}

	@Test
	public void job02_pickCityInHomeDrawer() {
		Activity home = home();
		home.findViewById(R.id.current_city_tv).performClick();
		assertEquals("城市", text(home, R.id.title_tv));
		ExpandableListView cities = cityList(home);
		// Group 1 of the drawer's expandable list is the hot-city group, whose title is under the
		// map key "g".
		assertEquals("热门城市", ((Map<?, ?>) cities.getExpandableListAdapter().getGroup(1)).get("g"));
		// Child 1 of the hot-city group is the second hot city; picking it sets the label, closes
		// the drawer and stores the name under "cityName".
		clickChild(cities, 1, 1);
		assertEquals("上海", text(home, R.id.current_city_tv));
		assertEquals(View.GONE, home.findViewById(R.id.city_layout).getVisibility());
		assertEquals("上海", prefs("commoninfo").getString("cityName", ""));
		// Choosing a city keeps the cached city list in the "city" preferences, which still names
		// a city that was not chosen.
		assertTrue(prefs("city").getString("city", "").contains("成都"));
		AppTestSupport.waitUntil(() -> MovieManager.getInstance().getMovieList(app, "上海") != null);
	}

	@Test
	public void job03_switchToLocatedCity() {
		// the phone is in Shanghai with 北京 chosen: the cached list's nearest city is located
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// A fix in Shanghai while the stored city stays Beijing makes the located and chosen
		// cities differ, which brings up the switch prompt.
		fix.setLatitude(31.20);
		fix.setLongitude(121.50);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Activity home = home();
		String prompt = "当前城市跟定位城市不一致，是否要切换到当前定位的城市？";
		AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& prompt.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button switches to the located city, which fetches its movie list and
		// stores the name.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> MovieManager.getInstance().getMovieList(app, "上海") != null);
		assertEquals("上海", text(home, R.id.current_city_tv));
		assertEquals("上海", prefs("commoninfo").getString("cityName", ""));
	}

	@Test
	public void job04_hotCities() {
		// the located city is picked
		Activity located = hotCity();
		// The located-city view's text is read only after its tag becomes "2".
		AppTestSupport.waitUntil(() -> "2".equals(located.findViewById(R.id.gpsLocationCity_tv).getTag()));
		assertEquals("北京", text(located, R.id.gpsLocationCity_tv));
		located.findViewById(R.id.gpsLocationCity_tv).performClick();
		assertEquals("北京", prefs("commoninfo").getString("cityName", ""));
		// Picking the located city stores it and finishes the picker.
		assertTrue(located.isFinishing());
		// a hot city after refreshing the list and searching by spell code
		Activity hot = hotCity();
		ListView list = (ListView) hot.findViewById(R.id.hotCityList);
		// The old adapter is kept so the wait below can see when the refresh button puts in a new
		// one.
		ListAdapter before = list.getAdapter();
		hot.findViewById(R.id.right_ib).performClick();
		AppTestSupport.waitUntil(() -> list.getAdapter() != before);
		assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "更多城市..."), cityNames(list.getAdapter()));
		((TextView) hot.findViewById(R.id.search_et)).setText("sh");
		// The search text filters by spell code: "sh" keeps Shanghai and Shenzhen, in the list's
		// order.
		assertEquals(Arrays.asList("上海", "深圳"), cityNames(list.getAdapter()));
		// Position 1 of the filtered list is Shenzhen; picking it stores the name, finishes the
		// picker and starts the home activity with it.
		list.performItemClick(null, 1, 1);
		assertEquals("深圳", prefs("commoninfo").getString("cityName", ""));
		assertTrue(hot.isFinishing());
		Activity home = startNext(hot);
		assertTrue(home instanceof HomeActivity);
		assertEquals("深圳", text(home, R.id.current_city_tv));
	}

	@Test
	public void job05_allCitiesAtoZ() {
		Activity hot = hotCity();
		ListView list = (ListView) hot.findViewById(R.id.hotCityList);
		// Position 4 is the "more cities" entry; it starts the full city list and leaves this
		// picker open.
		list.performItemClick(null, 4, 4);
		assertTrue(!hot.isFinishing());
		Activity common = startNext(hot);
		assertTrue(common instanceof CommonCityActivity);
		ListView all = (ListView) common.findViewById(R.id.hotCityList);
		assertEquals(6, all.getAdapter().getCount());
		// the letter bar flashes the letter touched
		ViewGroup letters = (ViewGroup) common.findViewById(R.id.abc);
		// Letter-bar children are in alphabetical order from A at index 0, so child 6 is G; one
		// pixel below its top lands inside that child, and the letter shows in the msg view.
		tap(letters, letters.getChildAt(6).getTop() + 1);
		assertEquals("G", text(common, R.id.msg));
		assertEquals(View.VISIBLE, common.findViewById(R.id.msg).getVisibility());
		// S jumps to its first city, 上海, not past it to 深圳
		tap(letters, letters.getChildAt(18).getTop() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海", cityNames(all.getAdapter()).get(all.getSelectedItemPosition()));
		((TextView) common.findViewById(R.id.search_et)).setText("cheng");
		// Searching "cheng" leaves one entry, Chengdu, so position 0 picks it.
		assertEquals(Arrays.asList("成都"), cityNames(all.getAdapter()));
		all.performItemClick(null, 0, 0);
		assertEquals("成都", prefs("commoninfo").getString("cityName", ""));
		assertTrue(startNext(common) instanceof HomeActivity);
	}

	@Test
	public void job06_nowShowing() {
		Activity home = home();
		// sorted by show count
		assertEquals(HIT, gridNames(home));
		List<String> first = new ArrayList<String>();
		AppTestSupport.collectTexts(grid(home).getChildAt(0), first);
		assertEquals(Arrays.asList("星际归途", "8.6", "2家影院上映8场", "最低价", "￥35"), first);
	}

	@Test
	public void job07_comingSoon() {
		Activity home = home();
		// Sub-menu child 3 switches the grid to coming-soon movies, sorted by date, and shows the
		// release-date view.
		subMenu(home, 3);
		// sorted by date
		assertEquals(Arrays.asList("时间的裂缝", "老街旧事"), gridNames(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.pubDate_tv).getVisibility());
	}

	@Test
	public void job08_allMovies() {
		Activity home = home();
		// Sub-menu child 1 shows all movies: the five now-showing ones first, then the two
		// coming-soon ones, seven in all.
		subMenu(home, 1);
		List<String> all = new ArrayList<String>(HIT);
		all.addAll(Arrays.asList("时间的裂缝", "老街旧事"));
		assertEquals(all.size(), gridNames(home).size());
		assertEquals(HIT, gridNames(home).subList(0, 5));
	}

	@Test
	public void job09_gridAndCalendar() {
		Activity home = home();
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.movie_vf);
		assertEquals(0, flipper.getDisplayedChild());
		// The change button flips to child 1, the calendar, and stores 1 as "style", so a newly
		// built home screen starts on the calendar.
		home.findViewById(R.id.change_ib).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, prefs("commoninfo").getInt("style", 0));
		// the next start keeps the calendar
		assertEquals(1, ((ViewFlipper) home().findViewById(R.id.movie_vf)).getDisplayedChild());
	}

	@Test
	public void job10_pullToRefreshAndReload() {
		Activity home = home();
		// Pulls the grid down to start a refresh; the done toast uses a custom view, so its text
		// is read from the R.id.text view.
		pull(home.findViewById(R.id.movie_grid_rgv), 1);
		AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("数据更新完毕", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		assertEquals(HIT, gridNames(home));
		// an empty list shows the placeholder; tapping it loads again
		MovieManager.getInstance().saveMovieList(app, "北京", "{\"hitMovies\":[]}");
		Activity empty = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.none_data_layout).getVisibility());
		// Tapping the placeholder fetches again from the server, which returns the five seeded
		// movies and hides the placeholder.
		empty.findViewById(R.id.none_data_layout).performClick();
		AppTestSupport.waitUntil(() -> gridNames(empty).size() == 5);
		assertEquals(View.GONE, empty.findViewById(R.id.none_data_layout).getVisibility());
	}

	@Test
	public void job11_openMovie() {
		Activity home = home();
		// Grid position 1 is the second movie; its intent carries the movie id and a "movieStatus"
		// string that the detail activity is built from.
		grid(home).performItemClick(null, 1, 1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getLongExtra("movieId", 0));
		assertEquals("1", intent.getStringExtra("movieStatus"));
		Activity detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
		AppTestSupport.waitUntil(() -> "熊猫小队".equals(text(detail, R.id.title_tv)));
		// the calendar's bottom bar opens the selected movie
		home.findViewById(R.id.bottom_bar).performClick();
		assertEquals(6, shadowOf(home).getNextStartedActivity().getLongExtra("movieId", 0));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void movieListCacheLastsAnHour() {
		// A cached list holding one movie is served to a new home screen instead of the server's.
		String cached = "{\"hitMovies\":[{\"movieId\":9,\"movieName\":\"缓存电影\"}],\"laterMovies\":[]}";
		MovieManager.getInstance().saveMovieList(app, "北京", cached);
		assertEquals(Arrays.asList("缓存电影"), gridNames(Robolectric.buildActivity(HomeActivity.class).setup().get()));
		// Moves the stored save time back 61 minutes, past the one-hour limit, so the cache reads
		// as null and the next home screen fetches the server's list.
		prefs("movieinfo").edit().putLong("movieList1SaveTime北京", System.currentTimeMillis() - 61 * 60 * 1000).commit();
		assertNull(MovieManager.getInstance().getMovieList(app, "北京"));
		assertEquals(HIT, gridNames(home()));
	}

	@Test
	public void unsupportedCityShowsServerMessage() {
		// The stored city is one the server does not serve: it answers with a message shown as a
		// toast, the placeholder shows, and nothing is cached.
		prefs("commoninfo").edit().putString("cityName", "拉萨").commit();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppTestSupport.waitUntil(() -> ShadowToast.showedToast("暂不支持该城市"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.none_data_layout).getVisibility());
		assertNull(MovieManager.getInstance().getMovieList(app, "拉萨"));
	}

	@Test
	public void drawerRefusesUnlocatedCityAndMissingLetter() {
		// With no last-known fix and GPS off, locating ends without a city.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity home = home();
		home.findViewById(R.id.current_city_tv).performClick();
		ExpandableListView cities = cityList(home);
		AppTestSupport.waitUntil(() -> !((GlobalApplication) app).isLocating);
		// Group 0 child 0 is the located-city entry; with no located city, picking it shows a
		// toast and changes nothing.
		clickChild(cities, 0, 0);
		assertEquals("没有定位到当前城市", ShadowToast.getTextOfLatestToast());
		ListView letters = (ListView) home.findViewById(R.id.spellIndex_lv);
		// Position 2 of the letter index is A; with no city under A, a toast is shown.
		letters.performItemClick(null, 2, 2);
		assertEquals("没有字母A开头的城市！", ShadowToast.getTextOfLatestToast());
		assertEquals("北京", text(home, R.id.current_city_tv));
		// The stored city name stays empty because nothing was picked.
		assertEquals("", prefs("commoninfo").getString("cityName", ""));
	}

	@Test
	public void withNoCityListCachedTheFixNamesNoCity() {
		// With the cached city list cleared, the Beijing fix has no city to match, so the located
		// city is empty.
		prefs("city").edit().clear().commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", CommonManager.getInstance().getLocationCity(app));
		// The fix itself is still stored under "location", with its latitude.
		assertTrue(prefs("location").getString("location", "").contains("\"latitude\":39.91"));
	}

	// ---------------------------------------------------------------- helpers

	private Activity home() {
		// Waits until the grid has at least one movie, so the list has loaded before the test
		// reads it.
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppTestSupport.waitUntil(() -> gridNames(home).size() > 0);
		return home;
	}

	private Activity hotCity() {
		// The "whichHome" extra set to "home" makes picking a city finish the picker and start the
		// home activity.
		Intent intent = new Intent(app, HotCityActivity.class).putExtra("whichHome", "home");
		Activity hot = Robolectric.buildActivity(HotCityActivity.class, intent).setup().get();
		ListView list = (ListView) hot.findViewById(R.id.hotCityList);
		// Waits only until the list has an adapter, not for a refresh.
		AppTestSupport.waitUntil(() -> list.getAdapter() != null);
		return hot;
	}

	/**
	 * Builds the activity named by the last started intent, with that intent, so a test can follow
	 * navigation into the next screen.
	 */
	static Activity startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			// An intent naming an unknown class fails the test as an assertion error.
			throw new AssertionError(e);
		}
	}

	/**
	 * Private-mode preferences of the application, read and written to check or set stored state.
	 */
	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Reads the label of any TextView by id; the WantSeeJobsTest helper of the same name is used
	 * for the follow tests.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static GridView grid(Activity home) {
		// The pull-to-refresh view wraps a plain GridView, which holds the adapter and takes item
		// clicks.
		return ((PullToRefreshGridView) home.findViewById(R.id.movie_grid_rgv)).getRefreshableView();
	}

	private static List<String> gridNames(Activity home) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = grid(home).getAdapter();
		// A null adapter yields an empty list, so waits can poll this until movies appear.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((MovieVO) adapter.getItem(i)).getMovieName());
		}
		return names;
	}

	/**
	 * Each item of the city adapters is a JSONObject whose "cityName" is read.
	 */
	private static List<String> cityNames(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((JSONObject) adapter.getItem(i)).optString("cityName"));
		}
		return names;
	}

	private static void subMenu(Activity home, int item) {
		ViewGroup sub = (ViewGroup) home.findViewById(R.id.sub_layout);
		// Clicks the label inside the sub-menu child; the child index picks the movie category.
		sub.getChildAt(item).findViewById(R.id.sub_menu_item_tv).performClick();
	}

	private static ExpandableListView cityList(Activity home) {
		ExpandableListView cities = (ExpandableListView) home.findViewById(R.id.all_city_lv);
		// Waits for more than two groups, so the located, hot and letter groups exist before a
		// child is clicked.
		AppTestSupport.waitUntil(() -> cities.getExpandableListAdapter() != null
				&& cities.getExpandableListAdapter().getGroupCount() > 2);
		return cities;
	}

	private static void clickChild(ExpandableListView list, int group, int child) {
		// Turns the group and child into a flat position that counts every visible group and child
		// before it.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, 0);
	}

	private static void tap(View view, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the view's horizontal center and the given y, then an
		// idle so the posted work runs.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a pull-to-refresh view down (dir 1) or up (dir -1) far enough to release a refresh. */
	static void pull(View view, int dir) {
		// Starts at the view's center and moves 60 px per step for 10 steps, 600 px in all, then
		// lifts at that point; dir 1 drags down, -1 drags up.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dir * i * 60, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dir * 600, 0));
	}
}
