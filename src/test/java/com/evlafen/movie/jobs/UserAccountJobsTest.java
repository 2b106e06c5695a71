/*
 * Drives the account screens end to end under Robolectric with the main looper paused, so each
 * test clicks real views and then checks toasts, the logged-in user from UserManager and the
 * accounts kept by UserDao. Screens are chained by hand: next builds the activity a click started
 * from that same intent, and back hands a finished activity's result to the one that started it.
 * Toasts from local input checks are asserted right after the click, while anything the server
 * answers is first awaited with waitUntil.
 */
package com.evlafen.movie.jobs;

import static com.evlafen.movie.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlafen.movie.AppTestSupport;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.activity.user.OAuthWebViewActivity;
import com.evlafen.movie.activity.user.OauthRegister2Activity;
import com.evlafen.movie.activity.user.OauthRegisterActivity;
import com.evlafen.movie.activity.user.RegisterActivity;
import com.evlafen.movie.dao.user.UserDao;
import com.evlafen.movie.manager.UserManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 61-66: logging in, remembered accounts, third-party sign-in, registering. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserAccountJobsTest {

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	/**
	 * Runs before every test, and settle runs after every test.
	 */
	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	/** Starts the screen the last click started, from that very intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Consumes the oldest plain start recorded for from, so a second call for one click gets a
		// null intent; the class check fails the test if the click opened another screen.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Building from the same intent keeps the extras the starting screen put on it.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void back(Activity from, Activity finished) {
		// Reads the for-result record, which is kept apart from the plain starts that next
		// consumes, so one screen can go through next and later through back; if from never called
		// startActivityForResult this is null.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		// Works for EditText as well, since it is a TextView, so it reads typed fields as well as
		// labels.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static JSONObject user() {
		// Null when nobody is logged in, which the refusal tests assert.
		return UserManager.getUserInfo(RuntimeEnvironment.getApplication());
	}

	static JSONArray remembered() throws Exception {
		return new UserDao(RuntimeEnvironment.getApplication()).getAllUser();
	}

	/**
	 * Overwrites both fields on each call, so one screen can be reused for a series of attempts.
	 */
	private void clickLogin(Activity login, String name, String pwd) {
		type(login, R.id.phonemail_et, name);
		type(login, R.id.password_et, pwd);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void job61_logInFromMyPage() throws Exception {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.login_layout).performClick();
		LoginActivity login = next(me, LoginActivity.class);
		clickLogin(login, "star@example.com", "123456");
		// The login reply arrives later under the paused looper, so the test waits for the screen
		// to finish itself before reading the toast and stored user.
		waitUntil(login::isFinishing);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, user().getLong("userId"));
		assertEquals("star@example.com", remembered().getJSONObject(0).getString("userName"));
		// Only after login's result is delivered does the my-page screen show the profile's
		// nickname and signature.
		back(me, login);
		assertEquals("星光小编", text(me, R.id.nickName_tv));
		assertEquals("每周带你看好片", text(me, R.id.signature_tv));
	}

	@Test
	public void loginRefusesBadInputAndWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The empty, malformed and missing-password cases are refused on the click itself, so
		// their toasts are asserted without waiting.
		clickLogin(login, "", "123456");
		assertEquals("邮箱不能为空！", ShadowToast.getTextOfLatestToast());
		// There is no @ sign, so this fails the format check even though it is not empty.
		clickLogin(login, "star.example.com", "123456");
		assertEquals("邮箱的格式不正确！", ShadowToast.getTextOfLatestToast());
		clickLogin(login, "star@example.com", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// A wrong password and an unknown name are refused by the server, so these two wait for
		// their toast.
		clickLogin(login, "star@example.com", "654321");
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		clickLogin(login, "nobody@example.com", "123456");
		waitUntil(() -> "用户名不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After all five refusals the screen stays open and nobody is stored as logged in.
		assertTrue(!login.isFinishing());
		assertNull(user());
	}

	@Test
	public void job62_reuseOrDeleteRememberedAccount() throws Exception {
		// Two logins leave two remembered accounts, and the later one prefills the name field.
		AppTestSupport.login("ajie@example.com");
		AppTestSupport.login("star@example.com");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("star@example.com", text(login, R.id.phonemail_et));
		login.findViewById(R.id.choose_username_iv).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = pop.getContentView().findViewById(R.id.pop_userName_lv);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 holds the earlier login, so the list shows the newest first; choosing it also
		// fills in the remembered password.
		list.performItemClick(null, 1, 1);
		assertEquals("ajie@example.com", text(login, R.id.phonemail_et));
		assertEquals("123456", text(login, R.id.password_et));
		// Builds row 0's view straight from the adapter to press its delete icon; both the adapter
		// and the stored list drop to one entry.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_iv).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, remembered().length());
		login.findViewById(R.id.choose_username_iv).performClick();
		// With the newer account gone, position 0 now holds the one that remains.
		list.performItemClick(null, 0, 0);
		assertEquals("ajie@example.com", text(login, R.id.phonemail_et));
	}

	/** Signs in on the stand-in provider page with the given account. */
	static OAuthWebViewActivity authorize(Activity from, String account) {
		// Consumes the start made by the provider icon, so the icon click must come before this
		// call.
		OAuthWebViewActivity oauth = next(from, OAuthWebViewActivity.class);
		type(oauth, R.id.phonemail_et, account);
		oauth.findViewById(R.id.login_btn).performClick();
		return oauth;
	}

	@Test
	public void job63_signInWithDoubanSinaTencentTaobao() throws Exception {
		// Parallel arrays: index k gives the icon, the account typed on the provider page and the
		// userId that account is bound to. For example, k = 1 clicks the second icon, types
		// 1900000001 and expects user 1.
		int[] icons = {R.id.douban_iv, R.id.sina_iv, R.id.qq_iv};
		String[] accounts = {"db_ajie", "1900000001", "qq_xiaoyu"};
		long[] users = {2, 1, 3};
		for (int k = 0; k < 3; k++) {
			// Each round uses a fresh login screen, because the previous one has finished.
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(icons[k]).performClick();
			OAuthWebViewActivity oauth = authorize(login, accounts[k]);
			waitUntil(oauth::isFinishing);
			// Handing the provider page's result back makes the login screen finish too and pass
			// the user on as JSON in its own userinfo extra.
			back(login, oauth);
			assertTrue(login.isFinishing());
			assertEquals(users[k], new JSONObject(shadowOf(login).getResultIntent().getStringExtra("userinfo")).getLong("userId"));
			assertEquals(users[k], user().getLong("userId"));
		}
		// an account nobody has yet goes on to registration, from the register screen too
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.taobao_iv).performClick();
		OAuthWebViewActivity oauth = authorize(register, "tb_new");
		// An unbound account makes the provider page start the profile form instead of finishing;
		// peeking leaves that start in place for next to consume.
		waitUntil(() -> shadowOf(oauth).peekNextStartedActivity() != null);
		OauthRegisterActivity reg = next(oauth, OauthRegisterActivity.class);
		assertEquals("tb_new", text(reg, R.id.nickname_et));
		assertEquals("淘宝授权", text(oauth, R.id.title_tv));
	}

	@Test
	public void oauthRefusesEmptyAccountAndAnotherUsersAccount() throws Exception {
		// Built straight from an intent that carries the provider type, with no login screen in
		// front.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OAuthWebViewActivity.class).putExtra("type", "douban");
		OAuthWebViewActivity oauth = Robolectric.buildActivity(OAuthWebViewActivity.class, i).setup().get();
		oauth.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入豆瓣账号", ShadowToast.getTextOfLatestToast());
		// putExtra changes i in place, so this screen gets both the type and userId 3, and the
		// typed account is bound to a different user, which the server refuses.
		oauth = Robolectric.buildActivity(OAuthWebViewActivity.class, i.putExtra("userId", 3L)).setup().get();
		type(oauth, R.id.phonemail_et, "db_star");
		oauth.findViewById(R.id.login_btn).performClick();
		waitUntil(() -> "该账号已绑定其他用户".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!oauth.isFinishing());
	}

	@Test
	public void job64_registerFromMyPage() throws Exception {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.register_layout).performClick();
		RegisterActivity reg = next(me, RegisterActivity.class);
		fillRegister(reg, "new@example.com", "654321");
		// The woman button makes the stored user's gender f.
		reg.findViewById(R.id.woman_btn).performClick();
		reg.findViewById(R.id.register_btn).performClick();
		waitUntil(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("f", user().getString("gender"));
		assertEquals("new@example.com", remembered().getJSONObject(0).getString("userName"));
		back(me, reg);
		assertEquals("新影迷", text(me, R.id.nickName_tv));
		// the server keeps the account: it logs in
		UserManager.deleteUserInfo(me);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickLogin(login, "new@example.com", "654321");
		waitUntil(login::isFinishing);
		assertEquals("新影迷", user().getString("nickName"));
	}

	/**
	 * Fills the confirmation with the same password, so a mismatch has to be typed afterwards.
	 */
	private void fillRegister(Activity reg, String email, String pwd) {
		type(reg, R.id.nickname_et, "新影迷");
		type(reg, R.id.phonemail_et, email);
		type(reg, R.id.password_et, pwd);
		type(reg, R.id.sure_password_et, pwd);
	}

	@Test
	public void registerRefusesMismatchAndTakenEmail() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fillRegister(reg, "new@example.com", "654321");
		// One character off from the password, which is caught locally without waiting.
		type(reg, R.id.sure_password_et, "654320");
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("密码与确认密码不一致！", ShadowToast.getTextOfLatestToast());
		// Refilling restores a matching confirmation and leaves only the taken email for the
		// server to refuse.
		fillRegister(reg, "star@example.com", "654321");
		reg.findViewById(R.id.register_btn).performClick();
		waitUntil(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(user());
	}

	/** Answers the picture dialog as the gallery (0) or the camera (1) and the crop screen do. */
	static void pickPicture(Activity a, int choice) throws Exception {
		// Clicking item choice in the latest dialog starts an activity for result whose intent
		// names the output file.
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_lv);
		items.performItemClick(null, choice, choice);
		// Peek rather than get, so the request is still pending when back answers it below.
		Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// Writes a 40x40 JPEG to the EXTRA_OUTPUT path so the screen finds an image file when the
		// result arrives; an intent without that extra fails here.
		try (FileOutputStream out = new FileOutputStream(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Answers the first pending request; the image is already on disk, so the result intent is
		// empty.
		back(a, Activity.RESULT_OK, new Intent());
		if (choice == 1) {
			// For choice 1 a second pending request is answered, with the bitmap under the extra
			// data.
			back(a, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		}
	}

	static void back(Activity a, int code, Intent result) {
		// Answers the oldest pending for-result start of a with the given code and intent, without
		// needing a finished activity.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, code, result);
	}

	/** The picture the server now serves under the given path. */
	static byte[] served(String path) throws Exception {
		// Opens a new stream on each call and closes it after reading every byte.
		try (InputStream in = new URL("http://static.movie.example/static/" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void job65_completeThirdPartyRegistrationWithAvatar() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.taobao_iv).performClick();
		OAuthWebViewActivity oauth = authorize(login, "tb_new");
		// The same unbound-account path as in job63, this time starting from the login screen.
		waitUntil(() -> shadowOf(oauth).peekNextStartedActivity() != null);
		OauthRegisterActivity reg = next(oauth, OauthRegisterActivity.class);
		type(reg, R.id.email_et, "tb@example.com");
		type(reg, R.id.password_et, "abcdef");
		type(reg, R.id.signature_et, "淘到好片");
		reg.findViewById(R.id.user_avatar_iv).performClick();
		pickPicture(reg, 0);
		reg.findViewById(R.id.register_btn).performClick();
		waitUntil(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Each finished screen's result goes one step back, form to provider page and then
		// provider page to login, and each one finishes in turn.
		back(oauth, reg);
		assertTrue(oauth.isFinishing());
		back(login, oauth);
		assertTrue(login.isFinishing());
		JSONObject u = user();
		assertEquals("tb_new", u.getString("taobaoUid"));
		assertEquals("淘到好片", u.getString("signature"));
		// A JPEG stream begins with byte 0xFF, so this checks that the served avatar starts like
		// the JPEG pickPicture wrote.
		assertEquals((byte) 0xFF, served(u.getString("avatar"))[0]);
	}

	@Test
	public void job66_completeProfileOfExistingUser() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OAuthWebViewActivity.class).putExtra("type", "qweibo");
		OAuthWebViewActivity oauth = Robolectric.buildActivity(OAuthWebViewActivity.class, i).setup().get();
		type(oauth, R.id.phonemail_et, "qq_xiaoyu");
		oauth.findViewById(R.id.login_btn).performClick();
		// qq_xiaoyu is bound to user 3, so the provider page finishes with that user instead of
		// opening a form.
		waitUntil(oauth::isFinishing);
		String data = shadowOf(oauth).getResultIntent().getStringExtra("userinfo");
		// The provider's userinfo JSON becomes the form's data extra, which prefills the nickname.
		i = new Intent(oauth, OauthRegister2Activity.class).putExtra("data", data);
		OauthRegister2Activity reg = Robolectric.buildActivity(OauthRegister2Activity.class, i).setup().get();
		assertEquals("小雨", text(reg, R.id.nickname_et));
		type(reg, R.id.email_et, "yu@example.com");
		type(reg, R.id.password_et, "abcdef");
		reg.findViewById(R.id.user_avatar_iv).performClick();
		// Camera path, item 1, which pickPicture answers twice.
		pickPicture(reg, 1);
		reg.findViewById(R.id.register_btn).performClick();
		waitUntil(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("yu@example.com", user().getString("userName"));
		assertEquals((byte) 0xFF, served(user().getString("avatar"))[0]);
		UserManager.deleteUserInfo(reg);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickLogin(login, "yu@example.com", "abcdef");
		waitUntil(login::isFinishing);
		// Logging in with the new email and password gives user 3, so the form updated the
		// existing account rather than creating a new one.
		assertEquals(3, user().getLong("userId"));
	}

	@Test
	public void profileFormRefusesMissingFieldsAndTakenEmail() throws Exception {
		// The form gets its source and account data directly and skips the provider page.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OauthRegisterActivity.class)
				.putExtra("source", "4").putExtra("data", "{\"uid\":\"tb_x\",\"nickName\":\"tb_x\"}");
		OauthRegisterActivity reg = Robolectric.buildActivity(OauthRegisterActivity.class, i).setup().get();
		// Checks run in the order email empty, email format, password empty and then the server,
		// and each click stops at the first failure.
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("邮箱不能为空或非法！", ShadowToast.getTextOfLatestToast());
		// Passes the emptiness check but fails the format check.
		type(reg, R.id.email_et, "tb@example");
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("邮箱的格式不正确！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.email_et, "tb@example.com");
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("密码不能为空或非法！", ShadowToast.getTextOfLatestToast());
		// A valid but already registered email passes every local check and is then refused by the
		// server.
		type(reg, R.id.email_et, "star@example.com");
		type(reg, R.id.password_et, "abcdef");
		reg.findViewById(R.id.register_btn).performClick();
		waitUntil(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!reg.isFinishing());
		assertNull(user());
	}
}
