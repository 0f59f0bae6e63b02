/*
 * Holds an authenticated account's type, app id, open id and access token and hands them to web
 * pages as four cookies on a fixed domain; only the four-argument constructor marks the user as
 * logged in.
 */
package com.tencent.connect.webview.realize;

import com.tencent.connect.webview.cookie.WebCookie;
import com.tencent.connect.webview.interfaces.AuthorInterface;

import java.util.ArrayList;

public  class WebAuthor implements AuthorInterface {

	private boolean mIsLogin = false;
	// 认证结果统一封装
	private String mAcctype = "";
	private String mAppid = "";
	private String mOpenId = "";
	private String mAccessToken = "";

	/**
	 * Leaves isLogin false and all four cookie values empty.
	 */
	WebAuthor() {
	}

	WebAuthor(String acctype, String appid, String openId, String accessToken) {
		mIsLogin = true;
		mAcctype = acctype;
		mAppid = appid;
		mOpenId = openId;
		mAccessToken = accessToken;
	}

	@Override
	public boolean isLogin() {
		return mIsLogin;
	}

	@Override
	public int getIsCheckCookie() {
		return 0;
	}

	@Override
	public int getIsPreGetKey() {
		return 0;
	}

	@Override
	public ArrayList<WebCookie> getWebCookie(String host) {
		// The host argument is ignored: every call returns the same four cookies, with an empty
		// path, built from the stored fields.
		ArrayList<WebCookie> cookies = new ArrayList<>();
		cookies.add(new WebCookie("access_token", mAccessToken, getPath(), getDomain()));
		cookies.add(new WebCookie("openid", mOpenId, getPath(), getDomain()));
		cookies.add(new WebCookie("acctype",mAcctype , getPath(), getDomain()));
		cookies.add(new WebCookie("appid", mAppid, getPath(), getDomain()));
		return cookies;
	}

	private static String getDomain() {
		return ".qq.com";
	}

	private static String getPath() {
		return "";
	}
}
