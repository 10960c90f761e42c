/*
 * Opens the message screen from the resume list after login and checks its two tabs of interview
 * and offer notices. Each tab is a ViewPager child fragment, found by its "android:switcher" tag.
 * An interview row opens its detail screen: the address opens the map, and agreeing updates the
 * server notice and finishes with RESULT_OK. Once that result is passed back, the row shows as
 * accepted. The second test refuses an interview through a confirm dialog, where cancel changes
 * nothing.
 */
package com.quavalor.offer.more.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavalor.base.SHContainerActivity;
import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.job.OfferComDetailFragment;
import com.quavalor.offer.map.OfferCompanyMapActivity;
import com.quavalor.offer.resume.OfferResumeListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Interview and offer notices from the resume list's "消息", an interview's detail and answer, an offer's text. */
public class MsgJobsTest extends AppTestCase {

	@Test
	public void listsNoticesAcceptsInterviewAndShowsOffer() throws Exception {
		login();
		FragmentActivity resumes = open(OfferResumeListFragment.class, null);
		// On the resume list the ll_back button is the way into the message screen.
		resumes.findViewById(R.id.ll_back).performClick();
		Intent msgIntent = shadowOf(resumes).getNextStartedActivity();
		assertEquals(OfferMsgFragment.class.getName(), msgIntent.getStringExtra("class"));
		final FragmentActivity msg = Robolectric.buildActivity(SHContainerActivity.class, msgIntent).setup().get();
		// The tabs are expected to hold two interviews and one offer. rows returns -1 until a
		// tab's fragment has a view, so waitFor keeps polling until the lists exist and are
		// filled.
		waitFor(() -> rows(msg, 0) == 2 && rows(msg, 1) == 1);
		View first = row(msg, 0, 0);
		assertEquals("星辰科技有限公司", text(first, R.id.tv_com_name));
		assertEquals("2015-03-20 14:30", text(first, R.id.tv_interview_time));
		// The first interview is new and not yet accepted, while the second is already accepted.
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_new).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.iv_accept).getVisibility());
		assertEquals(View.VISIBLE, row(msg, 0, 1).findViewById(R.id.iv_accept).getVisibility());

		list(msg, 0).performItemClick(first, 0, 0);
		Intent detailIntent = shadowOf(msg).getNextStartedActivity();
		// The detail intent carries the interview's id, 1 for the first row, and the detail screen
		// loads by that id.
		assertEquals(1, detailIntent.getIntExtra("id", 0));
		final FragmentActivity detail = Robolectric.buildActivity(SHContainerActivity.class, detailIntent).setup().get();
		// The company text is filled only after the detail loads, so the test waits for it to be
		// non-empty.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_company).length() > 0);
		assertEquals("星辰科技有限公司", text(detail.getWindow().getDecorView(), R.id.tv_company));
		assertEquals("请带好简历和作品。", text(detail.getWindow().getDecorView(), R.id.tv_require).trim());
		detail.findViewById(R.id.tv_address).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(OfferCompanyMapActivity.class.getName(), map.getComponent().getClassName());
		// The map intent carries the company's longitude, compared with a 0.001 tolerance.
		assertEquals(116.31, map.getDoubleExtra("Lng", 0), 0.001);
		detail.findViewById(R.id.btn_agree).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("已同意", server.data.getJSONArray("interviews").getJSONObject(0).getString("Status"));

		// Passing the detail's result back makes the list refresh; afterwards the row shows
		// accepted and no longer new.
		shadowOf(msg).receiveResult(detailIntent, Activity.RESULT_OK, null);
		waitFor(() -> row(msg, 0, 0).findViewById(R.id.iv_accept).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, row(msg, 0, 0).findViewById(R.id.iv_new).getVisibility());

		((RadioGroup) msg.findViewById(R.id.rg)).getChildAt(1).performClick();
		View offer = row(msg, 1, 0);
		assertEquals("入职时间：", text(offer, R.id.lable_time));
		list(msg, 1).performItemClick(offer, 0, 0);
		FragmentActivity admit = Robolectric.buildActivity(SHContainerActivity.class, shadowOf(msg).getNextStartedActivity()).setup().get();
		assertEquals("录取通知", text(admit.getWindow().getDecorView(), android.R.id.title));
		assertEquals("恭喜您被录用为Android工程师。", text(admit.getWindow().getDecorView(), R.id.tv_admit).trim());
	}

	@Test
	public void refusalNeedsConfirmation() throws Exception {
		login();
		// The detail screen is opened directly with interview id 1, and its buttons become visible
		// only once the notice has loaded.
		final FragmentActivity detail = open(OfferInterviewDetailFragment.class, new Intent().putExtra("id", 1));
		waitFor(() -> detail.findViewById(R.id.ll_button).getVisibility() == View.VISIBLE);
		final JSONObject notice = server.data.getJSONArray("interviews").getJSONObject(0);
		// Tapping the company block opens the company detail page.
		detail.findViewById(R.id.ll_com).performClick();
		assertEquals(OfferComDetailFragment.class.getName(), shadowOf(detail).getNextStartedActivity().getStringExtra("class"));
		detail.findViewById(R.id.btn_refuse).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定拒绝该公司的面试邀请么?", text(ask.getWindow().getDecorView(), R.id.content_text));
		// Cancel closes the dialog and leaves the notice unconfirmed and the screen open.
		ask.findViewById(R.id.cancel_button).performClick();
		assertFalse(ask.isShowing());
		assertEquals("未确认", notice.getString("Status"));
		assertFalse(detail.isFinishing());

		detail.findViewById(R.id.btn_refuse).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("已拒绝", notice.getString("Status"));
		assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(detail).getResultCode() == Activity.RESULT_OK);
	}

	private static ListView list(FragmentActivity msg, int tab) {
		Fragment host = msg.getSupportFragmentManager().findFragmentById(R.id.root);
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
		// finds a tab's page without going through the adapter.
		Fragment f = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_contains + ":" + tab);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_interview);
	}

	private static int rows(FragmentActivity msg, int tab) {
		ListView list = list(msg, tab);
		// Footer views are subtracted so only notice rows are counted; a missing list gives -1,
		// which never equals an expected count.
		return list == null ? -1 : list.getCount() - list.getFooterViewsCount();
	}

	private static View row(FragmentActivity msg, int tab, int position) {
		ListView list = list(msg, tab);
		// Builds the row view straight from the adapter, so it works for rows that are not laid
		// out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
