/*
 * Holds the platform server's uid, passport and session id after a login. AbstractIPayManager
 * sends uid and sessionid with later orders, and uid with role reports.
 */
package com.android.splus.sdk.apiinterface;

/**
 * The user the platform server logged in.
 */
public class UserModel {

	private final Integer uid;
	private final String passport;
	private final String sessionid;

	public UserModel(Integer uid, String passport, String sessionid) {
		this.uid = uid;
		this.passport = passport;
		this.sessionid = sessionid;
	}

	public Integer getUid() {
		return uid;
	}

	public String getPassport() {
		return passport;
	}

	public String getSessionid() {
		return sessionid;
	}
}
