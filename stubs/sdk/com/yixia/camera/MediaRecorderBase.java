package com.yixia.camera;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.yixia.camera.model.MediaObject;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the VCamera SDK's recorder (a camera is a device): each part is recorded as a small file
 * where the real recorder writes its clip, <folder><key>.mp4, and its duration comes from the clock.
 * Like the SDK build the app needs, the folder is not emptied, so other answers' clips stay in it.
 */
public abstract class MediaRecorderBase {
	public interface OnErrorListener {
		void onVideoError(int what, int extra);

		void onAudioError(int what, String message);
	}

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnEncodeListener {
		void onEncodeStart();

		void onEncodeProgress(int progress);

		void onEncodeComplete();

		void onEncodeError();
	}

	protected MediaObject mMediaObject;
	protected OnErrorListener mOnErrorListener;
	protected OnEncodeListener mOnEncodeListener;
	private boolean frontCamera, flashOn;

	/** The stand-in device has a front and a rear camera. */
	public static boolean isSupportFrontCamera() {
		return true;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnEncodeListener(OnEncodeListener l) {
		mOnEncodeListener = l;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
	}

	public void prepare() {
	}

	public void release() {
		stopRecord();
	}

	public MediaObject setOutputDirectory(String key, String path) {
		mMediaObject = new MediaObject(key, path);
		return mMediaObject;
	}

	public void switchCamera() {
		frontCamera = !frontCamera;
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	public void toggleFlashMode() {
		flashOn = !flashOn;
	}

	public boolean manualFocus(Camera.AutoFocusCallback cb, List<Camera.Area> focusAreas) {
		return true;
	}

	/** Ends the part being recorded, if any, and starts a new one. */
	public MediaObject.MediaPart startRecord() {
		if (mMediaObject == null) {
			return null;
		}
		stopRecord();
		return mMediaObject.buildMediaPart(SystemClock.uptimeMillis());
	}

	/** Ends the part being recorded and writes its clip file. */
	public void stopRecord() {
		MediaObject.MediaPart part = mMediaObject == null ? null : mMediaObject.getCurrentPart();
		if (part == null || !part.recording) {
			return;
		}
		part.endTime = SystemClock.uptimeMillis();
		part.duration = (int) (part.endTime - part.startTime);
		part.recording = false;
		try {
			FileWriter out = new FileWriter(part.mediaPath);
			out.write("clip " + mMediaObject.getKey() + ", " + part.duration + " ms, " + (frontCamera ? "front" : "rear")
					+ " camera" + (flashOn ? ", flash" : "") + "\n");
			out.close();
		} catch (IOException e) {
			if (mOnErrorListener != null)
				mOnErrorListener.onVideoError(1, 0);
		}
	}
}
