// Stand-in for Tencent YSDK, which this build cannot have: where a purchase is answered.
package com.tencent.ysdk.module.pay;

public interface PayListener {

	void OnPayNotify(PayRet ret);
}
