/*
 * Drives the app's video show screens under Robolectric against a fake server whose JSON arrays
 * live in server.data. Each test seeds those arrays, opens a screen, clicks through it, and then
 * checks both the views and what the server stored. The helpers do the repeated steps: open the
 * feed tab, unwrap its list adapter, follow a started intent into the container activity, and read
 * texts, dialogs and share intents. waitFor from the base class holds each step until an
 * asynchronous load has landed. Steps inside a test run in order, because later ones count on rows
 * and ids that earlier clicks created.
 */
package com.quavalor.offer.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.CommentAdapter;
import com.quavalor.offer.factory.TabFragmentFractory;
import com.quavalor.offer.home.OfferLoginFragment;
import com.quavalor.offer.home.OfferMainActivity;
import com.quavalor.offer.more.homepage.OfferHomePageFragment;
import com.quavalor.offer.server.OfferServer;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

/** The video show feed, a show's detail with its comments, my homepage; then the rules of likes,
 * comment deletion and the nickname. */
public class ShowJobsTest extends AppTestCase {

	/** The video show tab of the app's main screen, its first page loaded. */
	private ListView feed() throws Exception {
		// setupActivity runs the main activity through create, start and resume. Clicking rb_2
		// switches to the tab whose fragment the factory returns for TAB_SHOW.
		OfferMainActivity main = Robolectric.setupActivity(OfferMainActivity.class);
		main.findViewById(R.id.rb_2).performClick();
		final ListView list = (ListView) tab().findViewById(R.id.lv_show);
		// The first page loads asynchronously, so the list is returned only once its adapter has
		// at least one row.
		waitFor(() -> adapter(list).getCount() > 0);
		return list;
	}

	private static View tab() {
		return TabFragmentFractory.getFragmentInstance(TabFragmentFractory.TAB_SHOW).getView();
	}

	/**
	 * The list carries header or footer views, so ListView wraps the feed's own adapter in a
	 * HeaderViewListAdapter. Counts and positions here are those of the inner adapter, without the
	 * headers.
	 */
	private static android.widget.BaseAdapter adapter(ListView list) {
		return (android.widget.BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(ListView list, int pos) {
		// With null as convertView, the adapter builds a fresh row from its current data. A row
		// fetched after a waitFor therefore shows the latest load rather than what is on screen.
		return adapter(list).getView(pos, null, list);
	}

	/** The screen that a click on a view of this activity started, in the container. */
	private static FragmentActivity follow(Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
		// one start. The intent is replayed into a fully set-up SHContainerActivity.
		return (FragmentActivity) Robolectric.buildActivity(SHContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null unless the latest dialog is a SweetDialog, so a waitFor on the message
		// keeps waiting instead of failing on a cast.
		return dialog instanceof SweetDialog ? ((TextView) dialog.findViewById(R.id.content_text)).getText().toString() : null;
	}

	private static String shared(Activity a) {
		// Sharing starts a chooser, so the shared text sits in the Intent wrapped in the chooser's
		// EXTRA_INTENT extra.
		return shadowOf(a).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}

	private JSONObject show(int id) throws Exception {
		// The server keeps ids as strings, so the number is converted before the lookup. The
		// assertNull checks expect null once a row is gone.
		return OfferServer.find(server.data.getJSONArray("shows"), "ShowId", String.valueOf(id));
	}

	private JSONObject comment(int id) throws Exception {
		return OfferServer.find(server.data.getJSONArray("showcomments"), "CommentId", String.valueOf(id));
	}

	/** A show of the seeded user (from the seeded resume) with a comment by another user and a reply under it. */
	private void myShow() throws Exception {
		server.data.getJSONArray("shows").put(new JSONObject("{ShowId:3,ResumeId:2001,UserId:'1001',NickName:'小伟',ShowDes:'我的秀',"
				+ "JobPost:'产品经理',RVUrl:'video/1.mp4',LastUpdatedTime:'2015-06-03 09:00:00',EnjoyNum:2}"));
		// Comments 4 and 5 take fixed ids, so a comment posted later in a test gets the next free
		// id: 6 in the homepage test.
		server.data.getJSONArray("showcomments").put(new JSONObject("{CommentId:4,ShowId:3,ParentId:0,UserId:'1002',NickName:'娜娜',Body:'很棒'}"))
				.put(new JSONObject("{CommentId:5,ShowId:3,ParentId:4,UserId:'1003',NickName:'强子',ToUserId:'1002',ToNickName:'娜娜',Body:'同感'}"));
		// The first resume is linked to show 3. Deleting that video in the homepage test resets
		// this link to 0.
		server.data.getJSONArray("resumes").getJSONObject(0).put("ShowId", 3);
	}

	private JSONObject loginAs1001() throws Exception {
		JSONObject user = login();
		UserInfoManager.getInstance().setNewId(user.getString("UserId"));
		return user;
	}

	/** Drags the pull-to-refresh layout down by a long way. */
	private static void pull(View layout) {
		// Every event uses one down and event time. The drag starts at y 20 and moves in 40-pixel
		// steps up to 800: twenty moves, 780 pixels in all.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 800; y += 40) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	@Test
	public void feedListsPagesRefreshesLikesAndShares() throws Exception {
		JSONArray shows = server.data.getJSONArray("shows");
		for (int id = 3; id <= 12; id++) {
			// Each copy is parsed from the string of show index 1, so setting its ShowId and
			// ResumeId leaves the original untouched. Ids 3 to 12 add ten shows.
			shows.put(new JSONObject(shows.getJSONObject(1).toString()).put("ShowId", id).put("ResumeId", 0));
		}
		// a show just released, its video still under review, is not listed
		shows.put(new JSONObject(shows.getJSONObject(1).toString()).put("ShowId", 13).put("ResumeId", 0).put("RVUrl", ""));
		final ListView list = feed();
		// Only the first page of 10 rows is loaded, although more shows qualify.
		assertEquals(10, adapter(list).getCount());
		View first = row(list, 0);
		assertEquals("娜娜", text(first, R.id.tv_name));
		assertEquals("2015-06-02", text(first, R.id.tv_time));
		assertEquals("市场专员", text(first, R.id.tv_intent_content));
		assertEquals("3", text(first, R.id.btn_comment));
		// Selecting the last row, idling briefly for layout, and then scrolling past the end makes
		// the list load the second page. The count then reaches 12, and show 13 is still left out.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.scrollListBy(2000);
		waitFor(() -> adapter(list).getCount() == 12);

		// Row 1 is show 2. The first like sets its count to 1. A second click on the same row is
		// not counted, so the server keeps EnjoyNum at 1.
		row(list, 1).findViewById(R.id.tv_zan).performClick();
		waitFor(() -> "1".equals(text(row(list, 1), R.id.tv_zan)));
		row(list, 1).findViewById(R.id.tv_zan).performClick();
		assertEquals(1, show(2).getInt("EnjoyNum"));
		Activity main = (Activity) list.getContext();
		row(list, 0).findViewById(R.id.btn_share).performClick();
		assertEquals("优职视频秀\nhttp://mobile.jobshow.example/ShowShare?ShowId=1", shared(main));
		// The comment button opens the detail screen in the container for show 1, with isAutoStart
		// passed as false.
		row(list, 0).findViewById(R.id.btn_comment).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OfferShowDetailFragment.class.getName(), detail.getStringExtra("class"));
		assertEquals(1, detail.getIntExtra("id", 0));
		assertFalse(detail.getBooleanExtra("isAutoStart", true));

		// The text is changed on the server only, so it can reach row 0 only through the refresh.
		show(1).put("ShowDes", "刚刚更新的介绍");
		// The list is scrolled back to its first row, and the test waits for that before dragging.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		pull(tab().findViewById(R.id.refresh));
		// Refreshing reloads only the first page, so the count drops from 12 back to 10.
		waitFor(() -> adapter(list).getCount() == 10 && "刚刚更新的介绍".equals(text(row(list, 0), R.id.tv_intro)));
	}

	@Test
	public void detailPlaysLikesSharesAndKeepsTheCommentTree() throws Exception {
		ListView list = feed();
		// The start button opens the detail for show 1. The later isPlaying check shows the video
		// already running.
		row(list, 0).findViewById(R.id.btn_start).performClick();
		final FragmentActivity detail = follow((Activity) list.getContext());
		final ExpandableListView tree = (ExpandableListView) detail.findViewById(R.id.elv_comment);
		final CommentAdapter comments = (CommentAdapter) tree.getExpandableListAdapter();
		// Show 1 starts with two top-level comments. Each is a group of the expandable list, with
		// its replies as children.
		waitFor(() -> comments.getGroupCount() == 2);
		VideoView video = (VideoView) detail.findViewById(R.id.videoview);
		assertEquals("video/show1.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		View thread = comments.getGroupView(0, true, null, tree);
		Spanned body = (Spanned) ((TextView) thread.findViewById(R.id.tv_comment_parent)).getText();
		// The emoji code in the comment body is drawn as exactly one ImageSpan.
		assertEquals(1, body.getSpans(0, body.length(), ImageSpan.class).length);
		assertEquals("强子", text(thread, R.id.tv_nickname));
		// A reply row puts the author, an @, the replied-to name and the body into one text. Here
		// the emoji code stays as plain text.
		assertEquals("娜娜@强子 谢谢[emoji_2]", text(comments.getChildView(0, 0, true, null, tree), R.id.tv_nickname));

		detail.findViewById(R.id.btn_send).performClick();
		// Sending while signed out opens the login screen instead of posting anything.
		assertEquals(OfferLoginFragment.class.getName(), shadowOf(detail).getNextStartedActivity().getStringExtra("class"));
		loginAs1001();
		detail.findViewById(R.id.tv_zan).performClick();
		// Once the user is signed in, the like counts and takes the count to 4.
		waitFor(() -> "4".equals(text(detail, R.id.tv_zan)));
		detail.findViewById(R.id.btn_share).performClick();
		assertEquals("星途视频秀\nhttp://mobile.jobshow.example/ShowShare?ShowId=1", shared(detail));

		final EditText message = (EditText) detail.findViewById(R.id.et_sendmessage);
		message.setText("好样的[emoji_3]");
		detail.findViewById(R.id.btn_send).performClick();
		waitFor(() -> comments.getGroupCount() == 3 && "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new comment gets id 4, after the seeded comments. Its emoji code is stored exactly
		// as typed.
		assertEquals("好样的[emoji_3]", comment(4).getString("Body"));
		// Clicking group 0 makes the next send a reply to that comment's author, which the hint
		// names.
		tree.performItemClick(null, 0, 0);
		assertEquals("回复@强子：", message.getHint().toString());
		message.setText("同意");
		detail.findViewById(R.id.btn_send).performClick();
		// The reply becomes the second child of group 0. Its author is shown as 我.
		waitFor(() -> comments.getChildrenCount(0) == 2);
		assertEquals("我@强子 同意", text(comments.getChildView(0, 1, true, null, tree), R.id.tv_nickname));

		// Delete is hidden on group 0, which another user wrote, and offered on group 1, comment
		// 3, written by the signed-in user.
		assertEquals(View.INVISIBLE, comments.getGroupView(0, true, null, tree).findViewById(R.id.tv_delete).getVisibility());
		View mine = comments.getGroupView(1, true, null, tree);
		assertEquals("我", text(mine, R.id.tv_nickname));
		mine.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(comment(3));

		// after the reply, a new comment is a comment on the show again
		assertEquals("说点什么吧", message.getHint().toString());
		message.setText("再说一句");
		detail.findViewById(R.id.btn_send).performClick();
		// Id 5 went to the reply, so this post gets id 6.
		waitFor(() -> comment(6) != null);
		assertEquals(0, comment(6).getInt("ParentId"));
	}

	/** A picture file of this size, as the camera or the gallery leaves it. */
	private static File picture(File file, int width, int height) throws Exception {
		// Writes an all-black PNG of the given size. The parent folders are made first, because
		// ImageIO.write cannot open a file in a missing folder.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private void choosePhoto(FragmentActivity home, int item, Intent result) throws Exception {
		home.findViewById(R.id.iv_head).performClick();
		// The test uses item 0 for the camera and item 1 for the gallery. The started intent is
		// answered with RESULT_OK and the given data.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, result);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// Toasts are cleared so that the next upload's wait cannot match this toast.
		ShadowToast.reset();
	}

	private int photoWidth(JSONObject user) throws Exception {
		// Photo holds the uploaded image as Base64. Decoding it and reading it back gives the
		// width the app sent.
		return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(user.getString("Photo")))).getWidth();
	}

	@Test
	public void homepageUploadsPhotoListsMyShowsAndRepliesToTheirComments() throws Exception {
		myShow();
		ListView list = feed();
		Activity main = (Activity) list.getContext();
		tab().findViewById(R.id.right_button).performClick();
		// With nobody signed in, the homepage button opens the login screen instead.
		assertEquals(OfferLoginFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("class"));
		JSONObject user = loginAs1001();
		tab().findViewById(R.id.right_button).performClick();
		final FragmentActivity home = follow(main);
		waitFor(() -> "小伟".equals(text(home, R.id.tv_nickname)));

		// The camera answer carries no data, so the picture must already sit at this path in
		// external storage.
		picture(new File(Environment.getExternalStorageDirectory(), "quavalor_temp.png"), 240, 120);
		choosePhoto(home, 0, null);
		// Both uploads come out at a quarter of the source width: 240 becomes 60, and 480 becomes
		// 120.
		assertEquals(60, photoWidth(user));
		choosePhoto(home, 1, new Intent().setData(Uri.fromFile(picture(new File(home.getCacheDir(), "g.png"), 480, 240))));
		assertEquals(120, photoWidth(user));
		tab().findViewById(R.id.right_button).performClick();
		final ImageView head = (ImageView) follow(main).findViewById(R.id.iv_head);
		// A freshly opened homepage must show the new photo, 120 pixels wide.
		waitFor(() -> shownBitmap(head) != null && shownBitmap(head).getWidth() == 120);

		final ListView videos = (ListView) home.findViewById(R.id.lv_video);
		waitFor(() -> adapter(videos).getCount() == 1);
		View mine = row(videos, 0);
		// Show 3 has two comments: comment 4 and its reply 5.
		assertEquals("2", text(mine, R.id.tv_comment));
		mine.findViewById(R.id.img_video_snap).performClick();
		assertEquals(3, shadowOf(home).getNextStartedActivity().getIntExtra("id", 0));

		home.findViewById(R.id.rb_1).performClick();
		// The dynamic list exists only after the switch to rb_1, hence the wait for its view.
		waitFor(() -> home.findViewById(R.id.lv_dynamic) != null);
		final ExpandableListView dynamic = (ExpandableListView) home.findViewById(R.id.lv_dynamic);
		// There is one group, comment 4, with reply 5 as its child.
		waitFor(() -> dynamic.getExpandableListAdapter().getGroupCount() == 1);
		dynamic.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_bottom).getVisibility());
		assertEquals("回复@娜娜：", ((EditText) home.findViewById(R.id.et_sendmessage)).getHint().toString());
		((EditText) home.findViewById(R.id.et_sendmessage)).setText("谢谢支持");
		home.findViewById(R.id.btn_send).performClick();
		waitFor(() -> dynamic.getExpandableListAdapter().getChildrenCount(0) == 2);
		JSONObject reply = comment(6);
		// The reply is filed under comment 4 on show 3 and addressed to that comment's author,
		// 1002.
		assertEquals(4, reply.getInt("ParentId"));
		assertEquals(3, reply.getInt("ShowId"));
		assertEquals("1002", reply.getString("ToUserId"));

		home.findViewById(R.id.rb_0).performClick();
		row(videos, 0).findViewById(R.id.tv_delete).performClick();
		// Deleting a video asks for confirmation first. Confirming removes show 3 and clears the
		// resume's ShowId.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		waitFor(() -> adapter(videos).getCount() == 0);
		assertNull(show(3));
		assertEquals(0, server.data.getJSONArray("resumes").getJSONObject(0).getInt("ShowId"));
	}

	@Test
	public void aViewerLikesAShowOnlyOnce() throws Exception {
		loginAs1001();
		final ListView list = feed();
		row(list, 1).findViewById(R.id.btn_start).performClick();
		final FragmentActivity detail = follow((Activity) list.getContext());
		// The detail for show 2 opens with no likes, before the like made from the feed.
		waitFor(() -> "0".equals(text(detail, R.id.tv_zan)));
		row(list, 1).findViewById(R.id.tv_zan).performClick();
		waitFor(() -> "1".equals(text(row(list, 1), R.id.tv_zan)));
		detail.findViewById(R.id.tv_zan).performClick();
		// This screen never saw the first like, yet the second like is refused with a dialog, and
		// the server count stays 1.
		waitFor(() -> "您已经赞过了".equals(dialogText()));
		assertEquals(1, show(2).getInt("EnjoyNum"));
	}

	@Test
	public void theShowOwnerMayDeleteAnyCommentOnIt() throws Exception {
		myShow();
		loginAs1001();
		FragmentActivity detail = open(OfferShowDetailFragment.class, new Intent().putExtra("id", 3));
		final ExpandableListView tree = (ExpandableListView) detail.findViewById(R.id.elv_comment);
		final CommentAdapter comments = (CommentAdapter) tree.getExpandableListAdapter();
		waitFor(() -> comments.getGroupCount() == 1);
		// Signed in as the show's owner, the user sees delete even on reply 5, written by a third
		// user.
		assertEquals(View.VISIBLE, comments.getChildView(0, 0, true, null, tree).findViewById(R.id.tv_delete).getVisibility());
		comments.getGroupView(0, true, null, tree).findViewById(R.id.tv_delete).performClick();
		// Deleting comment 4 removes its reply 5 as well.
		waitFor(() -> comments.getGroupCount() == 0);
		assertNull(comment(4));
		assertNull(comment(5));
	}

	@Test
	public void anEmptyNicknameIsRefusedOnLeaving() throws Exception {
		JSONObject user = login();
		ActivityController<SHContainerActivity> controller = Robolectric.buildActivity(SHContainerActivity.class,
				new Intent().putExtra("class", OfferHomePageFragment.class.getName())).setup();
		final SHContainerActivity home = controller.get();
		waitFor(() -> "小伟".equals(text(home, R.id.tv_nickname)));
		home.findViewById(R.id.tv_update_nickname).performClick();
		EditText name = (EditText) home.findViewById(R.id.tv_nickname);
		// A name made only of spaces counts as empty.
		name.setText("  ");
		home.findViewById(R.id.ll_back).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// While the name is blank, the back key is consumed and the screen stays open.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(home.isFinishing());
		name.setText("伟哥");
		home.findViewById(R.id.ll_back).performClick();
		assertTrue(home.isFinishing());
		// After the screen is destroyed, the test waits for the new name in UserInfoManager and in
		// the server's user record.
		controller.destroy();
		waitFor(() -> "伟哥".equals(UserInfoManager.getInstance().getNickName()));
		assertEquals("伟哥", user.getString("NickName"));
	}
}
