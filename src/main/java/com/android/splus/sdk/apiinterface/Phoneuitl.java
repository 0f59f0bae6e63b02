/*
 * Gives a device identifier: the IMEI from TelephonyManager when it can be read, otherwise the
 * Android id from secure settings.
 */
package com.android.splus.sdk.apiinterface;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Phoneuitl {

	/**
	 * The device's IMEI, or its Android id where the IMEI may not be read.
	 */
	public static String getIMEI(Context context) {
		// A missing phone permission throws a SecurityException, which is a RuntimeException, so
		// it is caught here and the Android id is used instead.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (RuntimeException e) {
			SDKLog.d("Phoneuitl", "getIMEI " + e);
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
