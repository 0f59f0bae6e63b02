/*
 * Reports a login to the game: the platform server's user on success, or a code and message, such
 * as 8002 from AbstractIPayManager.
 */
package com.android.splus.sdk.apiinterface;

public interface LoginCallBack {

	void loginSuccess(UserModel userModel);

	void loginFaile(int code, String msg);
}
