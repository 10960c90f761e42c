/*
 * Runs the password reset by phone and by mail, and the changes of phone, mail and password,
 * through the app's screens. Each change is then proved on the server by logging in with the old
 * and the new credentials. Verification codes are read from the server's outbox table; for the
 * phone reset the code is instead fed back through a faked SMS inbox that the screen observes.
 * Successful screens finish, show a toast and broadcast an action, which sent() looks for among
 * the application's broadcasts. Two tests keep the ActivityController from screen so they can
 * destroy the activity and check its SMS observer is gone.
 */
package com.quavalor.offer.more.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.next.net.SHPostTaskM;
import com.next.util.SHEnvironment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Reset the password by phone or mail; change phone, mail and password. */
public class AccountJobsTest extends AppTestCase {

	@Test
	public void resetByPhoneTakesCodeFromSms() throws Exception {
		// The test types no number on this screen, yet the SMS goes to the number set here, so it
		// must be set before the screen is built.
		UserInfoManager.getInstance().setMoblie("13800138000");
		ActivityController<SHContainerActivity> screen = screen(OfferFindByPhone.class, null);
		final FragmentActivity a = screen.get();
		TextView timer = (TextView) a.findViewById(R.id.btn_timer);
		// Requesting a code disables the number field and starts a 60-second countdown on the
		// button.
		timer.performClick();
		waitFor(() -> !a.findViewById(R.id.et_username).isEnabled());
		assertFalse(timer.isEnabled());
		assertEquals("60秒后重发", timer.getText().toString());
		JSONObject sms = server.table("outbox").getJSONObject(0);
		assertEquals("13800138000", sms.getString("To"));
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Arrays.asList("body"));
		inbox.setResults(new Object[][] { { sms.getString("Text") } });
		shadowOf(a.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), inbox);
		a.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		// Advancing the main looper by 60 seconds runs out the countdown, so afterwards the button
		// is enabled again with its first label and the observer has filled in the code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(sms.getString("Code"), text(a, R.id.et_validate));
		assertTrue(timer.isEnabled());
		assertEquals("获取验证码", timer.getText().toString());
		type(a, R.id.et_password, "newpass1");
		a.findViewById(R.id.btn_register).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sent("intent_action_finish_password"));
		// The old password must now fail and the new one succeed, which shows the server stored
		// the change.
		assertFalse(logsIn("13800138000", "abc123"));
		assertTrue(logsIn("13800138000", "newpass1"));
		screen.destroy();
		// Destroying the activity must leave no observer registered on the SMS uri.
		assertTrue(shadowOf(a.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
	}

	@Test
	public void resetByMailWithMailedCode() throws Exception {
		final FragmentActivity a = open(OfferFindByMailFragment.class, null);
		type(a, R.id.et_mail, "zhang.wei@mail.example");
		a.findViewById(R.id.btn_timer).performClick();
		waitFor(() -> !a.findViewById(R.id.et_mail).isEnabled());
		// The mailed code is read from the newest outbox entry, which must be addressed to this
		// mail.
		type(a, R.id.et_validate, code("zhang.wei@mail.example"));
		type(a, R.id.et_password, "mail_pw9");
		a.findViewById(R.id.btn_register).performClick();
		waitFor(() -> a.isFinishing());
		assertTrue(sent("intent_action_finish_password"));
		assertFalse(logsIn("zhang.wei@mail.example", "abc123"));
		assertTrue(logsIn("zhang.wei@mail.example", "mail_pw9"));
	}

	@Test
	public void changePhoneWithMailAndCode() throws Exception {
		// The user object returned by login is the server's own record, which is why its
		// MobileNumber is seen to change after the update.
		JSONObject user = login();
		UserInfoManager.getInstance().setEmail(user.getString("EmailAddress"));
		ActivityController<SHContainerActivity> screen = screen(OfferUpdatePhone.class, null);
		final FragmentActivity a = screen.get();
		// The mail field arrives prefilled from the address set in UserInfoManager.
		assertEquals("zhang.wei@mail.example", text(a, R.id.et_mail));
		type(a, R.id.et_phone_new, "13911112222");
		a.findViewById(R.id.btn_timer).performClick();
		waitFor(() -> !a.findViewById(R.id.et_phone_new).isEnabled());
		type(a, R.id.et_validate, code("13911112222"));
		a.findViewById(R.id.btn_register).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Afterwards both the server record and the local UserInfoManager hold the new number.
		assertEquals("13911112222", user.getString("MobileNumber"));
		assertEquals("13911112222", UserInfoManager.getInstance().getMoblie());
		assertTrue(sent("intent_action_refresh_selfinfo"));
		screen.destroy();
		assertTrue(shadowOf(a.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
	}

	@Test
	public void changeMail() throws Exception {
		JSONObject user = login();
		UserInfoManager.getInstance().setEmail(user.getString("EmailAddress"));
		final FragmentActivity a = open(OfferUpdateMail.class, null);
		type(a, R.id.et_mail_new, "wei.zhang@163.com");
		a.findViewById(R.id.btn_register).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("wei.zhang@163.com", user.getString("EmailAddress"));
		assertEquals("wei.zhang@163.com", UserInfoManager.getInstance().getEmail());
		assertTrue(sent("intent_action_refresh_selfinfo"));
	}

	@Test
	public void changePassword() throws Exception {
		login();
		// UserInfoManager is given the account's password so the screen's old-password check has a
		// value to compare against.
		UserInfoManager.getInstance().setPassword("abc123");
		final FragmentActivity a = open(OfferUpdatePassword.class, null);
		type(a, R.id.et_password_old, "abc123");
		type(a, R.id.et_password, "changed77");
		a.findViewById(R.id.btn_register).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", SHEnvironment.getInstance().getSession());
		assertTrue(sent("intent_action_finish_password"));
		assertFalse(logsIn("13800138000", "abc123"));
		assertTrue(logsIn("13800138000", "changed77"));
	}

	@Test
	public void wrongCodeIsRefusedWithServerMessage() throws Exception {
		final FragmentActivity a = open(OfferFindByMailFragment.class, null);
		type(a, R.id.et_mail, "zhang.wei@mail.example");
		a.findViewById(R.id.btn_timer).performClick();
		waitFor(() -> !a.findViewById(R.id.et_mail).isEnabled());
		type(a, R.id.et_validate, "12345");
		type(a, R.id.et_password, "mail_pw9");
		a.findViewById(R.id.btn_register).performClick();
		// The server refuses the wrong code and its message is shown in an alert; the screen stays
		// open and the old password still logs in.
		assertEquals("验证码错误", alertText());
		assertFalse(a.isFinishing());
		assertTrue(logsIn("zhang.wei@mail.example", "abc123"));
	}

	@Test
	public void unsuitablePasswordIsRefused() throws Exception {
		login();
		UserInfoManager.getInstance().setPassword("abc123");
		FragmentActivity a = open(OfferUpdatePassword.class, null);
		// Three checks refuse the change in order: an old password that doesn't match, a new
		// password that equals the old one apart from case ("ABC123" against "abc123"), and a new
		// password "new pw" refused for its format. The server password stays unchanged
		// throughout.
		type(a, R.id.et_password_old, "abc999");
		type(a, R.id.et_password, "changed77");
		a.findViewById(R.id.btn_register).performClick();
		assertEquals("原始密码输入错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_password_old, "abc123");
		type(a, R.id.et_password, "ABC123");
		a.findViewById(R.id.btn_register).performClick();
		assertEquals("新密码不能和旧密码相同", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_password, "new pw");
		a.findViewById(R.id.btn_register).performClick();
		assertEquals("您输入的新密码格式输入有误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("abc123", server.findUser("UserId", "1001").getString("Password"));
	}

	private static void type(FragmentActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(FragmentActivity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** The code of the newest message in the stand-in's outbox to this number or address. */
	private String code(String to) throws Exception {
		JSONArray outbox = server.table("outbox");
		// The newest entry is the last one, and checking its recipient guards against reading a
		// code sent to someone else.
		JSONObject last = outbox.getJSONObject(outbox.length() - 1);
		assertEquals(to, last.getString("To"));
		return last.getString("Code");
	}

	private static boolean sent(String action) {
		// Every broadcast the application sent during the test is scanned, so their order and any
		// repeats don't matter.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Logs in on the stand-in as the app does (identification with login id and password). */
	private boolean logsIn(String id, String password) throws Exception {
		// Sets the login id and password in SHEnvironment, posts to the login url and waits for a
		// response; a response code of zero or more counts as success.
		SHEnvironment.getInstance().setLoginId(id);
		SHEnvironment.getInstance().setPassword(password);
		final SHPostTaskM task = new SHPostTaskM();
		task.setUrl("http://mobile.jobsite.example/login");
		task.start();
		waitFor(() -> task.getRespInfo() != null);
		return task.getRespInfo().getCode() >= 0;
	}
}
