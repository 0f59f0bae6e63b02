// Stand-in for Tencent YSDK (QQ / WeChat sign-in and billing), which this build cannot have. It keeps
// the login record in memory and answers on the main thread. A purchase is answered unpaid unless a
// test's own call to setPayAnswer says otherwise; a test's own setLoginFlag makes the next login fail.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class YSDKApi {

	private static UserListener userListener;
	private static UserLoginRet record;
	private static UserLoginRet launchAccount;
	private static final Map<Integer, String> openIds = new HashMap<Integer, String>();
	private static int nextLoginFlag = 0;
	private static int payRet = 0;
	private static int payState = 2;
	private static String lifecycle = "";

	/** A test's own call: the flag the next login answers with (0 succeeds). */
	public static void setLoginFlag(int flag) {
		nextLoginFlag = flag;
	}

	/** A test's own call: how the next purchases are answered (ret 0, payState 0 is paid). */
	public static void setPayAnswer(int ret, int state) {
		payRet = ret;
		payState = state;
	}

	/** The last lifecycle call the game forwarded. */
	public static String getLifecycle() {
		return lifecycle;
	}

	public static boolean isDifferentActivity(Activity activity) {
		return false;
	}

	public static void onCreate(Activity activity) {
		lifecycle = "onCreate";
	}

	public static void onRestart(Activity activity) {
		lifecycle = "onRestart";
	}

	public static void onResume(Activity activity) {
		lifecycle = "onResume";
	}

	public static void onPause(Activity activity) {
		lifecycle = "onPause";
	}

	public static void onStop(Activity activity) {
		lifecycle = "onStop";
	}

	public static void onDestroy(Activity activity) {
		lifecycle = "onDestroy";
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		lifecycle = "onActivityResult";
	}

	public static void setUserListener(UserListener listener) {
		userListener = listener;
	}

	public static void setBuglyListener(BuglyListener listener) {
	}

	public static void login(ePlatform platform) {
		final UserLoginRet ret = new UserLoginRet();
		ret.flag = nextLoginFlag;
		nextLoginFlag = 0;
		if (ret.flag == 0) {
			ret.platform = platform.val();
			if (!openIds.containsKey(ret.platform)) {
				openIds.put(ret.platform, UUID.randomUUID().toString().replace("-", ""));
			}
			fill(ret, openIds.get(ret.platform));
			record = ret;
		}
		post(new Runnable() {
			@Override
			public void run() {
				userListener.OnLoginNotify(ret);
			}
		});
	}

	public static int getLoginRecord(UserLoginRet ret) {
		if (record == null) {
			return ret.flag;
		}
		ret.flag = record.flag;
		ret.platform = record.platform;
		ret.open_id = record.open_id;
		ret.pf = record.pf;
		ret.pf_key = record.pf_key;
		ret.accessToken = record.accessToken;
		ret.payToken = record.payToken;
		return ret.flag;
	}

	public static String getPf() {
		return record == null ? "" : record.pf;
	}

	public static String getPfKey() {
		return record == null ? "" : record.pf_key;
	}

	public static void logout() {
		record = null;
	}

	/**
	 * Keeps the local account (false) or takes the one that launched the game (true); false when
	 * there is no such account.
	 */
	public static boolean switchUser(boolean useLaunchAccount) {
		if (!useLaunchAccount) {
			return record != null;
		}
		if (launchAccount == null) {
			return false;
		}
		record = launchAccount;
		launchAccount = null;
		final UserLoginRet ret = record;
		post(new Runnable() {
			@Override
			public void run() {
				userListener.OnLoginNotify(ret);
			}
		});
		return true;
	}

	/** A launch from QQ or WeChat names its account in the "openid" and "platform" extras. */
	public static void handleIntent(Intent intent) {
		final WakeupRet wakeup = new WakeupRet();
		String openId = intent == null ? null : intent.getStringExtra("openid");
		if (openId == null) {
			wakeup.flag = -1;
		} else {
			wakeup.platform = intent.getIntExtra("platform", ePlatform.QQ.val());
			wakeup.open_id = openId;
			launchAccount = new UserLoginRet();
			launchAccount.flag = 0;
			launchAccount.platform = wakeup.platform;
			fill(launchAccount, openId);
		}
		post(new Runnable() {
			@Override
			public void run() {
				userListener.OnWakeupNotify(wakeup);
			}
		});
	}

	public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
			String ext, final PayListener listener) {
		final PayRet ret = new PayRet();
		ret.ret = payRet;
		ret.payState = payState;
		ret.flag = payRet == 0 ? 0 : 4001;
		post(new Runnable() {
			@Override
			public void run() {
				listener.OnPayNotify(ret);
			}
		});
	}

	private static void fill(UserLoginRet ret, String openId) {
		ret.open_id = openId;
		ret.pf = ret.platform == ePlatform.QQ.val() ? "qq_m_qq" : "wechat_wx";
		ret.pf_key = UUID.randomUUID().toString().replace("-", "");
		ret.accessToken = UUID.randomUUID().toString().replace("-", "");
		ret.payToken = UUID.randomUUID().toString().replace("-", "");
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
