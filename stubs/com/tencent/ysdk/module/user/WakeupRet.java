// Stand-in for Tencent YSDK, which this build cannot have: the account that launched the game.
package com.tencent.ysdk.module.user;

public class WakeupRet {
	public int flag;
	public int platform;
	public String open_id = "";

	@Override
	public String toString() {
		return "WakeupRet flag=" + flag + " platform=" + platform + " open_id=" + open_id;
	}
}
