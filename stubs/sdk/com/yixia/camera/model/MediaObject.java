package com.yixia.camera.model;

import android.os.SystemClock;

import java.io.File;
import java.util.LinkedList;

/**
 * Stand-in for the VCamera SDK's recording of one key: its parts, each one clip file <folder><key>.mp4.
 * delete() removes only this key's clips (the SDK build the app needs), not the whole folder.
 */
public class MediaObject {
	private String mKey;
	private String mOutputDirectory;
	private LinkedList<MediaPart> mMediaList = new LinkedList<MediaPart>();

	public MediaObject(String key, String path) {
		mKey = key;
		mOutputDirectory = path;
	}

	public String getKey() {
		return mKey;
	}

	public MediaPart buildMediaPart(long startTime) {
		MediaPart part = new MediaPart();
		part.startTime = startTime;
		part.recording = true;
		part.mediaPath = mOutputDirectory + mKey + ".mp4";
		mMediaList.add(part);
		return part;
	}

	/** Milliseconds recorded in the parts kept; the part being recorded counts up to now. */
	public int getDuration() {
		int duration = 0;
		for (MediaPart part : mMediaList) {
			if (!part.remove)
				duration += part.recording ? (int) (SystemClock.uptimeMillis() - part.startTime) : part.duration;
		}
		return duration;
	}

	public MediaPart getCurrentPart() {
		return mMediaList.isEmpty() ? null : mMediaList.getLast();
	}

	public void removePart(MediaPart part, boolean deleteFile) {
		mMediaList.remove(part);
		if (deleteFile)
			new File(part.mediaPath).delete();
	}

	public void delete() {
		for (MediaPart part : mMediaList)
			new File(part.mediaPath).delete();
		mMediaList.clear();
	}

	public LinkedList<MediaPart> getMedaParts() {
		return mMediaList;
	}

	public String getObjectFilePath() {
		return mOutputDirectory + mKey + ".obj";
	}

	public static class MediaPart {
		public boolean remove;
		public boolean recording;
		public long startTime;
		public long endTime;
		public int duration;
		public String mediaPath;
	}
}
