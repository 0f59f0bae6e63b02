// Stand-in for Tencent YSDK, which this build cannot have: a purchase's answer.
package com.tencent.ysdk.module.pay;

public class PayRet {
	/** 0 when the purchase call went through. */
	public int ret;
	/** With ret 0: 0 paid, 1 cancelled, -1 unknown, 2 failed. */
	public int payState;
	public int flag;
}
