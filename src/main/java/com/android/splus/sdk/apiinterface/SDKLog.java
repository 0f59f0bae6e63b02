/*
 * Writes debug logs through android.util.Log while the flag is on. The flag starts on and stays on
 * until setDBUG turns it off.
 */
package com.android.splus.sdk.apiinterface;

import android.util.Log;

public class SDKLog {

	private static boolean isDebug = true;

	public static void setDBUG(boolean isDEBUG) {
		isDebug = isDEBUG;
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
