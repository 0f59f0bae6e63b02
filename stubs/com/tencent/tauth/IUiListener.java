// Stand-in for the QQ Connect open SDK, which this build cannot have: how a share is answered.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
