// Stand-in for Toutiao's AppLog, which this build cannot have: the game events it reports.
package com.ss.android.common.lib;

import com.ss.android.common.applog.AppLog;

public class EventUtils {

	public static void setRegister(String method, boolean isSuccess) {
		AppLog.report("register " + method + " " + isSuccess);
	}

	public static void setUpdateLevel(int level) {
		AppLog.report("level " + level);
	}

	public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
			String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
		AppLog.report("purchase " + contentType + " " + contentId + " " + paymentChannel + " " + currency + " "
				+ currencyAmount);
	}
}
