// Stand-in for Tencent YSDK, which this build cannot have: a friends query's answer.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
	public int flag;

	@Override
	public String toString() {
		return "UserRelationRet flag=" + flag;
	}
}
