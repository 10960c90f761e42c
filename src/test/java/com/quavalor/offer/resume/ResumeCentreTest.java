/*
 * Exercises the resume centre on the main activity's me tab under Robolectric, using the test
 * server's seeded user and resumes. It covers renaming, settings, refresh, cancelling a video show
 * and deleting rows, and creating a resume behind the login and personal-information gates. It
 * also covers the detail screen's industry, function, recording and work-experience actions, the
 * personal-information form with its photo upload and field checks, and the video report and promo
 * video. Tests edit server.data in place, then broadcast a refresh or pull the list so the screens
 * reload it. Dialogs, toasts and popups are read from Robolectric's shadows, so each check sees
 * only the latest one.
 */
package com.quavalor.offer.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.next.net.SHTask;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.factory.TabFragmentFractory;
import com.quavalor.offer.home.OfferLoginFragment;
import com.quavalor.offer.home.OfferMainActivity;
import com.quavalor.offer.industry.OfferIndustryFragment;
import com.quavalor.offer.job.date.OfferDateFragment;
import com.quavalor.offer.more.account.OfferUpdateMail;
import com.quavalor.offer.more.account.OfferUpdatePhone;
import com.quavalor.offer.video.MediaRecorderActivity;
import com.quavalor.offer.video.OfferShowVideoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The resume centre from the me tab (list, create, detail, personal information, report
 * and promotional video), then the rules they rest on. */
public class ResumeCentreTest extends AppTestCase {
	/**
	 * With this check status code, a motto tap opens the video report. With the other codes used
	 * here, the tap gives the wait-for-approval toast instead.
	 */
	private static final String APPROVED = "FB7A67B8-2C1C-46E8-A001-8143FDA92F66";
	private Activity main;

	private JSONObject resume() throws Exception {
		// First seeded resume, ID 2001 in these tests. It is edited in place, so the next server
		// read sees the change.
		return server.data.getJSONArray("resumes").getJSONObject(0);
	}

	private JSONObject user() throws Exception {
		// First seeded user, read back to check what the app's saves wrote.
		return server.data.getJSONArray("users").getJSONObject(0);
	}

	/** Starts the app on its me tab and waits for the resume list to show this many rows. */
	private void meTab(int rows) throws Exception {
		main = Robolectric.setupActivity(OfferMainActivity.class);
		// rb_3 is the me tab's button, and TAB_ME is its fragment in the helpers.
		main.findViewById(R.id.rb_3).performClick();
		waitRows(rows);
	}

	private View list(int id) {
		// Looks up an id inside the me-tab fragment's view, such as the list, its refresh layout
		// or the add buttons. It works only after that fragment has a view.
		return TabFragmentFractory.getFragmentInstance(TabFragmentFractory.TAB_ME).getView().findViewById(id);
	}

	private void waitRows(final int rows) throws Exception {
		// The adapter is checked first because a list with no adapter reports 0 items, which would
		// end a wait for zero rows before loading finished.
		waitFor(() -> ((ListView) list(R.id.list)).getAdapter() != null && ((ListView) list(R.id.list)).getCount() == rows);
	}

	/** A row of the list (as its adapter makes it, with its buttons wired). */
	private View row(int i) {
		ListView lv = (ListView) list(R.id.list);
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String dialogText() {
		// Reads the body of the latest app message dialog, which is where validation and
		// confirmation texts appear.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content_text);
	}

	private Intent next(Activity from, Class<?> fragment) {
		// Pops the next started activity and checks that it targets the given fragment through the
		// container's "class" extra. Because it pops, a second call sees the activity started
		// after this one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(fragment.getName(), intent.getStringExtra("class"));
		return intent;
	}

	private static FragmentActivity start(Intent intent) {
		// Starting SHContainerActivity with the captured intent creates the fragment it names.
		return Robolectric.buildActivity(SHContainerActivity.class, intent).setup().get();
	}

	private static void pick(int item) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
	}

	private static PopupWindow popup() {
		// Returns the popup most recently shown in the application, or null if none was shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void listRenamesSetsRefreshesCancelsShowAndDeletes() throws Exception {
		login();
		// A show record for resume 2001, plus ShowId 7 on the resume itself, puts the first row in
		// the released state that the release button cancels further down.
		server.data.put("shows", new JSONArray().put(new JSONObject().put("ShowId", 7).put("ResumeId", 2001).put("UserId", "1001")));
		resume().put("ShowId", 7);
		meTab(2);
		assertEquals("我的简历", text(row(0), R.id.btn_resume_name));
		assertEquals("2015-06-01", text(row(0), R.id.tv_resume_updatetime));
		assertEquals("未完成", text(row(0), R.id.tv_resume_state));
		assertEquals("完成", text(row(1), R.id.tv_resume_state));

		row(0).findViewById(R.id.btn_resume_name).performClick();
		((EditText) popup().getContentView().findViewById(R.id.et_name)).setText("");
		popup().getContentView().findViewById(R.id.btn_save).performClick();
		assertEquals("请填写简历名字", ShadowToast.getTextOfLatestToast());
		row(0).findViewById(R.id.btn_resume_name).performClick();
		((EditText) popup().getContentView().findViewById(R.id.et_name)).setText("销售 & 市场");
		popup().getContentView().findViewById(R.id.btn_save).performClick();
		waitFor(() -> text(row(0), R.id.btn_resume_name).equals("销售 & 市场"));

		row(0).findViewById(R.id.btn_resume_setting).performClick();
		((ListView) popup().getContentView().findViewById(R.id.lv_option)).performItemClick(null, 2, 0);
		waitFor(() -> "简历设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", resume().getString("IsPublic"));

		row(0).findViewById(R.id.btn_resume_refresh).performClick();
		// Today's date is formatted the same way as the row's update time (yyyy-MM-dd).
		final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		waitFor(() -> text(row(0), R.id.tv_resume_updatetime).equals(today));
		assertEquals("简历刷新成功", ShadowToast.getTextOfLatestToast());

		// With a show released, this button cancels it. The server's shows array empties and the
		// button relabels to release.
		row(0).findViewById(R.id.btn_resume_release).performClick();
		waitFor(() -> text(row(0), R.id.btn_resume_release).equals("发布视频秀"));
		assertEquals("发布视频秀已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.data.getJSONArray("shows").length());

		// A copy of the resume under ResumeID 2003 gives the server a third row for the pull below
		// to fetch.
		server.data.getJSONArray("resumes").put(new JSONObject(resume().toString()).put("ResumeID", 2003));
		// Raw action codes 0, 2 and 1 are DOWN, MOVE and UP. The finger goes from y 50 to 400, a
		// 350-pixel drag that starts a refresh.
		list(R.id.refresh).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 100, 50, 0));
		list(R.id.refresh).dispatchTouchEvent(MotionEvent.obtain(0, 10, 2, 100, 400, 0));
		list(R.id.refresh).dispatchTouchEvent(MotionEvent.obtain(0, 20, 1, 100, 400, 0));
		waitRows(3);

		// Deletes the added third row after the confirm dialog. Both the list and the server drop
		// back to two resumes.
		row(2).findViewById(R.id.btn_resume_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		waitRows(2);
		assertEquals("简历删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.data.getJSONArray("resumes").length());
	}

	@Test
	public void createAsksForLoginThenPersonalInfoThenRecordsFirstQuestion() throws Exception {
		meTab(0);
		// Before login, nothing is started and the no-resume panel shows. Its add button
		// (btn_add1) opens login with complete=true instead of creating a resume.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(View.VISIBLE, list(R.id.rl_noresume).getVisibility());
		list(R.id.btn_add1).performClick();
		assertTrue(next(main, OfferLoginFragment.class).getBooleanExtra("complete", false));

		login();
		// Status 1 on this broadcast makes the tab load the now logged-in user's two resumes.
		main.sendBroadcast(new Intent("intent_login_status_changed").putExtra("status", 1));
		waitRows(2);
		// While personal information is marked unfilled, add opens the personal-information form
		// with isFirst false instead of creating a resume.
		UserInfoManager.getInstance().setPersonInfoState(false);
		list(R.id.btn_add).performClick();
		assertFalse(next(main, SelfInfoFragment.class).getBooleanExtra("isFirst", true));

		UserInfoManager.getInstance().setPersonInfoState(true);
		list(R.id.btn_add).performClick();
		// A one-slot array lets the lambda store the intent it pops, since getNextStartedActivity
		// removes it and a local could not be assigned there.
		final Intent[] recorder = new Intent[1];
		waitFor(() -> (recorder[0] = shadowOf(main).getNextStartedActivity()) != null);
		// The recorder is started by component, not through the container. It gets new resume
		// 2003, question 1, and the three-question list as a JSON string.
		assertEquals(MediaRecorderActivity.class.getName(), recorder[0].getComponent().getClassName());
		assertEquals(2003, recorder[0].getIntExtra("ResumeID", 0));
		assertEquals(1, recorder[0].getIntExtra("RecordIndex", 0));
		assertEquals(3, new JSONArray(recorder[0].getStringExtra("QuestionnaireList")).length());
		waitRows(3);

		// Status 0 on the same broadcast empties the list.
		main.sendBroadcast(new Intent("intent_login_status_changed").putExtra("status", 0));
		waitRows(0);
	}

	@Test
	public void detailShowsProfileVideoJobTargetAndWorkExperiences() throws Exception {
		login();
		// Clips are keyed by file name. The keys present decide what the record dialog's item 1
		// leads to further down, once with all three and once after 2.mp4 is removed.
		resume().put("Clips", new JSONObject().put("1.mp4", "b2xk").put("2.mp4", "b2xk").put("3.mp4", "b2xk"))
				.put("RVUrl", "video/2001.mp4").put("VideoCheckStatusCode", APPROVED).put("VideoCheckStatus", "审核通过");
		meTab(2);
		ListView lv = (ListView) list(R.id.list);
		lv.performItemClick(row(0), 0, 0);
		final FragmentActivity detail = start(next(main, OfferResumeDetailFragment.class));
		waitFor(() -> text(detail, R.id.tv_name).equals("张伟"));
		// The six fields are joined with spaces so that one assertion checks them all in order.
		assertEquals("男 1990-05-12 本科 3-5年 北京理工大学 审核通过", text(detail, R.id.tv_sex) + " " + text(detail, R.id.tv_brithday)
				+ " " + text(detail, R.id.tv_education) + " " + text(detail, R.id.tv_work_time) + " "
				+ text(detail, R.id.tv_school) + " " + text(detail, R.id.tv_video_state));
		// The player gets RVUrl exactly as stored, as a relative path.
		assertEquals("video/2001.mp4", shadowOf((VideoView) detail.findViewById(R.id.videoview)).getVideoURIString());

		detail.findViewById(R.id.rl_industry).performClick();
		Intent industry = next(detail, OfferIndustryFragment.class);
		// Returning a pick as the industry screen's result makes the detail save it to the server,
		// which the next wait reads back.
		shadowOf(detail).receiveResult(industry, Activity.RESULT_OK,
				new Intent().putExtra("data", (Serializable) CommonUtil.getSelectedCategory("V11", "银行")));
		waitFor(() -> "V11".equals(resume().getString("JobIndustryCode")));
		detail.findViewById(R.id.rl_function).performClick();
		// An empty function pick is refused with a dialog and not saved.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", (Serializable) CommonUtil.getSelectedCategory("", "")));
		assertEquals("职能是必选项哦～", dialogText());

		// Taps again on each poll because early taps can land while a ProgressDialog is up.
		// ProgressDialog is itself an AlertDialog, so it is excluded explicitly before the choice
		// dialog is accepted.
		waitFor(() -> {
			detail.findViewById(R.id.btn_record).performClick();
			return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog() instanceof AlertDialog;
		});
		pick(1);
		Intent record = shadowOf(detail).getNextStartedActivity();
		// With all three clips present, item 1 asks to record question 2 alone (AllQues false).
		assertEquals(2, record.getIntExtra("RecordIndex", 0));
		assertFalse(record.getBooleanExtra("AllQues", true));
		resume().getJSONObject("Clips").remove("2.mp4");
		// The refresh broadcast reloads the resume without clip 2. The dialog then has 3 items,
		// and item 1 leads to question 3.
		detail.sendBroadcast(new Intent("intent_action_refresh_resume"));
		waitFor(() -> {
			detail.findViewById(R.id.btn_record).performClick();
			return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog() instanceof AlertDialog
					&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 3;
		});
		pick(1);
		assertEquals(3, shadowOf(detail).getNextStartedActivity().getIntExtra("RecordIndex", 0));

		ListView works = (ListView) detail.findViewById(R.id.list);
		// The row is built from the adapter, so its delete button is wired even though the row is
		// not attached to the list.
		View work = works.getAdapter().getView(0, null, works);
		assertEquals("2012-07至2014-06", text(work, R.id.tv_content_time));
		works.performItemClick(work, 0, 0);
		assertEquals("星辰科技有限公司", new JSONObject(next(detail, OfferExperienceFragment.class).getStringExtra("detail")).getString("CompanyName"));
		detail.findViewById(R.id.btn_add_exp).performClick();
		assertEquals(2001, next(detail, OfferExperienceFragment.class).getIntExtra("ResumeID", 0));
		// After the confirm, the server's WorkExperiences array and the adapter are both empty.
		work.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, resume().getJSONArray("WorkExperiences").length());
		assertEquals(0, works.getAdapter().getCount());
	}

	/** Taps the birthday, lets the calendar open and taps the day of the shown month. */
	private static void birthday(Activity a, String day) {
		a.findViewById(R.id.tv_birth).performClick();
		// Idling one second lets the calendar's opening animation finish, so its day cells exist
		// before they are searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		find((ViewGroup) a.findViewById(R.id.LinearLayout_second), day).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Depth-first search for a leaf whose text equals the given text. Every leaf must be a
	 * TextView, or the cast fails. If the text appears twice, the earlier one in child order wins.
	 */
	private static View find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			View found = v instanceof ViewGroup ? find((ViewGroup) v, text) : text.equals(((TextView) v).getText().toString()) ? v : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Taps a row that opens OfferDateFragment with the expected flag (2 for education, 3 for work
	 * years in these tests), then returns a code and value as its result.
	 */
	private void choose(Activity a, int row, int flag, String code, String value) {
		a.findViewById(row).performClick();
		Intent picker = next(a, OfferDateFragment.class);
		assertEquals(flag, picker.getIntExtra("flag", 0));
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("CodeID", code).putExtra("CodeValue", value));
	}

	@Test
	public void personalInfoIsFilledWithPhotoAndSavedThenListReloads() throws Exception {
		// Takes the email from the logged-in user and sets a phone number. Marking information as
		// unfilled makes add open the form.
		UserInfoManager.getInstance().setEmail(login().getString("EmailAddress"));
		UserInfoManager.getInstance().setMoblie("13800000000");
		UserInfoManager.getInstance().setPersonInfoState(false);
		meTab(2);
		list(R.id.btn_add).performClick();
		final FragmentActivity info = start(next(main, SelfInfoFragment.class));
		waitFor(() -> text(info, R.id.et_name).equals("张伟"));
		// The phone and mail rows each open their own editor, and only the target fragment is
		// checked.
		info.findViewById(R.id.ll_mobile).performClick();
		next(info, OfferUpdatePhone.class);
		info.findViewById(R.id.ll_mail).performClick();
		next(info, OfferUpdateMail.class);
		((EditText) info.findViewById(R.id.et_name)).setText("张伟伟");
		// rb_1 sets the gender that is later compared with item 1 of the server's GenderCategory
		// codes.
		info.findViewById(R.id.rb_1).performClick();
		// The seeded birthday is 1990-05-12, so the calendar opens on May 1990 and day 20 gives
		// 1990-05-20.
		birthday(info, "20");
		assertEquals("1990-05-20", text(info, R.id.tv_birth));
		choose(info, R.id.ll_edu, 2, "E3", "硕士");
		choose(info, R.id.ll_years, 3, "W4", "5年以上");
		((EditText) info.findViewById(R.id.tv_school)).setText("清华大学");

		// A 60×60 PNG is written to the temp file before the camera is asked for. The camera
		// result then arrives with null data, and upload 1 must appear as UserPreview.
		File photo = new File(Environment.getExternalStorageDirectory(), "quavalor_temp.png");
		Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		info.findViewById(R.id.riv_head).performClick();
		pick(0);
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> user().getString("UserPreview").matches("http://.+/upload/1\\.jpg"));
		File notPicture = new File(Environment.getExternalStorageDirectory(), "notes.png");
		FileOutputStream out = new FileOutputStream(notPicture);
		out.write("no picture".getBytes());
		out.close();
		// With invalid image data disallowed, decoding the text file fails, so no upload progress
		// dialog opens for it.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		info.findViewById(R.id.riv_head).performClick();
		pick(1);
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notPicture)));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		info.findViewById(R.id.riv_head).performClick();
		pick(1);
		// The gallery is asked for with ACTION_OPEN_DOCUMENT. Returning the real photo's URI gives
		// upload 2.
		Intent gallery = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> user().getString("UserPreview").matches("http://.+/upload/2\\.jpg"));

		// Saving finishes the form. The server user then holds every edited field, and the local
		// personal-information flag turns true.
		info.findViewById(R.id.btn_next).performClick();
		waitFor(() -> info.isFinishing());
		JSONObject u = user();
		assertEquals("张伟伟 1990-05-20 E3 W4 清华大学 zhang.wei@mail.example", u.getString("DisplayName") + " " + u.getString("DOB") + " "
				+ u.getString("EducationCode") + " " + u.getString("WorkYearCode") + " " + u.getString("Graduated") + " "
				+ u.getString("EmailAddress"));
		assertEquals(server.data.getJSONObject("codeitems").getJSONArray("GenderCategory").getJSONObject(1).getString("CodeID"),
				u.getString("GenderCode"));
		assertTrue(UserInfoManager.getInstance().isPersonInfoState());
		// The list reloads after the save and shows the new name and a loaded photo.
		waitFor(() -> text(row(0), R.id.tv_name).equals("张伟伟"));
		waitFor(() -> shownBitmap((ImageView) row(0).findViewById(R.id.img_photo)) != null);
	}

	@Test
	public void approvedVideoOpensReportAndPromoVideoPlays() throws Exception {
		login();
		// The video is not approved yet, but the report URL is already set, so only the check
		// status gates the report.
		resume().put("VideoCheckStatusCode", "95CDE095-5D2F-413B-A849-16A42CF06C86").put("VideoCharacter", "http://report.example/2001");
		meTab(2);
		row(0).findViewById(R.id.tv_motto).performClick();
		assertEquals("请在视频审核通过后再来查看。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		resume().put("VideoCheckStatusCode", APPROVED);
		main.sendBroadcast(new Intent("intent_action_refresh_resume"));
		// Taps again on each poll until the refresh has landed. peek leaves the intent in place so
		// next() can pop and check it.
		waitFor(() -> {
			row(0).findViewById(R.id.tv_motto).performClick();
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		FragmentActivity report = start(next(main, SHWebViewFragment.class));
		assertEquals("个人视频性格报告", text(report, android.R.id.title));
		assertEquals("http://report.example/2001", shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadedUrl());

		// btn_show on the tab starts OfferShowVideoActivity directly, and its player URI ends with
		// the demo video path.
		list(R.id.btn_show).performClick();
		Intent promo = shadowOf(main).getNextStartedActivity();
		Activity video = Robolectric.buildActivity(OfferShowVideoActivity.class, promo).setup().get();
		assertEquals("宣传视频", text(video, android.R.id.title));
		assertTrue(shadowOf((VideoView) video.findViewById(R.id.videoview)).getVideoURIString().endsWith("/images/demo.mp4"));
	}

	@Test
	public void addAndSettingsWaitForTheirAnswers() throws Exception {
		login();
		UserInfoManager.getInstance().setPersonInfoState(true);
		// Saves the server property, points the client at an unreachable port, and restores the
		// property afterwards. The add tap in between creates nothing, so the server keeps 2
		// resumes.
		String up = System.getProperty(SHTask.SERVER_PROPERTY);
		System.setProperty(SHTask.SERVER_PROPERTY, "http://127.0.0.1:1");
		meTab(0);
		list(R.id.btn_add1).performClick();
		assertEquals(2, server.data.getJSONArray("resumes").length());
		System.setProperty(SHTask.SERVER_PROPERTY, up);
		main.sendBroadcast(new Intent("intent_action_refresh_resume"));
		waitRows(2);
		// Asserted straight after the tap, before any reply is processed, the settings popup is
		// not yet shown.
		row(0).findViewById(R.id.btn_resume_setting).performClick();
		assertNull(popup());
	}

	@Test
	public void atMostThreeResumes() throws Exception {
		login();
		meTab(2);
		// With 2 resumes the add button shows. After a third, both it and the no-resume panel are
		// gone.
		assertEquals(View.VISIBLE, list(R.id.btn_add).getVisibility());
		UserInfoManager.getInstance().setPersonInfoState(true);
		list(R.id.btn_add).performClick();
		waitRows(3);
		assertEquals(View.GONE, list(R.id.btn_add).getVisibility());
		assertEquals(View.GONE, list(R.id.rl_noresume).getVisibility());
	}

	@Test
	public void rejectedVideoGivesNoReportAndCannotBeReleased() throws Exception {
		login();
		// A rejected status code with a reason. The release tap is refused with the re-record
		// toast.
		resume().put("VideoCheckStatusCode", "0340A2BD-67D4-4708-927D-AD7E64E18E89").put("VideoCheckNoPassReason", "画面太暗")
				.put("RVUrl", "video/2001.mp4").put("Clips", new JSONObject().put("3.mp4", "b2xk"));
		meTab(2);
		row(0).findViewById(R.id.btn_resume_release).performClick();
		assertEquals("您的视频审核未通过，请重新录制视频。", ShadowToast.getTextOfLatestToast());
		// The detail is opened directly by ResumeID, and it shows the rejection reason.
		final FragmentActivity detail = open(OfferResumeDetailFragment.class, new Intent().putExtra("ResumeID", 2001));
		waitFor(() -> text(detail, R.id.tv_video_reason).equals("画面太暗"));
		detail.findViewById(R.id.tv_motto).performClick();
		assertEquals("请在视频审核通过后再来查看。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void personalInfoChecksRequiredFieldsAndMail() throws Exception {
		login();
		// Blanks the fields that the form checks, so each check fires in turn.
		user().put("DOB", "").put("EducationCode", "").put("WorkYearCode", "").put("EmailAddress", "");
		final FragmentActivity info = open(SelfInfoFragment.class, null);
		waitFor(() -> text(info, R.id.et_name).equals("张伟"));
		((EditText) info.findViewById(R.id.et_name)).setText(" ");
		// Expected messages in check order. Each pass fills the field the last message named, so
		// the next press reaches the next check.
		String[] expected = { "请输入姓名", "请选择生日", "请选择您的学历", "请选择您的工作年限", "输入邮箱不能为空" };
		for (int i = 0; i < expected.length; i++) {
			info.findViewById(R.id.btn_next).performClick();
			assertEquals(expected[i], dialogText());
			if (i == 0) {
				((EditText) info.findViewById(R.id.et_name)).setText("张伟");
			} else if (i == 1) {
				birthday(info, "1");
			} else if (i == 2) {
				choose(info, R.id.ll_edu, 2, "E1", "大专");
			} else if (i == 3) {
				choose(info, R.id.ll_years, 3, "W1", "应届毕业生");
			}
		}
		((EditText) info.findViewById(R.id.et_mail)).setText("zhang.wei");
		info.findViewById(R.id.btn_next).performClick();
		assertEquals("您输入的是邮箱么？可别逗我", ShadowToast.getTextOfLatestToast());
		assertEquals("", user().getString("DOB"));
		assertFalse(info.isFinishing());
	}
}
