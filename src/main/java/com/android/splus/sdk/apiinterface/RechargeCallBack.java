/*
 * Reports an order's outcome to the game. AbstractIPayManager itself calls only rechargeFaile,
 * with 1002 when the server cannot be reached.
 */
package com.android.splus.sdk.apiinterface;

public interface RechargeCallBack {

	void rechargeSuccess(UserModel userModel);

	void rechargeFaile(int code, String msg);
}
