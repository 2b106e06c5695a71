/*
 * Runs one pass through the app's launch screen: waits on visible text as the sign of loaded data,
 * lets late callbacks land, then prints and renders what is shown.
 */
package com.evlafen.movie;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.evlafen.movie.activity.common.HomeActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start (README): starts the stub server, launches the launcher HomeActivity as the host does,
 * prints the texts on its screen and writes a PNG of it to target/home.png.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

	@Test
	public void start() throws Exception {
		AppTestSupport.server();
		Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final View root = activity.getWindow().getDecorView();
		// More than eight visible texts marks the screen as filled by the server's answers.
		AppTestSupport.waitUntil(() -> {
			List<String> texts = new ArrayList<String>();
			AppTestSupport.collectTexts(root, texts);
			return texts.size() > 8;
		});
		// Half a second of real time for later requests, then a single looper pass to deliver
		// their callbacks, as the condition holds at once.
		Thread.sleep(500);
		AppTestSupport.waitUntil(() -> true);
		List<String> texts = new ArrayList<String>();
		AppTestSupport.collectTexts(root, texts);
		System.out.println("== Screen texts of " + activity.getClass().getSimpleName() + " ==");
		for (String text : texts) {
			System.out.println(text);
		}
		// Drawn at the decor view's laid-out size; NATIVE graphics mode makes the canvas hold real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
	}
}
