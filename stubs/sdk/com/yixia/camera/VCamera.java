package com.yixia.camera;

/**
 * Stand-in for the VCamera SDK (com.yixia.camera, not on Maven Central): the folder clips are recorded into.
 */
public class VCamera {
	private static String videoCachePath;

	public static void setVideoCachePath(String path) {
		videoCachePath = path;
	}

	public static String getVideoCachePath() {
		return videoCachePath;
	}
}
