/*
 * Drives MediaRecorderActivity and the release screen under Robolectric against the fake server,
 * checking the screens and the resume and show records the server stores. recorderIntent builds
 * the extras the resume screens pass, taking the questionnaire and resume from the first seeded
 * resume. elapse advances the main looper's clock, so countdowns and recording timers run without
 * real waiting. Each question is its own activity: a test reads the intent one screen started and
 * builds the next screen from it. Background uploads are followed through toasts, dialogs,
 * notifications and broadcasts.
 */
package com.quavalor.offer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.quavalor.base.util.FileUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.resume.OfferReleasVideoShowFragment;
import com.quavalor.offer.server.OfferServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/** Record video answers, upload them in the background, release them to the video show. */
public class VideoJobsTest extends AppTestCase {
	/**
	 * The status code an upload is expected to leave on the resume. It is compared as an opaque
	 * string.
	 */
	private static final String UNDER_REVIEW = "95CDE095-5D2F-413B-A849-16A42CF06C86";

	private JSONObject resume() throws Exception {
		return server.data.getJSONArray("resumes").getJSONObject(0);
	}

	/** The recorder as the resume screens start it. */
	private Activity recorder(int index, boolean firstRecord, boolean isComplete, boolean allQues) throws Exception {
		return Robolectric.buildActivity(MediaRecorderActivity.class, recorderIntent(index, firstRecord, isComplete, allQues)).setup().get();
	}

	private Intent recorderIntent(int index, boolean firstRecord, boolean isComplete, boolean allQues) throws Exception {
		// RecordIndex counts from 1, as the label of question 1 shows. ResumeID 2001 matches the
		// first seeded resume, whose cache path the first test checks.
		return new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class)
				.putExtra("QuestionnaireList", resume().getJSONArray("Questionnaire").toString())
				.putExtra("RecordIndex", index).putExtra("ResumeID", 2001).putExtra("FirstRecord", firstRecord)
				.putExtra("IsComplete", isComplete).putExtra("AllQues", allQues).putExtra("ResumeDetail", resume().toString());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void elapse(int seconds) {
		// The extra 50 ms lets a tick due exactly on the last second run. For example, elapse(3)
		// idles 3050 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 50));
	}

	@Test
	public void recordsEachQuestionWithCountdownAndRerecord() throws Exception {
		Intent start = recorderIntent(1, true, true, true).putExtra("CompanyInterviewJobID", 3001).putExtra("InterviewLink", "https://offer.example/i/3001");
		Activity first = Robolectric.buildActivity(MediaRecorderActivity.class, start).setup().get();
		assertEquals("1、请简单介绍一下你自己", text(first, R.id.tv_ques));
		assertEquals("0:30", text(first, R.id.tv_time_min) + ":" + text(first, R.id.tv_time_sec));
		first.findViewById(R.id.record_controller).performClick();
		// A click starts a 3-second countdown before recording begins.
		assertEquals("3", text(first, R.id.tv_countdown));
		elapse(3);
		assertEquals("重录", text(first, R.id.record_controller));
		elapse(4);
		// After the 3-second countdown and 4 seconds of recording, the button to go on appears.
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_record_right).getVisibility());
		// A second click rerecords: the countdown restarts, and the button stays hidden until
		// another 3 + 4 seconds have passed (1 + 6 here).
		first.findViewById(R.id.record_controller).performClick();
		elapse(1);
		assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_record_right).getVisibility());
		elapse(6);
		assertEquals("下一题", text(first, R.id.btn_record_right));
		first.findViewById(R.id.btn_record_right).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("RecordIndex", 0));
		assertEquals(3001, next.getIntExtra("CompanyInterviewJobID", -1));
		assertEquals("https://offer.example/i/3001", next.getStringExtra("InterviewLink"));

		Activity second = Robolectric.buildActivity(MediaRecorderActivity.class, next).setup().get();
		assertEquals("2、说说你最有成就感的一段工作经历", text(second, R.id.tv_ques));
		second.findViewById(R.id.record_controller).performClick();
		// With no click, 63 seconds of countdown and recording end the second answer and start the
		// next question's screen.
		elapse(3 + 60);
		Activity last = Robolectric.buildActivity(MediaRecorderActivity.class, shadowOf(second).getNextStartedActivity()).setup().get();
		// On the last question this button submits instead of moving on.
		assertEquals("提交", text(last, R.id.btn_record_right));
		last.findViewById(R.id.record_controller).performClick();
		elapse(3 + 4);
		last.findViewById(R.id.btn_record_right).performClick();
		assertEquals(View.VISIBLE, last.findViewById(R.id.bottom_layout2).getVisibility());
		String cache = FileUtil.getVideoCachePath("2001");
		// Each answer is kept in the resume's cache folder, named by its question index.
		assertTrue(new File(cache + "1.mp4").exists() && new File(cache + "2.mp4").exists() && new File(cache + "3.mp4").exists());

		last.findViewById(R.id.btn_release).performClick();
		Intent release = shadowOf(last).getNextStartedActivity();
		assertEquals(OfferReleasVideoShowFragment.class.getName(), release.getStringExtra("class"));
		// The release screen gets RecordIndex 0 and IsOnlyReleas false, and the interview extras
		// pass through unchanged.
		assertEquals(0, release.getIntExtra("RecordIndex", -1));
		assertFalse(release.getBooleanExtra("IsOnlyReleas", true));
		assertEquals(3001, release.getIntExtra("CompanyInterviewJobID", -1));
		assertEquals("https://offer.example/i/3001", release.getStringExtra("InterviewLink"));
	}

	@Test
	public void leavingDuringCountdownRecordsNothing() throws Exception {
		ActivityController<MediaRecorderActivity> screen = Robolectric.buildActivity(MediaRecorderActivity.class, recorderIntent(1, true, true, true)).setup();
		screen.get().findViewById(R.id.record_controller).performClick();
		// Pausing during the countdown stops it. After 7 seconds and a resume, nothing was
		// recorded, so the button stays hidden.
		screen.pause();
		elapse(3 + 4);
		screen.resume();
		assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.btn_record_right).getVisibility());
	}

	@Test
	public void rerecordedAnswerIsUploadedInTheBackground() throws Exception {
		login();
		// The resume already has two clips and a video. This recorder, at index 2 and not the
		// first recording, replaces only clip 2.
		resume().put("Clips", new JSONObject().put("1.mp4", "b2xk").put("2.mp4", "b2xk")).put("RVUrl", "video/1.mp4");
		Activity recorder = recorder(2, false, false, false);
		// After the camera switch, the new clip comes from the rear camera, as IsFront false and
		// the clip's text record.
		recorder.findViewById(R.id.record_camera_switcher).performClick();
		recorder.findViewById(R.id.record_controller).performClick();
		elapse(3 + 4);
		recorder.findViewById(R.id.btn_record_right).performClick();
		// Submitting finishes the screen at once. The upload runs under one notification, which is
		// gone once it succeeds.
		assertTrue(recorder.isFinishing());
		NotificationManager notifications = (NotificationManager) recorder.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		waitFor(() -> "视频上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, shadowOf(notifications).size());
		JSONObject stored = resume();
		assertEquals(UNDER_REVIEW, stored.getString("VideoCheckStatusCode"));
		assertFalse(stored.getBoolean("IsFront"));
		// Clip 1 keeps its earlier value.
		assertEquals("b2xk", stored.getJSONObject("Clips").getString("1.mp4"));
		String clip = new String(Base64.getDecoder().decode(stored.getJSONObject("Clips").getString("2.mp4")), StandardCharsets.UTF_8);
		assertTrue(clip, clip.startsWith("clip 2, ") && clip.contains("rear camera"));
		// The upload is followed by a refresh-resume broadcast.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "intent_action_refresh_resume".equals(i.getAction())));
	}

	@Test
	public void releaseNeedsNicknameThenCreatesShow() throws Exception {
		login();
		// An empty nickname blocks the release with a dialog.
		UserInfoManager.getInstance().setNickName("");
		resume().put("Clips", new JSONObject().put("1.mp4", "b2xk")).put("VideoCheckStatusCode", UNDER_REVIEW);
		Bundle extras = new Bundle();
		extras.putInt("ResumeID", 2001);
		extras.putString("ResumeDetail", resume().toString());
		extras.putBoolean("IsOnlyReleas", true);
		final FragmentActivity activity = open(OfferReleasVideoShowFragment.class, new Intent().putExtras(extras));
		activity.findViewById(R.id.btn_release).performClick();
		assertEquals("您的昵称还未填写", dialogText());
		((EditText) activity.findViewById(R.id.tv_name)).setText("小伟");
		((EditText) activity.findViewById(R.id.et_content)).setText("热爱生活 & 旅行");
		String session = SHEnvironment.getInstance().getSession();
		// With the session cleared, the release is refused. The saved session is put back for the
		// final try.
		SHEnvironment.getInstance().setSession("");
		activity.findViewById(R.id.btn_release).performClick();
		assertEquals("登录已失效，请重新登录", alertText());
		SHEnvironment.getInstance().setSession(session);
		activity.findViewById(R.id.btn_release).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("视频正在审核，审核后即可在视频秀页看到。", ShadowToast.getTextOfLatestToast());
		JSONObject show = OfferServer.find(server.data.getJSONArray("shows"), "ResumeId", "2001");
		assertEquals("小伟", show.getString("NickName"));
		// The description reaches the server intact, ampersand included.
		assertEquals("热爱生活 & 旅行", show.getString("ShowDes"));
		// The new show's id is also written back to the resume.
		assertEquals(show.getInt("ShowId"), resume().getInt("ShowId"));
	}

	/** Leaves the release screen that the recorder opened: the answers are uploaded all the same. */
	private void leaveReleaseScreen() {
		Bundle extras = new Bundle();
		extras.putInt("ResumeID", 2001);
		extras.putString("ListQues", "[]");
		extras.putBoolean("FirstRecord", true);
		extras.putBoolean("IsOnlyReleas", false);
		open(OfferReleasVideoShowFragment.class, new Intent().putExtras(extras)).findViewById(R.id.ll_back).performClick();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null while no dialog has been shown, so a waitFor keeps waiting.
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
	}

	@Test
	public void uploadRefusedByServerShowsItsMessage() throws Exception {
		// Without a login, the background upload is refused, and the server's message is shown in
		// a dialog.
		leaveReleaseScreen();
		waitFor(() -> "登录已失效，请重新登录".equals(dialogText()));
		// A broadcast names resume 2001, and the status code stays at 0.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "intent_action_resume_special".equals(i.getAction()) && i.getIntExtra("resumeID", 0) == 2001));
		assertEquals("0", resume().getString("VideoCheckStatusCode"));
	}

	@Test
	public void unreadableUploadReplyPromisesRetry() throws Exception {
		login();
		// Port 0 lets the system choose a free port. Every request gets a 200 with an HTML page
		// instead of JSON.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		proxy.start();
		// Pointing SHTask at the local server makes the upload read this page.
		System.setProperty(SHTask.SERVER_PROPERTY, "http://127.0.0.1:" + proxy.getAddress().getPort());
		try {
			leaveReleaseScreen();
			waitFor(() -> "您的网络环境不稳定，系统会在合理的时间重新尝试上传.".equals(dialogText()));
		} finally {
			// The local server is stopped even when the wait fails.
			proxy.stop(0);
		}
	}
}
