/*
 * Drives the app's sign-in screens as a user would, against the server AppTestCase starts for each
 * test. Screens are followed by taking the intent the current activity started and building a
 * SHContainerActivity from it (started, next). Text is set on fields directly, and waitFor runs
 * the main looper until replies land. Results are checked in the UserInfoManager and SHEnvironment
 * session the app shares with the tests, in the server's tables, and in recorded broadcasts and
 * toasts. closeThenAnswer and the held latch let a request answer only after its screen is
 * destroyed.
 */
package com.quavalor.offer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.next.net.SHAnalyzeFactory;
import com.next.net.SHTask;
import com.next.util.ConfigDefinition;
import com.next.util.SHEnvironment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.factory.TabFragmentFractory;
import com.quavalor.offer.more.OfferSheildFragment;
import com.quavalor.offer.more.account.OfferFindByPhone;
import com.quavalor.offer.more.account.OfferPhoneRegist;
import com.quavalor.offer.resume.SelfInfoFragment;
import com.quavalor.offer.server.OfferServer;
import com.quavalor.offer.tencent.AppConstants;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.framework.ShareSDK;

/** Password login, auto-login and logout, register, social login with phone binding, session
 * expiry; the login screen closing after a password reset; wrong password, wrong code, unbound sign-in. */
public class LoginJobsTest extends AppTestCase {
	private final UserInfoManager user = UserInfoManager.getInstance();

	@Test
	public void passwordLoginFromSearchTab() throws Exception {
		OfferMainActivity main = Robolectric.setupActivity(OfferMainActivity.class);
		TextView button = searchTabButton();
		assertEquals("登录", button.getText().toString());
		button.performClick();
		final FragmentActivity a = next(main, OfferLoginFragment.class);
		// With both fields empty, the screen shows a toast instead of sending a request.
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_username, "13800138000");
		type(a, R.id.et_password, "abc123");
		a.findViewById(R.id.btn_login).performClick();
		// Waits for both the screen closing and the nickname being set, not just one of them.
		waitFor(() -> a.isFinishing() && "小伟".equals(user.getNickName()));
		assertEquals("注销", button.getText().toString());
		assertFalse(SHEnvironment.getInstance().getSession().isEmpty());
		// sync with false reads the user back from preferences, so the asserts below check what
		// was stored, not only memory. The stored newId and userId are different values.
		user.sync(RuntimeEnvironment.getApplication(), false);
		assertEquals("13800138000", user.getName());
		assertEquals("1001", user.getNewId());
		assertEquals("501", user.getUserId());
		assertTrue(user.isAutoLogin());
	}

	@Test
	public void loginForResumeOpensPersonalInfoWhenMissing() throws Exception {
		// The server user lacks personal info, so a login opened with complete=true goes on to
		// SelfInfoFragment.
		server.findUser("UserId", "1001").put("PersonInfoState", false);
		final FragmentActivity a = open(OfferLoginFragment.class, new Intent().putExtra("complete", true));
		type(a, R.id.et_username, "13800138000");
		type(a, R.id.et_password, "abc123");
		a.findViewById(R.id.btn_login).performClick();
		waitFor(a::isFinishing);
		// The default of true in getBooleanExtra makes this fail unless isFirst is present and
		// false.
		assertFalse(started(a, SelfInfoFragment.class).getBooleanExtra("isFirst", true));
	}

	@Test
	public void autoLoginAtStartThenLogout() throws Exception {
		// Stored with sync(..., true) before the main activity starts, which then logs in on its
		// own.
		user.setName("13800138000");
		user.setPassword("abc123");
		user.setAutoLogin(true);
		user.sync(RuntimeEnvironment.getApplication(), true);
		OfferMainActivity main = Robolectric.setupActivity(OfferMainActivity.class);
		final TextView button = searchTabButton();
		waitFor(() -> "注销".equals(button.getText().toString()) && "小伟".equals(user.getNickName()));
		assertFalse(SHEnvironment.getInstance().getSession().isEmpty());
		// The same button now logs out: the session is emptied, auto-login is stored as off, and
		// the login screen opens with the username still filled in.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录", button.getText().toString());
		assertEquals("", SHEnvironment.getInstance().getSession());
		user.sync(RuntimeEnvironment.getApplication(), false);
		assertFalse(user.isAutoLogin());
		FragmentActivity login = next(main, OfferLoginFragment.class);
		assertEquals("13800138000", text(login, R.id.et_username));
	}

	@Test
	public void registerFromLoginScreenThenLogIn() throws Exception {
		FragmentActivity login = open(OfferLoginFragment.class, null);
		login.findViewById(R.id.right_button).performClick();
		final FragmentActivity a = next(login, OfferRegisterFragment.class);
		type(a, R.id.et_username, "13912345678");
		a.findViewById(R.id.btn_timer).performClick();
		// The code sent is read from the server's outbox row; code() checks that the row went to
		// this number.
		waitFor(() -> server.table("outbox").length() == 1);
		type(a, R.id.et_validate, code("13912345678"));
		type(a, R.id.et_password, "reg2024");
		((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(false);
		// With the agreement unchecked, registration stops at a toast.
		a.findViewById(R.id.btn_register).performClick();
		assertEquals("请先阅读并同意用户注册协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
		a.findViewById(R.id.btn_register).performClick();
		waitFor(a::isFinishing);
		// Registering closes both the register screen and the login screen beneath it, and sets
		// newId to the server's new UserId.
		assertTrue(login.isFinishing());
		String id = server.findUser("MobileNumber", "13912345678").getString("UserId");
		assertEquals(id, user.getNewId());
		SHEnvironment.getInstance().setSession("");
		final FragmentActivity again = open(OfferLoginFragment.class, null);
		// Nothing is typed, so the login form must already carry the registered credentials; the
		// session cleared above shows that a new login took place.
		again.findViewById(R.id.btn_login).performClick();
		waitFor(() -> again.isFinishing() && "13912345678".equals(user.getMoblie()));
		assertFalse(SHEnvironment.getInstance().getSession().isEmpty());
	}

	@Test
	public void socialLoginBoundOrBindingPhone() throws Exception {
		// Sets the device account the social sign-in reports; with it, ib_sina reaches an account
		// already bound to user 1001.
		ShareSDK.setDeviceUser(RuntimeEnvironment.getApplication(), "zhangwei");
		final FragmentActivity weibo = open(OfferLoginFragment.class, null);
		weibo.findViewById(R.id.ib_sina).performClick();
		waitFor(() -> weibo.isFinishing() && "小伟".equals(user.getNickName()));
		assertEquals("1001", user.getNewId());

		SHEnvironment.getInstance().setSession("");
		final FragmentActivity qq = open(OfferLoginFragment.class, null);
		qq.findViewById(R.id.ib_qq).performClick();
		// ib_qq with no bound account closes the login screen without a session and opens
		// OfferPhoneRegist.
		waitFor(qq::isFinishing);
		assertEquals("", SHEnvironment.getInstance().getSession());
		final FragmentActivity bind = next(qq, OfferPhoneRegist.class);
		type(bind, R.id.et_username, "13700001111");
		bind.findViewById(R.id.btn_timer).performClick();
		// The phone field turning disabled is the sign that the code was sent.
		waitFor(() -> !bind.findViewById(R.id.et_username).isEnabled());
		type(bind, R.id.et_validate, code("13700001111"));
		bind.findViewById(R.id.btn_register).performClick();
		waitFor(() -> bind.isFinishing() && "13700001111".equals(user.getMoblie()));
		assertEquals(server.findUser("MobileNumber", "13700001111").getString("UserId"), user.getNewId());
		// Binding creates a new server user and opens SelfInfoFragment with isFirst true; the
		// default of false means a missing extra fails.
		assertTrue(started(bind, SelfInfoFragment.class).getBooleanExtra("isFirst", false));

		SHEnvironment.getInstance().setSession("");
		final FragmentActivity again = open(OfferLoginFragment.class, null);
		// The same social account now signs straight in as the phone-bound user.
		again.findViewById(R.id.ib_qq).performClick();
		waitFor(again::isFinishing);
		assertEquals(server.findUser("MobileNumber", "13700001111").getString("UserId"), user.getNewId());
		assertFalse(SHEnvironment.getInstance().getSession().isEmpty());

		// the QQ session is still valid: signs in with it, without authorising again
		SHEnvironment.getInstance().setSession("");
		QQToken token = QQAuth.createInstance(AppConstants.APP_ID, RuntimeEnvironment.getApplication()).getQQToken();
		// The openid is the one stored in the server's oauth table for qq, so it matches the
		// binding made above.
		token.setOpenId(OfferServer.find(server.table("oauth"), "LoginType", "qq").getString("UId"));
		token.setAccessToken("still-valid", "7776000");
		final FragmentActivity valid = open(OfferLoginFragment.class, null);
		valid.findViewById(R.id.ib_qq).performClick();
		waitFor(valid::isFinishing);
		assertFalse(SHEnvironment.getInstance().getSession().isEmpty());
	}

	@Test
	public void expiredSessionOpensLoginScreen() throws Exception {
		// A session the server does not know; opening OfferSheildFragment makes a request that
		// meets it.
		SHEnvironment.getInstance().setSession("expired");
		open(OfferSheildFragment.class, null);
		// Waits for the relogin broadcast, then checks the timeout broadcast was sent too;
		// SHPostTaskMTest shows the timeout goes out first.
		waitFor(() -> sent(ConfigDefinition.CORE_NOTIFICATION_LOGIN_RELOGIN));
		assertTrue(sent(SHAnalyzeFactory.CORE_NOTIFICATION_LOGIN_TIMEOUT));
		assertEquals("", SHEnvironment.getInstance().getSession());
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OfferLoginFragment.class.getName(), login.getStringExtra("class"));
		// The login screen is started with FLAG_ACTIVITY_NEW_TASK, which Android requires when
		// starting an activity from a non-activity context such as the application.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void loginScreenClosesAfterPasswordReset() throws Exception {
		FragmentActivity login = open(OfferLoginFragment.class, null);
		login.findViewById(R.id.tv_forget).performClick();
		// Item 1 of the forget-password list leads to resetting by phone.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		final FragmentActivity reset = next(login, OfferFindByPhone.class);
		type(reset, R.id.et_username, "13800138000");
		reset.findViewById(R.id.btn_timer).performClick();
		waitFor(() -> !reset.findViewById(R.id.et_username).isEnabled());
		type(reset, R.id.et_validate, code("13800138000"));
		type(reset, R.id.et_password, "newpass1");
		reset.findViewById(R.id.btn_register).performClick();
		waitFor(reset::isFinishing);
		// A finished reset also closes the login screen that opened it.
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		FragmentActivity a = open(OfferLoginFragment.class, null);
		type(a, R.id.et_username, "13800138000");
		type(a, R.id.et_password, "abc999");
		a.findViewById(R.id.btn_login).performClick();
		// alertText waits for the SweetDialog and gives the server's failure message; the screen
		// stays open and no session is set.
		assertEquals("用户名或密码错误", alertText());
		assertFalse(a.isFinishing());
		assertEquals("", SHEnvironment.getInstance().getSession());
	}

	@Test
	public void registerWithWrongCodeIsRefused() throws Exception {
		final FragmentActivity a = open(OfferRegisterFragment.class, null);
		type(a, R.id.et_username, "13912345678");
		a.findViewById(R.id.btn_timer).performClick();
		waitFor(() -> server.table("outbox").length() == 1);
		// This code differs from the one in the outbox, so the server refuses it and creates no
		// user.
		type(a, R.id.et_validate, "12345");
		type(a, R.id.et_password, "reg2024");
		a.findViewById(R.id.btn_register).performClick();
		assertEquals("验证码错误", alertText());
		assertFalse(a.isFinishing());
		assertNull(server.findUser("MobileNumber", "13912345678"));
	}

	@Test
	public void unboundSignInLeadsToPhoneBindingWithoutSession() throws Exception {
		final FragmentActivity a = open(OfferLoginFragment.class, null);
		a.findViewById(R.id.ib_weixin).performClick();
		waitFor(a::isFinishing);
		Intent bind = next(a, OfferPhoneRegist.class).getIntent();
		// The binding screen receives the sign-in type, the account id and a non-empty token as
		// extras. An unbound sign-in produces no session and no login-status broadcast.
		assertEquals("weixin", bind.getStringExtra("LoginType"));
		assertEquals("Wechat_user", bind.getStringExtra("UId"));
		assertFalse(bind.getStringExtra("Token").isEmpty());
		assertEquals("", SHEnvironment.getInstance().getSession());
		assertFalse(sent("intent_login_status_changed"));
	}

	@Test
	public void aFailureAnsweredAfterTheScreenClosedShowsNoDialog() throws Exception {
		// Each held route blocks on the latch and then fails, so the failure arrives only after
		// closeThenAnswer has destroyed the screen. The test expects the handling of that failure
		// to throw nothing.
		server.route("getuserinformationbysession", r -> {
			held.await(10, TimeUnit.SECONDS);
			throw new OfferServer.Fail(-1, "网络错误");
		});
		ActivityController<SHContainerActivity> login = screen(OfferLoginFragment.class, new Intent());
		type(login.get(), R.id.et_username, "13800138000");
		type(login.get(), R.id.et_password, "abc123");
		login.get().findViewById(R.id.btn_login).performClick();
		// The login call itself is not held, so the screen finishes; only the held
		// getuserinformationbysession request is still pending.
		waitFor(login.get()::isFinishing);
		closeThenAnswer(login, login.get().getSupportFragmentManager().getFragments().get(0), "userInfoTask");

		// The route lambdas read held when they run, so a new latch makes the next request wait
		// again.
		held = new CountDownLatch(1);
		ActivityController<SHContainerActivity> bind = screen(OfferPhoneRegist.class,
				new Intent().putExtra("LoginType", "qq").putExtra("UId", "QQ_1").putExtra("Token", "t"));
		type(bind.get(), R.id.et_username, "13700001111");
		bind.get().findViewById(R.id.btn_timer).performClick();
		waitFor(() -> !bind.get().findViewById(R.id.et_username).isEnabled());
		type(bind.get(), R.id.et_validate, code("13700001111"));
		bind.get().findViewById(R.id.btn_register).performClick();
		waitFor(bind.get()::isFinishing);
		closeThenAnswer(bind, bind.get().getSupportFragmentManager().getFragments().get(0), "userInfoTask");

		// the auto-login fails after the main screen closed
		held = new CountDownLatch(1);
		server.route("login", r -> {
			held.await(10, TimeUnit.SECONDS);
			throw new OfferServer.Fail(-1, "用户名或密码错误");
		});
		// Set without sync, with auto-login on, for the main activity built below.
		user.setName("13800138000");
		user.setPassword("abc123");
		user.setAutoLogin(true);
		// loginTask is read from the TAB_SHOW fragment the factory kept for this main activity.
		closeThenAnswer(Robolectric.buildActivity(OfferMainActivity.class).setup(),
				TabFragmentFractory.getFragmentInstance(TabFragmentFractory.TAB_SHOW), "loginTask");
		// The failed auto-login leaves the session empty.
		assertEquals("", SHEnvironment.getInstance().getSession());
	}

	/** Holds a request's answer until the screen that made it is closed. */
	private CountDownLatch held = new CountDownLatch(1);

	/** Destroys the screen, then lets the held request (the screen's task in this field) answer and runs that answer. */
	private void closeThenAnswer(ActivityController<?> screen, Object fragment, String field) throws Exception {
		// Looked up before the destroy, so a wrong field name fails before the screen is torn
		// down.
		Field f = fragment.getClass().getDeclaredField(field);
		f.setAccessible(true);
		// The full pause, stop and destroy sequence, so the screen is gone before its request
		// answers.
		screen.pause().stop().destroy();
		final SHTask task = (SHTask) f.get(fragment);
		// Releases the held server route. waitFor then idles the main looper until the task has
		// its reply info, so the failure is handled after the screen was destroyed.
		held.countDown();
		waitFor(() -> task.getRespInfo() != null);
	}

	/**
	 * Reads the search tab's right_button from the fragment the factory keeps, which AppTestCase
	 * clears before each test.
	 */
	private static TextView searchTabButton() {
		return (TextView) TabFragmentFractory.getFragmentInstance(TabFragmentFractory.TAB_SEARCH).getView()
				.findViewById(R.id.right_button);
	}

	/** The screen the activity started, checking it is the given one. */
	private static Intent started(Activity from, Class<?> fragment) {
		// Each call takes the next recorded start, so two calls on one activity read two different
		// intents.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(fragment.getName(), intent.getStringExtra("class"));
		return intent;
	}

	private static FragmentActivity next(Activity from, Class<?> fragment) {
		// setup runs the new screen through create, start and resume, so its views can be clicked.
		return Robolectric.buildActivity(SHContainerActivity.class, started(from, fragment)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** The code of the newest message in the stand-in's outbox, checking it went to this number. */
	private String code(String to) throws Exception {
		JSONArray outbox = server.table("outbox");
		assertEquals(to, outbox.getJSONObject(outbox.length() - 1).getString("To"));
		return outbox.getJSONObject(outbox.length() - 1).getString("Code");
	}

	private static boolean sent(String action) {
		// Scans every broadcast the application recorded during this test.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
