// Stand-in for the QQ Connect open SDK, which this build cannot have: whether QQ can take a share.
package com.tencent.open.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

	/** True when the QQ app is installed. */
	public static boolean isSupportShareToQQ(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
