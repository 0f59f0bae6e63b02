/*
 * Gives channel adapters the platform-server side of login, ordering and role reports. Requests
 * are posted as signed forms through SplusHttp, and results go back through the game's callbacks
 * on the main thread. A subclass first logs the player in with its channel and then calls
 * loginSuccessSplus, which stores the server's user in mUserModel. getSplusRecharge and
 * sendGameStatics then add that user's uid to their requests. Extra fields and the order URL are
 * set beforehand through the setters and are read when the next request is built.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What every channel adapter shares: the platform server's login, orders and statistics. The
 * calls a channel does not need do nothing here.
 */
public abstract class AbstractIPayManager implements IPayManager {

	/** Runs after a refused login, so the channel can offer its login again. */
	public interface LoginFailrCallBack {
		/**
		 * Called on the main thread straight after loginFaile, because the login reply is
		 * delivered there.
		 */
		void callBack();
	}

	/**
	 * Must be set before loginSuccessSplus's reply arrives, because the reply calls it without a
	 * null check.
	 */
	protected LoginCallBack mLoginCallBack;
	/**
	 * Null until a server login succeeds, and null again after logout. While it is null, orders
	 * and role reports go out without uid and sessionid.
	 */
	protected UserModel mUserModel;
	protected boolean isSdkLoginCanle = false;
	/** Keeps the logged-in puid in the "splustest" preferences for the next login. */
	protected boolean isTestSavePuid = false;

	/**
	 * Optional. When it is null, a refused login reaches only mLoginCallBack.
	 */
	private LoginFailrCallBack mLoginFailrCallBack;
	/**
	 * Set by setInitBean and by every loginSuccessSplus call. sendGameStatics sends nothing while
	 * it is null.
	 */
	private InitBean mSplusInitBean;
	/**
	 * Copied into each login request. The partner_ fields are written after the copy, so they win
	 * over an extra field with the same name.
	 */
	private Map<String, String> mLoginParams = new HashMap<String, String>();
	private Map<String, String> mRechargeParams = new HashMap<String, String>();
	/**
	 * Only the empty string selects PAY_VIVI_URL. Any other value is used as the order URL, and a
	 * null one makes the post fail, which reaches rechargeFaile as a network error.
	 */
	private String mPexPayUrl = "";

	public void setLoginCallBack(LoginCallBack loginCallBack) {
		this.mLoginCallBack = loginCallBack;
	}

	public void setLoginFailrCallBack(LoginFailrCallBack loginFailrCallBack) {
		this.mLoginFailrCallBack = loginFailrCallBack;
	}

	/** Extra fields sent with the next server login. */
	public void loginSetParams(Map<String, String> params) {
		// The caller's map is kept, not copied, so changes made to it later still reach the next
		// login.
		this.mLoginParams = params;
	}

	/** Extra fields sent with the next order. */
	public void rechargeSetParams(Map<String, String> params) {
		this.mRechargeParams = params;
	}

	/** Where the next order goes; empty for the default order URL. */
	public void setPexPayUrl(String url) {
		this.mPexPayUrl = url;
	}

	/**
	 * Logs the channel's user into the platform server and hands the server's user to the game. The
	 * game id sent is the InitBean's, as on every signed request.
	 */
	public void loginSuccessSplus(final Activity activity, InitBean initBean, String gameid, final String puid,
			String partnerSessionid, String partnerToken, String partnerNickname, String partnerUsername) {
		// Stored so that later role reports sign with the same bean the login used.
		mSplusInitBean = initBean;
		// Works on a copy, so the partner fields written below never change mLoginParams.
		Map<String, String> params = new HashMap<String, String>(mLoginParams);
		params.put("partner_uid", puid);
		params.put("partner_sessionid", partnerSessionid);
		params.put("partner_token", partnerToken);
		params.put("partner_nickname", partnerNickname);
		params.put("partner_username", partnerUsername);
		// SplusHttp delivers the reply on the main thread, so the game's callbacks may touch
		// views.
		SplusHttp.post(APIConstants.SPLUS_URL + "/login", initBean, params, new SplusHttp.Reply() {
			@Override
			public void onReply(String body) {
				JSONObject json = SplusHttp.json(body);
				JSONObject data = json == null ? null : json.optJSONObject("data");
				// json is null both when the server was unreachable and when the body was not
				// JSON, and either way the game gets "network error". Otherwise, a code other than
				// 1 or a missing data object passes on the server's msg, which optString makes
				// empty when it is absent.
				if (json == null || json.optInt("code") != 1 || data == null) {
					mLoginCallBack.loginFaile(8002, json == null ? "network error" : json.optString("msg"));
					if (mLoginFailrCallBack != null) {
						mLoginFailrCallBack.callBack();
					}
					return;
				}
				// optInt gives 0 for a missing uid and optString gives an empty string for missing
				// text, so a sparse data object still yields a user.
				mUserModel = new UserModel(data.optInt("uid"), data.optString("passport"), data.optString("sessionid"));
				// The puid stored is the channel's, as passed to this call, not the server's uid.
				if (isTestSavePuid) {
					AppSdkInfoUtil.getSharedPreferences(activity, "splustest").edit().putString("puid", puid).apply();
				}
				mLoginCallBack.loginSuccess(mUserModel);
			}
		});
	}

	/**
	 * Places the order for the logged-in user and hands the server's raw reply on.
	 */
	public void getSplusRecharge(Activity activity, RechargeBean bean, final RechargeCallBack rechargeCallBack,
			final RechargeOriderCallBack rechargeOriderCallBack) {
		// Extra fields go in first, then the order's own fields, so an order field wins over an
		// extra with the same name. uid and sessionid are added last and win over both.
		Map<String, String> params = new HashMap<String, String>(mRechargeParams);
		params.putAll(bean.toParams());
		// Without a logged-in user the order is still sent, just without uid and sessionid.
		if (mUserModel != null) {
			params.put("uid", String.valueOf(mUserModel.getUid()));
			params.put("sessionid", mUserModel.getSessionid());
		}
		String url = "".equals(mPexPayUrl) ? APIConstants.PAY_VIVI_URL : mPexPayUrl;
		// Signs with the order's own InitBean. RechargeBean.setInitBean must have been called
		// first, or building the form fails.
		SplusHttp.post(url, bean.getInitBean(), params, new SplusHttp.Reply() {
			@Override
			public void onReply(String body) {
				// Only an unreachable server fails here. Any body, including a refusal, goes to
				// rechargeOriderCallBack for the channel to read.
				if (body == null) {
					rechargeCallBack.rechargeFaile(1002, "network error");
				} else {
					rechargeOriderCallBack.callBack(body);
				}
			}
		});
	}

	@Override
	public void setInitBean(InitBean bean) {
		mSplusInitBean = bean;
	}

	@Override
	public void setDBUG(boolean isDEBUG) {
		SDKLog.setDBUG(isDEBUG);
	}

	@Override
	public void logout(Activity activity, final LogoutCallBack logoutCallBack) {
		// Cleared at once, before the callback runs, so requests made after logout carry no uid.
		mUserModel = null;
		// runOnUiThread runs the callback immediately when already on the UI thread; otherwise it
		// posts it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (logoutCallBack != null) {
					logoutCallBack.logoutCallBack();
				}
			}
		});
	}

	/** Reports the player's role to the platform server. */
	@Override
	public void sendGameStatics(Activity activity, String serverId, String serverName, String roleId,
			String roleName, String roleLevel, String status, String extend1, String extend2) {
		// Role reports need an InitBean to sign with. Without one they are dropped, not queued.
		if (mSplusInitBean == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		if (mUserModel != null) {
			params.put("uid", String.valueOf(mUserModel.getUid()));
		}
		params.put("serverId", serverId);
		params.put("serverName", serverName);
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("roleLevel", roleLevel);
		params.put("status", status);
		params.put("extend1", extend1);
		params.put("extend2", extend2);
		SplusHttp.post(APIConstants.SPLUS_URL + "/statics", mSplusInitBean, params, new SplusHttp.Reply() {
			@Override
			public void onReply(String body) {
				// The reply is only logged; a failed report is not retried.
				SDKLog.d("AbstractIPayManager", "statics " + body);
			}
		});
	}

	@Override
	public void init(Activity activity, Integer gameid, String appkey, InitCallBack initCallBack,
			boolean useUpdate, Integer orientation) {
	}

	@Override
	public void login(Activity activity, LoginCallBack loginCallBack) {
	}

	@Override
	public void switchAccount(Activity activity, LoginCallBack loginCallBack) {
	}

	@Override
	public void recharge(Activity activity, RechargeBean bean, RechargeCallBack rechargeCallBack) {
	}

	@Override
	public void rechargeByQuota(Activity activity, RechargeBean bean, RechargeCallBack rechargeCallBack) {
	}

	@Override
	public void myCardRecharge(Activity activity, RechargeBean bean, RechargeCallBack rechargeCallBack) {
	}

	@Override
	public void enterUserCenter(Activity activity, LogoutCallBack logoutCallBack) {
	}

	@Override
	public void enterBBS(Activity activity) {
	}

	@Override
	public void creatFloatButton(Activity activity, boolean isVisible, int buttonX, float alpha) {
	}

	@Override
	public void exitSDK() {
	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}
}
