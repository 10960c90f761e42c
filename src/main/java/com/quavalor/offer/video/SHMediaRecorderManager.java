/*
 * Turns a recorded-answer task, given as a map of named values, into an HttpMultipartPost and
 * starts it, through one instance created lazily.
 */
package com.quavalor.offer.video;

import com.quavalor.offer.video.data.HttpMultipartPost;

import java.util.HashMap;

/**
 * Sends recorded answers: each task becomes an upload that runs in the background, one after another.
 */
public class SHMediaRecorderManager {
	private static SHMediaRecorderManager instance;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static SHMediaRecorderManager getInstance() {
		if (instance == null) {
			instance = new SHMediaRecorderManager();
		}
		return instance;
	}

	public void addTask(HashMap<String, Object> map) {
		// Each map value is cast to the type shown, so a value of another type throws
		// ClassCastException.
		HttpMultipartPost post = new HttpMultipartPost((Integer) map.get("companyInterviewJobID"),
				(Integer) map.get("resumeID"), (String) map.get("mListQues"), (Integer) map.get("isRecordAll"),
				(Boolean) map.get("FirstRecord"), (Boolean) map.get("isFrontCamera"), (String) map.get("interviewLink"));
		// showDes is read only when nickName is present, and is set even if the map has no showDes
		// key, in which case it is null.
		if (map.containsKey("nickName")) {
			post.setNickName((String) map.get("nickName"));
			post.setShowDes((String) map.get("showDes"));
		}
		post.execute();
	}
}
