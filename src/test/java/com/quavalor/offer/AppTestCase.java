package com.quavalor.offer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.factory.TabFragmentFractory;
import com.quavalor.offer.server.OfferServer;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/** Runs each test against a fresh server stand-in on loopback, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected OfferServer server;

	@Before
	public void startServer() throws Exception {
		// A new server per test, so no test sees another's data.
		server = new OfferServer();
		// Its return value is what the app reads under SHTask.SERVER_PROPERTY.
		System.setProperty(SHTask.SERVER_PROPERTY, server.start(0));
		// No session carries over from a previous test.
		SHEnvironment.getInstance().setSession("");
		freshProcess();
	}

	/** As at a process start: no tab screens made yet (the factory keeps them in static fields), the
	 * stored user read back from the (emptied) preferences. */
	private static void freshProcess() throws Exception {
		for (String tab : new String[] { "tabSearch", "tabNet", "tabShow", "tabMe" }) {
			Field f = TabFragmentFractory.class.getDeclaredField(tab);
			f.setAccessible(true);
			// Nulled so the factory makes the tab screens anew, not reusing those of the last
			// test.
			f.set(null, null);
		}
		UserInfoManager.getInstance().sync(RuntimeEnvironment.getApplication(), false);
		// and no position, no city
		for (Field field : Location.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				// Every instance field must be a String or accept a boxed 0.0, otherwise set
				// throws.
				field.set(Location.getInstance(), field.getType() == String.class ? "" : (Object) 0.0);
			}
		}
	}

	@After
	public void stopServer() {
		server.stop();
		// Cleared so no later run reaches a stopped server.
		System.clearProperty(SHTask.SERVER_PROPERTY);
	}

	/** Logs the seeded user in on the stand-in and keeps the session as the app does. */
	protected JSONObject login() throws Exception {
		// The first seeded user.
		JSONObject user = server.data.getJSONArray("users").getJSONObject(0);
		SHEnvironment.getInstance().setSession(server.openSession(user));
		return user;
	}

	/** Opens a screen as the app does: SHContainerActivity with the "class" extra. */
	protected FragmentActivity open(Class<?> fragment, Intent extras) {
		return screen(fragment, extras).get();
	}

	/** As open, giving the screen's controller, to pause or close it. */
	protected static ActivityController<SHContainerActivity> screen(Class<?> fragment, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SHContainerActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Put after the extras, so it overrides any "class" among them.
		intent.putExtra("class", fragment.getName());
		// setup() takes the screen through create, start and resume.
		return Robolectric.buildActivity(SHContainerActivity.class, intent).setup();
	}

	/** Waits for the app's alert (a SweetDialog, not a request's progress dialog) and gives its text. */
	protected String alertText() throws Exception {
		// The dialog must also be showing; a dismissed one does not count.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetDialog && ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString();
	}

	/** The picture that an image view shows, or null. */
	protected static Bitmap shownBitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds at most, then "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Idles the main looper so posted answers run, and sleeps so worker threads can
			// finish.
			Thread.sleep(10);
		}
		// One more idle, to run whatever the last answer posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
