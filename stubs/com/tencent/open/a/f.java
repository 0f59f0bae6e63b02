// Stand-in for the QQ Connect open SDK, which this build cannot have: its logger, onto Android's log.
package com.tencent.open.a;

import android.util.Log;

public class f {

	public static void b(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
