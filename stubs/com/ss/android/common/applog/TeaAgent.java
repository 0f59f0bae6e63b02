// Stand-in for Toutiao's AppLog, which this build cannot have: the session and user reports.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaAgent {

	public static void init(TeaConfig config) {
		AppLog.report("init " + config.appName + " " + config.channel + " " + config.aid);
	}

	public static void setDebug(boolean isDebug) {
		AppLog.setDebug(isDebug);
	}

	public static void onResume(Context context) {
		AppLog.report("resume");
	}

	public static void onPause(Context context) {
		AppLog.report("pause");
	}

	public static void setUserUniqueID(String uid) {
		AppLog.report("user " + uid);
	}
}
