// Stand-in for Tencent YSDK, which this build cannot have: a sign-in result or login record.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
	/** 0 on success. */
	public int flag = -1;
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public String accessToken = "";
	public String payToken = "";

	public String getAccessToken() {
		return accessToken;
	}

	public String getPayToken() {
		return payToken;
	}

	@Override
	public String toString() {
		return "UserLoginRet flag=" + flag + " platform=" + platform + " open_id=" + open_id;
	}
}
