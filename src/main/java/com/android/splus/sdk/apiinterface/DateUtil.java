/*
 * Gives the current time in whole seconds. SplusHttp sends this value as the time field and
 * includes it in the sign.
 */
package com.android.splus.sdk.apiinterface;

public class DateUtil {

	/** Seconds since the epoch. */
	public static long getUnixTime() {
		return System.currentTimeMillis() / 1000;
	}
}
