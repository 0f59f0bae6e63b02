/*
 * Opens a named SharedPreferences file that is private to the app. AbstractIPayManager keeps the
 * test puid in one of these files.
 */
package com.android.splus.sdk.apiinterface;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSdkInfoUtil {

	public static SharedPreferences getSharedPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
