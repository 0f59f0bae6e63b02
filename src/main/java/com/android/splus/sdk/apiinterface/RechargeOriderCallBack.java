/*
 * Lets a channel adapter read the order reply before deciding what the game is told.
 */
package com.android.splus.sdk.apiinterface;

/**
 * Gets the platform server's raw reply to an order.
 */
public interface RechargeOriderCallBack {

	void callBack(String orider);
}
