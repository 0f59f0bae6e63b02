// Stand-in for Tencent YSDK, which this build cannot have: what a crash report asks the game for.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {

	String OnCrashExtMessageNotify();

	byte[] OnCrashExtDataNotify();
}
