// Stand-in for Tencent YSDK, which this build cannot have: a crash-report module (named only).
package com.tencent.ysdk.module.bugly.impl;

public class BuglyModule {
}
