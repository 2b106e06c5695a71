/*
 * Shared helpers for the Robolectric tests: a local HTTP server that the app reaches through the
 * proxy setting, and ways to drive the paused main looper until the app's background requests have
 * answered. Tests call server() first, since settle() and cacheCityList() read the static server.
 * The UI helpers build an activity, wait for its content, then follow the intent it started to the
 * next screen.
 */
package com.evlafen.movie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evlafen.movie.activity.common.HomeActivity;
import com.evlafen.movie.activity.movie.MovieDetailActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.server.MovieServer;
import com.evlafen.movie.vo.MovieVO;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: the stub server reached through the JVM's proxy setting, and waiting for the app's
 * background requests while the main looper runs.
 */
public final class AppTestSupport {
	/**
	 * One server per JVM, replaced by each server() call and read by settle() and cacheCityList().
	 */
	private static MovieServer server;

	private AppTestSupport() {
	}

	/**
	 * Starts a stub server with fresh seed data (stopping the last one) and points the HTTP proxy setting at it.
	 * The device clock is set to now, as the app's same-day caches compare it with System.currentTimeMillis().
	 */
	public static synchronized MovieServer server() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		if (server != null) {
			server.stop();
		}
		server = MovieServer.startAsProxy();
		return server;
	}

	/**
	 * Ends a test's background work within it (image loads stopped, no request for 200 ms, their callbacks
	 * run), so that none of it lands in the next test.
	 */
	public static void settle() {
		ImageLoader.getInstance().stop();
		// lastRequest is in wall-clock milliseconds, like System.currentTimeMillis(), not the
		// device clock; each looper pass in the wait can start new requests that push it back.
		waitUntil(() -> System.currentTimeMillis() - server.lastRequest > 200);
	}

	/** Caches today's city list as the city screens do with the server's answer (a fix is named after its nearest city). */
	public static void cacheCityList() throws Exception {
		// Read straight from the server's loopback port, not through the app, then stored as the
		// app's city screens would store it.
		try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/MovieApi/common/getCityList.action").openStream()) {
			// The reply is a JSON object whose data field holds the list as a string.
			String data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("data");
			CommonManager.getInstance().saveCityInfo(RuntimeEnvironment.getApplication(), data);
		}
	}

	/** Runs the main looper until the condition holds (background requests call back on it). */
	public static void waitUntil(BooleanSupplier condition) {
		// Gives up after 20 s of real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs every task queued on the paused main looper, where background callbacks land,
			// before checking.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// A short real sleep lets background threads progress between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Home -> the named movie of the now-showing grid -> its detail screen, once its title shows. */
	public static Activity openMovieDetail(String movieName) {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) home.findViewById(R.id.movie_grid_rgv)).getRefreshableView();
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		int pos = 0;
		// Linear search by name; a name missing from the grid runs past its end.
		while (!movieName.equals(((MovieVO) grid.getAdapter().getItem(pos)).getMovieName())) {
			pos++;
		}
		grid.performItemClick(null, pos, pos);
		// The intent the grid click started is replayed to build the detail screen.
		Activity detail = Robolectric.buildActivity(MovieDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitUntil(() -> movieName.equals(((TextView) detail.findViewById(R.id.title_tv)).getText().toString()));
		return detail;
	}

	/** Logs in through the login screen as a user does (seed users' password is 123456). */
	public static void login(String userName) {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.phonemail_et)).setText(userName);
		((android.widget.EditText) login.findViewById(R.id.password_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static void collectTexts(View view, List<String> out) {
		// Hidden or gone views drop their whole subtree; the walk is depth-first, parent before
		// children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Subclasses such as Button and EditText count too; empty texts are skipped.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}
}
