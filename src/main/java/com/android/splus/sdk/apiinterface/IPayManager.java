/*
 * Sets out the contract between a game and a channel adapter. Account and payment calls answer
 * later through callback objects rather than return values. The on... calls carry the game
 * activity's lifecycle events to the adapter. AbstractIPayManager implements every method, so a
 * channel overrides only the ones it uses.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.content.Intent;

/**
 * What a game calls on a channel adapter.
 */
public interface IPayManager {

	/**
	 * Example hands the bean over before onCreate and init.
	 */
	void setInitBean(InitBean bean);

	void setDBUG(boolean isDEBUG);

	void init(Activity activity, Integer gameid, String appkey, InitCallBack initCallBack,
			boolean useUpdate, Integer orientation);

	void login(Activity activity, LoginCallBack loginCallBack);

	void switchAccount(Activity activity, LoginCallBack loginCallBack);

	void recharge(Activity activity, RechargeBean bean, RechargeCallBack rechargeCallBack);

	void rechargeByQuota(Activity activity, RechargeBean bean, RechargeCallBack rechargeCallBack);

	void myCardRecharge(Activity activity, RechargeBean bean, RechargeCallBack rechargeCallBack);

	void logout(Activity activity, LogoutCallBack logoutCallBack);

	void enterUserCenter(Activity activity, LogoutCallBack logoutCallBack);

	void enterBBS(Activity activity);

	void creatFloatButton(Activity activity, boolean isVisible, int buttonX, float alpha);

	void sendGameStatics(Activity activity, String serverId, String serverName, String roleId,
			String roleName, String roleLevel, String status, String extend1, String extend2);

	void exitSDK();

	/**
	 * Forwarded from the game activity's matching lifecycle callbacks; Example calls onCreate
	 * before init.
	 */
	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onNewIntent(Intent intent);
}
