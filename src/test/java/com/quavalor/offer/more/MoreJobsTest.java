/*
 * Exercises three screens in Robolectric: the agreement page's title, body text and back button;
 * feedback validation up to a stored submission; and the company block list's add and delete round
 * trip. Effects on the server are checked in server.data, the JSON the server from AppTestCase
 * holds, and asynchronous steps are awaited with waitFor.
 */
package com.quavalor.offer.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.home.OfferAgreementFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The agreement page, feedback and company blocking. */
public class MoreJobsTest extends AppTestCase {

	@Test
	public void agreementOpensWithTitleAndTextAndBackCloses() {
		FragmentActivity activity = open(OfferAgreementFragment.class, null);
		assertEquals("示例用户注册协议", ((TextView) activity.findViewById(android.R.id.title)).getText().toString());
		// The body text has no id of its own, so it is reached as the first child of the
		// ScrollView that is the second child of the title bar's parent.
		ViewGroup page = (ViewGroup) activity.findViewById(R.id.detailTitlebar).getParent();
		String text = ((TextView) ((ScrollView) page.getChildAt(1)).getChildAt(0)).getText().toString();
		// The text is passed as the failure message so a failing check prints what was shown.
		assertTrue(text, text.startsWith("一、账号与密码") && text.contains("视频秀") && text.contains("个人信息"));
		activity.findViewById(R.id.ll_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedbackRefusesBadInputThenIsStored() throws Exception {
		final JSONObject user = login();
		final FragmentActivity activity = open(OfferFeedBackFragment.class, null);
		EditText content = (EditText) activity.findViewById(R.id.et_feedback_content);
		EditText phone = (EditText) activity.findViewById(R.id.et_feedback_phonenum);
		// Each click meets the next rule in order: empty content, empty phone, then a phone value
		// of "12345" that is refused. Only the fourth click, with an 11-digit number, submits.
		activity.findViewById(R.id.btn_commit).performClick();
		assertEquals("请输入您的反馈内容哦~", ShadowToast.getTextOfLatestToast());
		content.setText("搜索太慢");
		activity.findViewById(R.id.btn_commit).performClick();
		assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("12345");
		activity.findViewById(R.id.btn_commit).performClick();
		assertEquals("您输入的是手机号码么？", ShadowToast.getTextOfLatestToast());
		phone.setText("13912345678");
		activity.findViewById(R.id.btn_commit).performClick();
		// The activity finishes only after submission, which runs asynchronously, so the toast and
		// stored-row checks come after this wait.
		waitFor(() -> activity.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = server.data.getJSONArray("feedback").getJSONObject(0);
		assertEquals("搜索太慢", stored.getString("Content"));
		assertEquals("13912345678", stored.getString("Mobile"));
		// The stored feedback carries the logged-in user's id, taken from the login result.
		assertEquals(user.getString("UserId"), stored.getString("UserId"));
	}

	@Test
	public void shieldBlocksSuggestedCompanyAndDeletesIt() throws Exception {
		login();
		FragmentActivity activity = open(OfferSheildFragment.class, null);
		final ListView list = (ListView) activity.findViewById(R.id.lv_shield);
		// The list adapter is set once the server answers; this freshly logged-in user starts with
		// no blocked companies.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());

		activity.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());

		final AutoCompleteTextView name = (AutoCompleteTextView) activity.findViewById(R.id.et_content);
		name.setText("星光传媒有限公司");
		// Typing triggers a suggestion lookup, and the adapter appears when it returns, with the
		// typed name as its first suggestion.
		waitFor(() -> name.getAdapter() != null);
		assertEquals("星光传媒有限公司", name.getAdapter().getItem(0));
		activity.findViewById(R.id.btn_confirm).performClick();
		final JSONArray blocked = server.data.getJSONArray("blocked");
		waitFor(() -> blocked.length() == 1 && list.getAdapter().getCount() == 1);
		// The blocked entry is stored by CompanyID, which for this name is expected to be 2.
		assertEquals(2, blocked.getJSONObject(0).getInt("CompanyID"));
		assertEquals("屏蔽成功", ShadowToast.getTextOfLatestToast());
		// A successful block also clears the input field.
		assertEquals("", name.getText().toString());

		// getView builds the row directly, so its delete control can be clicked without laying out
		// the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("星光传媒有限公司", ((TextView) row.findViewById(R.id.tv_shield_item)).getText().toString());
		row.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> blocked.length() == 0 && list.getAdapter().getCount() == 0);
		// Deleting a row updates the list in place and leaves the screen open.
		assertFalse(activity.isFinishing());
	}
}
