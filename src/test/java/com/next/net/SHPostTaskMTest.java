/*
 * Checks how SHAnalyzeFactory turns a reply body into a task's code, message, result and extra. It
 * also checks how SHPostTaskM behaves end to end against the server AppTestCase starts for each
 * test. analyze() feeds bytes straight to the parser with no network. run() sends a real request
 * with a cache type and waits until the listener reports success or failure.
 */
package com.next.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.next.intf.ITaskListener;
import com.next.util.ConfigDefinition;
import com.quavalor.offer.AppTestCase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/** The reply envelope, the listener's branches and the persistent cache. */
public class SHPostTaskMTest extends AppTestCase {

	private SHTask analyze(String body) throws Exception {
		SHTask task = new SHPostTaskM();
		SHAnalyzeFactory.analyze(task, body.getBytes("UTF-8"));
		return task;
	}

	@Test
	public void envelopeGivesCodeMessageDataAndMeta() throws Exception {
		// On success, msg gives the message, data the result and meta the extra.
		SHTask ok = analyze("{\"code\":0,\"msg\":\"好\",\"data\":[1],\"meta\":{\"total\":1}}");
		assertEquals(0, ok.getRespInfo().getCode());
		assertEquals("好", ok.getRespInfo().getMessage());
		assertEquals(1, ((JSONArray) ok.getResult()).length());
		assertEquals(1, ((org.json.JSONObject) ok.getExtra()).getInt("total"));

		// A failing reply's text is read from message, and its data is not exposed as the result.
		SHTask failed = analyze("{\"code\":-1,\"message\":\"错误\",\"data\":[1]}");
		assertEquals("错误", failed.getRespInfo().getMessage());
		assertNull(failed.getResult());

		// An empty body, a non-JSON body and JSON without a code all give -100001.
		assertEquals(-100001, analyze("").getRespInfo().getCode());
		assertEquals(-100001, analyze("<html>").getRespInfo().getCode());
		assertEquals(-100001, analyze("{\"data\":1}").getRespInfo().getCode());
	}

	@Test
	public void expiredSessionSendsBothBroadcasts() throws Exception {
		// Code -5 is kept, and both broadcasts go out in this order, timeout first.
		assertEquals(-5, analyze("{\"code\":-5}").getRespInfo().getCode());
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(SHAnalyzeFactory.CORE_NOTIFICATION_LOGIN_TIMEOUT, sent.get(0).getAction());
		assertEquals(ConfigDefinition.CORE_NOTIFICATION_LOGIN_RELOGIN, sent.get(1).getAction());
	}

	private SHTask[] run(SHCacheType type, String cate) throws Exception {
		// Slot 0 gets the finished task and slot 1 the failed one; either ends the wait.
		final SHTask[] done = new SHTask[2];
		SHPostTaskM task = new SHPostTaskM();
		task.setUrl("http://mobile.jobsite.example/getcodeitembycate");
		task.getTaskArgs().put("cate", cate);
		task.setChacheType(type);
		task.setListener(new ITaskListener() {
			public void onTaskFinished(SHTask t) {
				done[0] = t;
			}

			public void onTaskFailed(SHTask t) {
				done[1] = t;
			}

			public void onTaskUpdateProgress(SHTask t, int progress, int total) {
			}

			public void onTaskTry(SHTask t) {
			}
		});
		task.start();
		waitFor(() -> done[0] != null || done[1] != null);
		return done;
	}

	@Test
	public void persistentCacheAnswersFromTheKeptReply() throws Exception {
		assertEquals(3, ((JSONArray) run(SHCacheType.PERSISTENT, "publishdatecategory")[0].getResult()).length());
		// After this removal the server holds 2 items. PERSISTENT still answers with the 3 it
		// kept, while NONE fetches the current 2.
		server.data.getJSONObject("codeitems").getJSONArray("publishdatecategory").remove(0);
		assertEquals(3, ((JSONArray) run(SHCacheType.PERSISTENT, "publishdatecategory")[0].getResult()).length());
		assertEquals(2, ((JSONArray) run(SHCacheType.NONE, "publishdatecategory")[0].getResult()).length());
		// A different cate is not answered from the reply kept above: the server's failure reaches
		// onTaskFailed with code -1.
		SHTask failed = run(SHCacheType.PERSISTENT, "nosuchcategory")[1];
		assertEquals(-1, failed.getRespInfo().getCode());
	}
}
