package com.next.config;

import android.content.Context;
import android.content.Intent;

import com.next.app.StandardApplication;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONObject;

/**
 * Checks the server's configuration (get_config) for a newer version of the app; when there is
 * one it broadcasts core_notification_config_status_changed, and show() tells the user.
 */
public class SHConfigManager implements ITaskListener {
	public static final String ACTION_CONFIG_CHANGED = "core_notification_config_status_changed";
	private static final SHConfigManager instance = new SHConfigManager();
	private String newVersion;

	public static SHConfigManager getInstance() {
		return instance;
	}

	/** Sets where the configuration is read and reads it. */
	public void setURL(String url) {
		// Each call starts a new request, and the reply arrives in onTaskFinished on the main
		// thread.
		SHPostTaskM task = new SHPostTaskM();
		task.setUrl(url);
		task.setListener(this);
		task.start();
	}

	/** Tells the user of the newer version, if the last check found one. */
	public void show(Context context) {
		// Stays null until a check finds a newer version, and nothing here resets it, so show()
		// does nothing before that.
		if (newVersion != null) {
			new SweetDialog(context, 0).setTitleText("发现新版本").setContentText("最新版本V" + newVersion).show();
		}
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		// A reply without update or newVersion throws here; SHPostTaskM logs that exception and
		// nothing is broadcast.
		JSONObject update = ((JSONObject) task.getResult()).getJSONObject("update");
		SHVersion version = new SHVersion(update.getString("newVersion"));
		// The broadcast goes out only for a strictly newer version; an equal or older one leaves
		// newVersion as it was.
		if (version.isNewer(SHEnvironment.getInstance().getVersion())) {
			newVersion = version.toString();
			StandardApplication.getInstance().sendBroadcast(new Intent(ACTION_CONFIG_CHANGED));
		}
	}

	@Override
	public void onTaskFailed(SHTask task) {
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int cur, int total) {
	}

	@Override
	public void onTaskTry(SHTask task) {
	}
}
