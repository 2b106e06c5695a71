/*
 * Exercises the movie detail page, its full-screen poster and stills pager, the share and save
 * menu, and the search screens against the test server. Most tests start from detail(), which
 * opens Home, taps the now-showing grid, and waits for the detail page and its want-see users to
 * load. The poster menu and the stills pager's forward button open one item dialog, and
 * clickDialogItem picks its entries by position. Login and account binding are completed on their
 * own screens, and each result is handed back with receiveResult. The server's port is kept so
 * that job23 can fetch the same image the app shows.
 */
package com.evlafen.movie.jobs;

import static com.evlafen.movie.jobs.HomeCityJobsTest.pull;
import static com.evlafen.movie.jobs.HomeCityJobsTest.startNext;
import static com.evlafen.movie.jobs.HomeCityJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.common.HomeActivity;
import com.evlafen.movie.activity.common.SearchActivity;
import com.evlafen.movie.activity.movie.CommonMovieListActivity;
import com.evlafen.movie.activity.movie.MovieImagePagerActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.activity.user.OAuthWebViewActivity;
import com.evlafen.movie.activity.user.UserHomePageActivity;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-26: the movie detail, its pictures and shares, and searching movies. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MovieJobsTest {

	private Context app;
	/**
	 * The test server's port, used to read an image straight from it.
	 */
	private int port;

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Before
	public void setUp() {
		// A fresh server is started for each test, and its port is read from it.
		port = AppTestSupport.server().getPort();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void job12_movieDetail() {
		Activity detail = detail(0);
		assertEquals("星际归途", text(detail, R.id.title_tv));
		assertEquals("8.6", text(detail, R.id.score_tv));
		assertEquals("91", text(detail, R.id.tomato_score_tv));
		assertEquals("林远", text(detail, R.id.director_tv));
		assertEquals("陈默 / 苏晴 / 高山", text(detail, R.id.actor_tv));
		assertEquals("科幻 / 冒险", text(detail, R.id.type_tv));
		assertTrue(text(detail, R.id.juqing_tv).startsWith("剧情：一艘迷航的货运飞船"));
		assertEquals("剧照(3)", text(detail, R.id.juzhao_tag_tv));
		assertEquals("想看的人(2)", text(detail, R.id.to_see_tag_tv));
		assertEquals("2", text(detail, R.id.want_see_count_tv));
		assertEquals(2, ((GridView) detail.findViewById(R.id.users_gridview)).getAdapter().getCount());
		// Opening the page also leaves the detail of movie 1 in MovieManager's cache.
		assertNotNull(MovieManager.getInstance().getMovieDetail(app, 1));
	}

	@Test
	public void job13_swipeToNextAndPrevious() {
		Activity detail = detail(0);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) detail.findViewById(R.id.scroll_view);
		ScrollView inner = scroll.getRefreshableView();
		// the first movie has none before it
		pull(scroll, 1);
		AppTestSupport.waitUntil(() -> true);
		assertEquals("星际归途", text(detail, R.id.title_tv));
		// The pull up only counts once the scroll view is at its bottom, so the view is scrolled
		// down by its whole content height first.
		inner.scrollTo(0, inner.getChildAt(0).getHeight());
		pull(scroll, -1);
		AppTestSupport.waitUntil(() -> "熊猫小队".equals(text(detail, R.id.title_tv)));
		// The want-see tag follows the new movie too, not just the title.
		AppTestSupport.waitUntil(() -> "想看的人(1)".equals(text(detail, R.id.to_see_tag_tv)));
		inner.scrollTo(0, 0);
		pull(scroll, 1);
		AppTestSupport.waitUntil(() -> "星际归途".equals(text(detail, R.id.title_tv)));
	}

	@Test
	public void job14_expandSynopsis() {
		Activity detail = detail(2);
		assertEquals("长安夜雨", text(detail, R.id.title_tv));
		String summary = MovieManager.getInstance().getMovieDetail(app, 2).optString("summary");
		assertTrue(summary.length() > 70);
		// The synopsis is cut to 70 characters and "..." is added: a 100-character summary shows
		// its first 70.
		assertEquals("剧情：" + summary.substring(0, 70) + "...", text(detail, R.id.juqing_tv));
		detail.findViewById(R.id.juqing_expand_tv).performClick();
		assertEquals("剧情：" + summary, text(detail, R.id.juqing_tv));
		detail.findViewById(R.id.juqing_layout).performClick();
		assertEquals("剧情：" + summary.substring(0, 70) + "...", text(detail, R.id.juqing_tv));
	}

	@Test
	public void job15_wantSee() {
		AppTestSupport.login("xiaoyu@example.com");
		Activity detail = detail(0);
		detail.findViewById(R.id.want_see_count_tv).performClick();
		// The count rises only after the server answers.
		AppTestSupport.waitUntil(() -> "3".equals(text(detail, R.id.want_see_count_tv)));
		assertEquals(R.drawable.movie_detail_want_see_red_heart_bg, heart(detail));
		// the server keeps it: the page opened again shows three
		Activity again = detail(0);
		// A page opened afresh reads the raised count back from the server.
		assertEquals("想看的人(3)", text(again, R.id.to_see_tag_tv));
		again.findViewById(R.id.want_see_count_tv).performClick();
		AppTestSupport.waitUntil(() -> "2".equals(text(again, R.id.want_see_count_tv)));
		assertEquals(R.drawable.movie_detail_want_see_grey_heart_bg, heart(again));
	}

	@Test
	public void job16_wantSeeRefreshedAfterLogin() {
		Activity detail = detail(0);
		assertEquals(R.drawable.movie_detail_want_see_grey_heart_bg, heart(detail));
		detail.findViewById(R.id.want_see_count_tv).performClick();
		// Without a login the click starts login, with request code 100.
		ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(100, login.requestCode);
		loginThrough(detail, login, "star@example.com");
		// The heart is refreshed from the result alone, without a second click.
		AppTestSupport.waitUntil(() -> heart(detail) == R.drawable.movie_detail_want_see_red_heart_bg);
	}

	@Test
	public void job17_openWantSeeUser() {
		Activity detail = detail(0);
		GridView users = (GridView) detail.findViewById(R.id.users_gridview);
		// The cell view handles its own click, so the adapter's view is clicked rather than the
		// grid item.
		users.getAdapter().getView(0, null, users).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserHomePageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getLongExtra("userId", 0));
		Activity user = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
		AppTestSupport.waitUntil(() -> texts(user).contains("影迷阿杰"));
	}

	@Test
	public void job18_posterFullScreen() {
		Activity detail = detail(0);
		menu(detail, 0);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// Flag "1" opens the pager on the poster alone, which is why the count reads 1/1 and the
		// bottom bar is hidden.
		assertEquals("1", intent.getStringExtra("flag"));
		Activity pager = Robolectric.buildActivity(MovieImagePagerActivity.class, intent).setup().get();
		assertEquals("1/1", text(pager, R.id.count_tv));
		assertEquals(View.GONE, pager.findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void job19_stillsFullScreen() {
		Activity pager = stills(detail(0), 1);
		// Opening the stills at position 1 shows the second of three.
		assertEquals("2/3", text(pager, R.id.count_tv));
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("3/3", text(pager, R.id.count_tv));
		assertEquals(View.VISIBLE, pager.findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void job20_shareToSinaBindingFirst() {
		AppTestSupport.login("xiaoyu@example.com");
		Activity detail = detail(0);
		menu(detail, 1);
		ShadowActivity.IntentForResult oauth = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(OAuthWebViewActivity.class.getName(), oauth.intent.getComponent().getClassName());
		assertEquals("sina", oauth.intent.getStringExtra("type"));
		Activity bind = Robolectric.buildActivity(OAuthWebViewActivity.class, oauth.intent).setup().get();
		((TextView) bind.findViewById(R.id.phonemail_et)).setText("1900000003");
		bind.findViewById(R.id.login_btn).performClick();
		AppTestSupport.waitUntil(bind::isFinishing);
		assertEquals("1900000003", UserManager.getUserInfo(app).optString("weiboUid"));
		// The share is sent only once the binding result reaches the detail page.
		shadowOf(detail).receiveResult(oauth.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		AppTestSupport.waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void job21_shareStillToTencent() {
		AppTestSupport.login("star@example.com");
		Activity pager = stills(detail(0), 0);
		pager.findViewById(R.id.forward_ib).performClick();
		clickDialogItem(1);
		AppTestSupport.waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void job22_shareToWeChat() {
		Activity detail = detail(0);
		// WeChat is not installed: the app offers its download
		menu(detail, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有安装微信，是否现在下载？", shadowOf(dialog).getMessage().toString());
		// Agreeing opens the download page through a view intent, which runs after the looper is
		// idled.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://weixin.qq.com/", shadowOf(detail).getNextStartedActivity().getDataString());
		// a package under WeChat's name that is not WeChat: the stills pager hands the picture to
		// WXEntryActivity, and the WeChat SDK's answer is what the user sees
		PackageInfo fake = new PackageInfo();
		fake.packageName = "com.tencent.mm";
		fake.signatures = new Signature[] {new Signature("0123")};
		fake.applicationInfo = new ApplicationInfo();
		fake.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(fake);
		Activity pager = stills(detail, 0);
		// The picture must have loaded before it can be shared, so the bitmap is polled for.
		AppTestSupport.waitUntil(() -> ((ImageView) pager.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		pager.findViewById(R.id.forward_ib).performClick();
		clickDialogItem(2);
		ShadowActivity.IntentForResult share = shadowOf(pager).getNextStartedActivityForResult();
		assertEquals("image", share.intent.getStringExtra("type"));
		Activity wx = Robolectric.buildActivity(WXEntryActivity.class, share.intent).setup().get();
		assertEquals("微信未安装或版本过低，分享失败", ShadowToast.getTextOfLatestToast());
		// The WeChat SDK refuses the share, and WXEntryActivity shows that and cancels.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wx).getResultCode());
	}

	@Test
	public void job23_saveToAlbum() throws Exception {
		Activity detail = detail(0);
		// the device's media store keeps the picture
		ByteArrayOutputStream album = new ByteArrayOutputStream(), still = new ByteArrayOutputStream();
		// Two media-store entries take the saved bytes: the poster is written to entry 1 and the
		// still to entry 2.
		shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), album);
		shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/2"), still);
		menu(detail, 4);
		AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
		// A first byte in the album stream shows the poster was written.
		assertEquals((byte) 0xFF, album.toByteArray()[0]);
		// the stills opened on the 2nd and swiped to the 1st save the 1st
		Activity pager = stills(detail, 1);
		ViewPager pages = pager.findViewById(R.id.pager);
		// Both the first and the last page must have loaded, so that the page swiped to has its
		// bitmap.
		AppTestSupport.waitUntil(() -> ((ImageView) pages.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		// Swiping from the still opened at position 1 back to the first makes the save take the
		// page shown, not the one opened.
		pages.setCurrentItem(0);
		pager.findViewById(R.id.forward_ib).performClick();
		clickDialogItem(4);
		AppTestSupport.waitUntil(() -> still.size() > 0);
		String first = new JSONArray(pager.getIntent().getStringExtra("com.nostra13.example.universalimageloader.IMAGES"))
				.getJSONObject(0).getString("imageUrl");
		int shown = ImageIO.read(new URL("http://127.0.0.1:" + port + "/static/" + first)).getRGB(0, 0);
		// Different pixels are compared, (0,0) on the server image and (5,5) on the saved one.
		int saved = BitmapFactory.decodeByteArray(still.toByteArray(), 0, still.size()).getPixel(5, 5);
		// Shifts 0, 8 and 16 compare the three 8-bit channels, each within 8, since re-encoding
		// alters values a little: 0x336699 against 0x356498 passes.
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals(shown >> shift & 0xFF, saved >> shift & 0xFF, 8);
		}
	}

	@Test
	public void job24_setAsHomeBackground() {
		AppTestSupport.login("ajie@example.com");
		Activity pager = stills(detail(0), 2);
		pager.findViewById(R.id.forward_ib).performClick();
		clickDialogItem(3);
		AppTestSupport.waitUntil(() -> "设置主页成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The chosen still's path becomes the account's imageUrl.
		assertEquals("still/m1_3.jpg", UserManager.getUserInfo(app).optString("imageUrl"));
	}

	@Test
	public void job25_searchMoviesByKeyword() {
		// Opening a detail first leaves the city's movie list cached, which search results need in
		// order to open.
		detail(0);
		// the next page comes below the first at the list's end
		Activity old = search("旧");
		AppTestSupport.waitUntil(() -> results(old) != null && results(old).getCount() == 10);
		// Selecting past the last of the 10 rows reaches the list's end, which loads the next
		// page, here one more row.
		listView(old).setSelection(10);
		AppTestSupport.waitUntil(() -> results(old).getCount() == 11);
		assertEquals("老街旧事", ((JSONObject) results(old).getItem(0)).optString("movieName"));
		assertEquals("旧片十", ((JSONObject) results(old).getItem(10)).optString("movieName"));
		Activity list = search("林远");
		AppTestSupport.waitUntil(() -> results(list) != null && results(list).getCount() == 2);
		assertEquals("星际归途", ((JSONObject) results(list).getItem(0)).optString("movieName"));
		assertEquals("时间的裂缝", ((JSONObject) results(list).getItem(1)).optString("movieName"));
		// refreshing starts the results again instead of adding them twice
		list.findViewById(R.id.right_ib).performClick();
		// The refresh shows a progress dialog, whose dismissal marks the reload as done.
		AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, results(list).getCount());
		// the row under the list's header opens the movie
		listView(list).performItemClick(null, 2, 0);
		Activity detail = startNext(list);
		AppTestSupport.waitUntil(() -> "时间的裂缝".equals(text(detail, R.id.title_tv)));
		detail.findViewById(R.id.purchase_btn).performClick();
		// A coming-soon movie refuses tickets.
		assertEquals("即将上映的电影未提供购票哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job26_searchScreen() {
		detail(0);
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView rows = (ListView) search.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> rows.getAdapter() != null);
		assertEquals("推荐电影", text(search, R.id.tips_tv));
		assertEquals("山海之间", rowTitle(rows, 0));
		rows.performItemClick(null, 0, 0);
		// The first recommended movie opens movie 6.
		assertEquals(6, shadowOf(search).getNextStartedActivity().getLongExtra("movieId", 0));
		// a hot tag searches its name in the movie result list
		ViewGroup tags = (ViewGroup) search.findViewById(R.id.hot_tag_layout);
		assertEquals(5, tags.getChildCount());
		tags.getChildAt(1).performClick();
		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals(CommonMovieListActivity.class.getName(), found.getComponent().getClassName());
		assertEquals("星际归途", found.getStringExtra("keyword"));
		// cinemas recommended in the chosen city, then users by keyword
		((TextView) search.findViewById(R.id.keyword_et)).setText("");
		search.findViewById(R.id.cinema_tv).performClick();
		AppTestSupport.waitUntil(() -> "推荐影院".equals(text(search, R.id.tips_tv)));
		assertEquals(3, rows.getAdapter().getCount());
		// Row 2 is the third cinema, id 103.
		rows.performItemClick(null, 2, 2);
		assertEquals(103, shadowOf(search).getNextStartedActivity().getLongExtra("cinemaId", 0));
		((TextView) search.findViewById(R.id.keyword_et)).setText("小雨");
		search.findViewById(R.id.user_tv).performClick();
		AppTestSupport.waitUntil(() -> "“小雨”的用户搜索结果".equals(text(search, R.id.tips_tv)));
		rows.performItemClick(null, 0, 0);
		// The user found by the keyword opens user 3.
		assertEquals(3, shadowOf(search).getNextStartedActivity().getLongExtra("userId", 0));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void searchWithoutMatchesOrCachedListSaysSo() {
		// No detail is opened first, so no movie list is cached for the city.
		Activity none = search("不存在的片名");
		AppTestSupport.waitUntil(() -> "没有搜索到符合条件的电影！".equals(ShadowToast.getTextOfLatestToast()));
		// With no matches no adapter is ever set.
		assertNull(results(none));
		// a result opens only while the city's movie list is cached
		Activity list = search("林远");
		AppTestSupport.waitUntil(() -> results(list) != null && results(list).getCount() == 2);
		// Position 1 is the first result under the header; with no cached list it is refused and
		// nothing opens.
		listView(list).performItemClick(null, 1, 0);
		assertEquals("此电影已下架", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		Activity empty = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AppTestSupport.waitUntil(() -> ((ListView) empty.findViewById(R.id.listview)).getAdapter() != null);
		empty.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void movieDetailCacheLastsTheDay() {
		// A cached detail with only a name and no images is shown instead of fetching.
		MovieManager.getInstance().saveMovieDetail(app, 1, "{\"movieName\":\"缓存详情\",\"movieImages\":{}}");
		assertEquals("缓存详情", text(detail(0), R.id.title_tv));
		app.getSharedPreferences("movieinfo", Context.MODE_PRIVATE).edit()
				.putLong("movieDetailSaveTime1", System.currentTimeMillis() - 24 * 60 * 60 * 1000).commit();
		assertEquals("星际归途", text(detail(0), R.id.title_tv));
	}

	@Test
	public void posterActionsNeedLoginAndABoundAccount() {
		Activity detail = detail(0);
		// Item 5 needs a login, and without one starts login with request code 100.
		menu(detail, 5);
		ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(100, login.requestCode);
		// Tencent uid "0" counts as unbound: the sign-in stand-in opens and wants an account
		AppTestSupport.login("ajie@example.com");
		menu(detail, 2);
		ShadowActivity.IntentForResult oauth = shadowOf(detail).getNextStartedActivityForResult();
		// Binding for Tencent starts with request code 4.
		assertEquals(4, oauth.requestCode);
		assertEquals("qweibo", oauth.intent.getStringExtra("type"));
		Activity bind = Robolectric.buildActivity(OAuthWebViewActivity.class, oauth.intent).setup().get();
		bind.findViewById(R.id.login_btn).performClick();
		// An empty account is refused and the binding screen stays open.
		assertEquals("请输入腾讯微博账号", ShadowToast.getTextOfLatestToast());
		assertTrue(!bind.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** A movie search on the search screen, which opens CommonMovieListActivity's search mode. */
	private Activity search(String keyword) {
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((TextView) search.findViewById(R.id.keyword_et)).setText(keyword);
		search.findViewById(R.id.search_btn).performClick();
		// The search button starts the result list, which startNext builds.
		return startNext(search);
	}

	private static ListView listView(Activity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.movie_lv)).getRefreshableView();
	}

	private static ListAdapter results(Activity list) {
		ListAdapter adapter = listView(list).getAdapter();
		// Unwraps the header adapter, so indexes and counts cover only the search results: item 1
		// sits at list position 2.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@SuppressWarnings("unchecked")
	private static String rowTitle(ListView rows, int i) {
		// The search screen's rows are maps, and the shown name is kept under "title".
		return ((Map<String, String>) rows.getAdapter().getItem(i)).get("title");
	}

	/** Opens the movie at position of Home's now-showing grid, as the grid does. */
	private Activity detail(int position) {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) home.findViewById(R.id.movie_grid_rgv)).getRefreshableView();
		// The grid is tapped only once Home's now-showing movies have loaded.
		AppTestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, position, position);
		Activity detail = startNext(home);
		// Title and want-see tag show that both the detail and the want-see users have arrived.
		AppTestSupport.waitUntil(() -> text(detail, R.id.title_tv).length() > 0 && text(detail, R.id.to_see_tag_tv).length() > 0);
		// the page asks for its want-see users twice: let the second answer arrive too
		long settled = System.currentTimeMillis() + 300;
		// Polls the wall clock for 300 ms, which lets the second answer arrive.
		AppTestSupport.waitUntil(() -> System.currentTimeMillis() > settled);
		return detail;
	}

	private static Activity stills(Activity detail, int position) {
		Gallery gallery = (Gallery) detail.findViewById(R.id.juzhao_gallery);
		gallery.performItemClick(null, position, position);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// Flag "2" opens the pager on the stills, starting at the tapped one.
		assertEquals("2", intent.getStringExtra("flag"));
		return Robolectric.buildActivity(MovieImagePagerActivity.class, intent).setup().get();
	}

	private static void menu(Activity detail, int item) {
		// The poster opens the action dialog, whose items are then picked by position.
		detail.findViewById(R.id.image_iv).performClick();
		clickDialogItem(item);
	}

	private static void clickDialogItem(int item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.simple_dialog_lv);
		list.performItemClick(null, item, item);
	}

	static List<String> texts(Activity a) {
		List<String> texts = new ArrayList<String>();
		AppTestSupport.collectTexts(a.getWindow().getDecorView(), texts);
		return texts;
	}

	private static int heart(Activity detail) {
		// The background's source resource id tells which heart is shown.
		return shadowOf(detail.findViewById(R.id.want_see_count_tv).getBackground()).getCreatedFromResId();
	}

	/** Logs in on the login screen the activity started, and hands its result back. */
	private static void loginThrough(Activity from, ShadowActivity.IntentForResult started, String userName) {
		// The login screen is built from the intent the activity recorded, so its result matches
		// that request.
		Activity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		((TextView) login.findViewById(R.id.phonemail_et)).setText(userName);
		((TextView) login.findViewById(R.id.password_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		AppTestSupport.waitUntil(login::isFinishing);
		// Hands back the login result with the request the activity made, so the code it asked for
		// reaches onActivityResult.
		shadowOf(from).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}
}
