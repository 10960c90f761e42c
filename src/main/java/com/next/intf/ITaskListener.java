package com.next.intf;

import com.next.net.SHTask;

/**
 * Callbacks of a network task; all of them run on the main thread.
 */
public interface ITaskListener {
	/**
	 * An exception thrown here is logged by SHPostTaskM and not passed on.
	 */
	void onTaskFinished(SHTask task) throws Exception;

	void onTaskFailed(SHTask task);

	void onTaskUpdateProgress(SHTask task, int progress, int total);

	void onTaskTry(SHTask task);
}
