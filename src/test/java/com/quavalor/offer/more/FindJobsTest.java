/*
 * Drives the discover screen and the account centre in Robolectric. Each next screen is an
 * SHContainerActivity built from the Intent the previous one started, and that Intent's "class"
 * extra names the fragment to host. The first test walks every discover row in turn: the version
 * check, a QR scan through CaptureActivity fed a generated image, the about and agreement pages,
 * the rows that lead to login when logged out, the support-call dialog and quitting. The account
 * test maps list positions to screens before and after login. The version test edits the server's
 * update config to see when a newer version is offered.
 */
package com.quavalor.offer.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.next.util.SHEnvironment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.home.OfferAgreementFragment;
import com.quavalor.offer.home.OfferLoginFragment;
import com.quavalor.offer.more.account.OfferAccountFragment;
import com.quavalor.offer.more.account.OfferFindByMailFragment;
import com.quavalor.offer.more.account.OfferFindByPhone;
import com.quavalor.offer.more.account.OfferUpdateMail;
import com.quavalor.offer.more.account.OfferUpdatePassword;
import com.quavalor.offer.more.account.OfferUpdatePhone;
import com.quavalor.offer.resume.OfferResumeListFragment;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The discover screen from the resume list's "发现", and the account centre. */
public class FindJobsTest extends AppTestCase {

	@Test
	public void discoverChecksVersionScansCallsAndQuits() throws Exception {
		FragmentActivity resumes = open(OfferResumeListFragment.class, null);
		// The right title-bar button leads from the resume list to the discover screen, and the
		// started intent is built into a live activity so its rows can be clicked.
		resumes.findViewById(R.id.right_button).performClick();
		final FragmentActivity find = Robolectric.buildActivity(SHContainerActivity.class, next(resumes, OfferFindFragment.class)).setup().get();
		assertEquals("当前版本V1.0", text(find, R.id.tv_version_current));
		// The newest-version label is filled only after the server answers, so the test polls with
		// waitFor instead of asserting at once.
		waitFor(() -> text(find, R.id.tv_version_new).equals("最新版本V1.0"));
		find.findViewById(R.id.rl_version).performClick();
		waitFor(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));

		find.findViewById(R.id.rl_scan).performClick();
		// The scan is started for a result, so this queue is read instead of the plain one; the
		// same intent is used later to hand the result back.
		Intent scan = shadowOf(find).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Encodes a known text into a 200 by 200 QR matrix and paints it black on white into a
		// PNG, so CaptureActivity decodes it from the file named by its PATH extra instead of
		// using a camera.
		BitMatrix code = new QRCodeWriter().encode("offer:job/801", BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File png = File.createTempFile("code", ".png");
		ImageIO.write(image, "png", png);
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(scan).putExtra(CaptureActivity.PATH, png.getPath())).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("offer:job/801", shadowOf(capture).getResultIntent().getStringExtra("result"));
		// Delivers the capture result to the discover screen as if the scan had returned, which
		// runs its result handling.
		shadowOf(find).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

		find.findViewById(R.id.rl_about).performClick();
		next(find, OfferAboutFragment.class);
		find.findViewById(R.id.rl_agreement).performClick();
		next(find, OfferAgreementFragment.class);
		// Without a login, each of these four rows opens the login screen instead of its own page.
		for (int row : new int[] { R.id.rl_record, R.id.rl_collect, R.id.rl_shield, R.id.rl_homepage }) {
			find.findViewById(row).performClick();
			next(find, OfferLoginFragment.class);
		}
		find.findViewById(R.id.rl_help).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("是否拨打客服电话4000-000-000？", ((TextView) call.findViewById(R.id.content_text)).getText().toString());
		call.findViewById(R.id.confirm_button).performClick();
		Intent dial = shadowOf(find).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000-000-000", dial.getDataString());

		// Quitting before login only shows a toast; after login it clears the session, opens login
		// and finishes the discover screen.
		find.findViewById(R.id.rl_quit).performClick();
		assertEquals("尚未登录哦～", ShadowToast.getTextOfLatestToast());
		login();
		find.findViewById(R.id.rl_quit).performClick();
		assertEquals("", SHEnvironment.getInstance().getSession());
		next(find, OfferLoginFragment.class);
		assertTrue(find.isFinishing());
	}

	@Test
	public void accountCentreOpensChangesOnlyWhenLoggedIn() throws Exception {
		FragmentActivity find = open(OfferFindFragment.class, null);
		find.findViewById(R.id.rl_account).performClick();
		FragmentActivity account = Robolectric.buildActivity(SHContainerActivity.class, next(find, OfferAccountFragment.class)).setup().get();
		assertEquals("个人账号中心", text(account, android.R.id.title));
		ListView rows = (ListView) account.findViewById(R.id.lv_account);
		assertEquals(5, rows.getCount());
		// There are eight expected screens for five rows. Indexes 0 to 4 click rows 0 to 4 while
		// logged out, and rows 2 to 4 then open login. Indexes 5 to 7 click position i - 3 after
		// login, so rows 2 to 4 again; for example i = 6 clicks row 3 and expects OfferUpdateMail.
		Class<?>[] opens = { OfferFindByPhone.class, OfferFindByMailFragment.class, OfferLoginFragment.class, OfferLoginFragment.class,
				OfferLoginFragment.class, OfferUpdatePhone.class, OfferUpdateMail.class, OfferUpdatePassword.class };
		for (int i = 0; i < opens.length; i++) {
			if (i == 5) {
				login();
			}
			rows.performItemClick(null, i < 5 ? i : i - 3, 0);
			next(account, opens[i]);
		}
	}

	@Test
	public void versionCheckPromptsOnlyForNewerVersion() throws Exception {
		// With newVersion at 1.0.0 the check shows only the up-to-date toast, and no dialog with a
		// title view is among the shown dialogs.
		server.data.getJSONObject("config").getJSONObject("update").put("newVersion", "1.0.0");
		final FragmentActivity find = open(OfferFindFragment.class, null);
		find.findViewById(R.id.rl_version).performClick();
		waitFor(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.title_text) != null).count());

		server.data.getJSONObject("config").getJSONObject("update").put("newVersion", "1.0.10");
		// The toast is reset so that the null check below proves the newer version brings a dialog
		// and no toast.
		ShadowToast.reset();
		find.findViewById(R.id.rl_version).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
		assertEquals("最新版本V1.0.10", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString());
		assertEquals("最新版本V1.0.10", text(find, R.id.tv_version_new));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/** The screen the activity opened next, checked to be the given fragment. */
	private static Intent next(Activity from, Class<?> fragment) {
		// Robolectric removes each intent from the queue as it is read, so calls must follow the
		// clicks in the same order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(fragment.getName(), intent.getStringExtra("class"));
		return intent;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
