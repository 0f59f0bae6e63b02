/*
 * Reports the outcome of an adapter's init to the game, with a code and a message either way.
 */
package com.android.splus.sdk.apiinterface;

public interface InitCallBack {

	void initSuccess(int code, String msg);

	void initFaile(int code, String msg);
}
