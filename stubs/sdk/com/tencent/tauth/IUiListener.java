// Stand-in for the QQ SDK's IUiListener: the outcome of a sign-in or a request.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
