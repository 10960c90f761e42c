package com.next.net;

/**
 * The code and message of a server reply.
 */
public class SHRespinfo {
	/**
	 * 0 means success; SHPostTaskM sets -100001 when the reply could not be read.
	 */
	int mResultCode;
	String mMessage;

	public int getCode() {
		return mResultCode;
	}

	public void setCode(int code) {
		mResultCode = code;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}
}
