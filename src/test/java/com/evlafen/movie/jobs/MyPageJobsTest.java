/*
 * Robolectric tests that drive my page against the test server started before each test, checking
 * both the screens and the server-side user record returned by user(). Each test logs in and opens
 * MeActivity through me(), then clicks views and follows the screens it starts. Helpers imported
 * from UserAccountJobsTest do the moves: next takes a started screen, back returns to the earlier
 * one, pickPicture chooses an image, and authorize completes an OAuth sign-in with a given uid.
 * The main looper is paused, so results that arrive later are awaited with waitUntil rather than
 * read at once.
 */
package com.evlafen.movie.jobs;

import static com.evlafen.movie.AppTestSupport.waitUntil;
import static com.evlafen.movie.jobs.UserAccountJobsTest.authorize;
import static com.evlafen.movie.jobs.UserAccountJobsTest.back;
import static com.evlafen.movie.jobs.UserAccountJobsTest.next;
import static com.evlafen.movie.jobs.UserAccountJobsTest.pickPicture;
import static com.evlafen.movie.jobs.UserAccountJobsTest.served;
import static com.evlafen.movie.jobs.UserAccountJobsTest.text;
import static com.evlafen.movie.jobs.UserAccountJobsTest.type;
import static com.evlafen.movie.jobs.UserAccountJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.common.SettingActivity;
import com.evlafen.movie.activity.user.BindAccountActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.activity.user.OAuthWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 67-72: my page, its pictures and signature, switching account, account bindings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyPageJobsTest {

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Before
	public void setUp() {
		// The counts, nicknames and bindings asserted below all come from the data this server
		// holds.
		AppTestSupport.server();
	}

	/** Logs in and opens my page from the menu, waiting for its counts and tabs. */
	private MeActivity me(String userName) {
		AppTestSupport.login(userName);
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// Both conditions are needed: the adapter shows the want-see request has answered, and a
		// focus count other than "0" shows the counts are in. An account whose focus count really
		// is zero would never satisfy this wait.
		waitUntil(() -> ((AdapterView<?>) me.findViewById(R.id.want_see_gv)).getAdapter() != null
				&& !"0".equals(text(me, R.id.focus_count_tv)));
		return me;
	}

	private static int rows(MeActivity me, int list) {
		// Throws NullPointerException if the list has no adapter yet, so call it only after me()
		// has waited for loading.
		return ((AdapterView<?>) me.findViewById(list)).getAdapter().getCount();
	}

	@Test
	public void job67_myPageCountsAndTabs() throws Exception {
		MeActivity me = me("ajie@example.com");
		assertEquals("影迷阿杰", text(me, R.id.nickName_tv));
		assertEquals("3", text(me, R.id.want_see_count_tv));
		assertEquals("0", text(me, R.id.invite_count_tv));
		assertEquals("2", text(me, R.id.order_count_tv));
		assertEquals("1", text(me, R.id.fans_count_tv));
		assertEquals("2", text(me, R.id.focus_count_tv));
		assertEquals(3, rows(me, R.id.want_see_gv));
		// Tapping the invite tab makes its list visible; the order tab below is checked the same
		// way.
		me.findViewById(R.id.invite_layout).performClick();
		assertEquals(View.VISIBLE, me.findViewById(R.id.invite_lv_layout).getVisibility());
		assertEquals(1, rows(me, R.id.invite_lv));
		me.findViewById(R.id.order_layout).performClick();
		assertEquals(1, rows(me, R.id.order_lv));
		List<String> texts = new ArrayList<String>();
		ListView orders = me.findViewById(R.id.order_lv);
		// Builds the first order row with a null convertView and gathers its texts, so the film
		// title can be found wherever it sits in the row.
		AppTestSupport.collectTexts(orders.getAdapter().getView(0, null, orders), texts);
		assertTrue(texts.toString(), texts.contains("星际归途"));
	}

	@Test
	public void job68_changeAvatarWithCameraAndCrop() throws Exception {
		MeActivity me = me("star@example.com");
		me.findViewById(R.id.user_avatar_iv).performClick();
		// The index picks an entry in the picture chooser; this test passes 1 and the background
		// test passes 0.
		pickPicture(me, 1);
		// The avatar field switching to an "upload/" path shows the server stored the new file.
		waitUntil(() -> user().optString("avatar").startsWith("upload/"));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The cast matters because served() returns signed bytes: 0xFF becomes -1, which is what
		// the first byte of the uploaded image reads as.
		assertEquals((byte) 0xFF, served(user().getString("avatar"))[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the picture is read through a real FileDescriptor
	public void job69_changeBackgroundFromGallery() throws Exception {
		MeActivity me = me("star@example.com");
		me.findViewById(R.id.home_page_iv).performClick();
		pickPicture(me, 0);
		waitUntil(() -> user().optString("imageUrl").startsWith("upload/"));
		// The avatar keeping its old value shows the background upload changed only imageUrl.
		assertEquals("avatar/u1.png", user().getString("avatar"));
		assertEquals((byte) 0xFF, served(user().getString("imageUrl"))[0]);
	}

	@Test
	public void job70_editSignature() throws Exception {
		MeActivity me = me("star@example.com");
		me.findViewById(R.id.signature_tv).performLongClick();
		// A long press on the signature opens the edit dialog, taken here as the latest dialog
		// shown.
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.update_btn).performClick();
		// With the field still empty, the update is refused with a toast, and the dialog stays
		// open for the next try.
		assertEquals("内容部能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dlg.findViewById(R.id.sig_et)).setText(" 只看好电影 ");
		dlg.findViewById(R.id.update_btn).performClick();
		// The dialog closes only once the update has gone through, so this also waits for the
		// request.
		waitUntil(() -> !dlg.isShowing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The surrounding spaces typed above are trimmed both on screen and in the stored record.
		assertEquals("只看好电影", text(me, R.id.signature_tv));
		assertEquals("只看好电影", user().getString("signature"));
		// the server keeps it: a fresh login brings it back
		assertEquals("只看好电影", text(me("star@example.com"), R.id.signature_tv));
	}

	@Test
	public void job71_switchAccountThenLogOut() throws Exception {
		MeActivity me = me("star@example.com");
		me.findViewById(R.id.change_layout).performClick();
		LoginActivity login = next(me, LoginActivity.class);
		type(login, R.id.phonemail_et, "ajie@example.com");
		login.findViewById(R.id.login_btn).performClick();
		// Only after the login screen finishes does back() return to my page, which then shows the
		// second account's nickname.
		waitUntil(login::isFinishing);
		back(me, login);
		assertEquals("影迷阿杰", text(me, R.id.nickName_tv));
		me.findViewById(R.id.logout_layout).performClick();
		assertNull(user());
		// Logout sets "property" to an empty string rather than removing it; a removed key would
		// return the null default and fail here.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("commoninfo", 0).getString("property", null));
		assertEquals(View.VISIBLE, me.findViewById(R.id.login_info_layout1).getVisibility());
		assertEquals("", text(me, R.id.nickName_tv));
		assertEquals("0", text(me, R.id.want_see_count_tv));
		// With nobody logged in, the avatar tap gives only a toast and opens no chooser.
		me.findViewById(R.id.user_avatar_iv).performClick();
		assertEquals("您暂未登录，不能修改个人头像哦", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the bindings screen from my page's settings. */
	private BindAccountActivity bindings(MeActivity me) {
		// Each call opens a fresh settings screen and bindings screen, which job72 needs because a
		// successful bind finishes the bindings screen.
		me.findViewById(R.id.setting_layout).performClick();
		SettingActivity setting = next(me, SettingActivity.class);
		setting.findViewById(R.id.bind_layout).performClick();
		return next(setting, BindAccountActivity.class);
	}

	@Test
	public void job72_bindAndUnbindAccounts() throws Exception {
		MeActivity me = me("star@example.com");
		BindAccountActivity bind = bindings(me);
		bind.findViewById(R.id.taobao_iv).performClick();
		// Completes the OAuth sign-in as the shop account with the given uid.
		OAuthWebViewActivity oauth = authorize(bind, "tb_star");
		waitUntil(oauth::isFinishing);
		back(bind, oauth);
		// A successful bind closes the bindings screen, so it is reopened through bindings()
		// below.
		assertTrue(bind.isFinishing());
		assertEquals("tb_star", user().getString("taobaoUid"));
		// toggles and fields are parallel arrays: entry k's view unbinds the field at the same
		// index.
		int[] toggles = {R.id.douban_iv, R.id.xinlang_iv, R.id.tengxun_iv};
		String[] fields = {"doubanUid", "weiboUid", "tengxunUid"};
		bind = bindings(me);
		for (int k = 0; k < 3; k++) {
			bind.findViewById(toggles[k]).performClick();
			// Tapping an account that is already bound asks for confirmation; the positive button
			// sends the unbind.
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Copied to a final local so the lambda can use it; optString returns an empty string
			// for a missing field, so a removed uid also ends the wait.
			final String field = fields[k];
			waitUntil(() -> user().optString(field).isEmpty());
			assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
		}
		// unbound now, so a tap binds again
		bind.findViewById(R.id.tengxun_iv).performClick();
		// The same toggle now starts OAuth again instead of asking to unbind.
		oauth = authorize(bind, "qq_star2");
		waitUntil(oauth::isFinishing);
		assertEquals("qq_star2", user().getString("tengxunUid"));
	}
}
