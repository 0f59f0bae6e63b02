/*
 * Injects the logged-in user's web cookies into a CustomWebView's cookie store when the host fires
 * event 11. It also clears the cookies, or sets an expiring marker cookie, on logout or when no
 * user is logged in. handleEvent routes events to optimizedGetKey, which runs getKey inline, or on
 * mThread when the URL contains async_cookie=1. mIsAsyncSetCookieDone tracks that background run,
 * and a JS bridge request under the "Cookie" business lets the page poll it through a callback.
 * onCreate must run first, because it fills the interface fields that every other method
 * dereferences.
 */
package com.tencent.connect.webview.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.cookie.ILogin;
import com.tencent.connect.webview.cookie.WebCookie;
import com.tencent.connect.webview.interfaces.AppSettingInterface;
import com.tencent.connect.webview.interfaces.AuthorInterface;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.interfaces.ThreadInterface;
import com.tencent.connect.webview.parser.JsBridgeParserResult;
import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.utils.Util;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GetKeyPlugin extends WebUiPlugin implements ILogin{

	private static final String TAG = "GetKeyPlugin";

	private static final String BUSINESS_NAME = "Cookie";

	/**
	 * Starts true, so a page that polls before any async injection is told "true". Only
	 * optimizedGetKey's async branch clears it, and onPostPluginAsyncTask sets it back after
	 * getKey returns.
	 */
	private boolean mIsAsyncSetCookieDone = true;

	/**
	 * Wall-clock start of the latest injection, used only in the cost logs.
	 */
	private long mSetCookieStartTime = 0;

	public static final String EXTRA_IGNORE_LOGIN_WEB = "ignoreLoginWeb"; // true
	// 忽略login态
	public static final String EXTRA_AVOID_LOGIN_WEB = "avoidLoginWeb"; // true
	// 游客态
	public static final String ALLOW_ASYNC_SETCOOKIE = "async_cookie=1"; // 网页
	// 是否支持异步方式注入cookie

	private Map<String, Object> mCurInfo;

	/**
	 * Base of resultCode in getKey: bit 0 means the cookie list was non-empty, and each cookie i
	 * that is null or renders empty sets bit i+1. For example, with cookies 0 and 2 empty the code
	 * is 1|2|8 = 11.
	 */
	protected final int REPORT_KEY_OK = 1;

	protected final int REPORT_KEY_NULL = -1;

	private LogInterface mLog = null;
	private ThreadInterface mThread = null;
	private AuthorInterface mAuthor = null;
    private AppSettingInterface mAppSetting = null;
	/**
	 * 把key加入到cookie当中
	 */
	private boolean getKey(CustomWebView webView, String url,
			Map<String, Object> info) {
		if (webView == null) {
			mLog.w(TAG, "getKey error , webView is null");
			return false;
		}

		// The cast assumes the view's context is an Activity; a null or finishing activity stops
		// injection before any cookie is touched.
		Activity activity = (Activity) webView.getContext();
		if (activity == null || activity.isFinishing()) {
			mLog.w(TAG, "Warn: GetKeyPlugin can't get activity instance!");
			return false;
		}

		Intent intent = activity.getIntent();
		// ignoreLoginWeb on the launching intent skips all cookie work, including the
		// cookie-changed listener callback.
		if (intent.getBooleanExtra(EXTRA_IGNORE_LOGIN_WEB, false)) {
			mLog.d(TAG, Util.filterKeyForLog(url) + " ignore login state, set key cookie abort");
			return false;
		}

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// Re-read on every call instead of relying on the copy made in onCreate, so the current
		// client's author decides the login state.
		mAuthor = WebViewManager.getInstance().getClient().mAuthor;
		// Any existing cookie for this url wipes the whole store, not only this url's cookies,
		// before the new set is written.
		if (cookieManager.getCookie(url) != null) {
			// clear cookie
			cookieManager.removeAllCookie();
		}

		if (mAuthor != null && mAuthor.isLogin()) {
			// 如果设置了游客态/avoidLoginWeb=true，则清空web的cookie
			boolean avoidLoginWeb = intent.getBooleanExtra(
					EXTRA_AVOID_LOGIN_WEB, false);
			// Guest mode blanks the login key cookie and returns before any user cookie is written
			// or the listener is told.
			if (avoidLoginWeb) {
				cookieManager.setCookie("http://ptlogin2.qq.com/",
						"superkey=; PATH=/; DOMAIN=.ptlogin2.qq.com; HttpOnly;");
				mLog.d(TAG, Util.filterKeyForLog(url)
						+ " forbidden login state, remove all login key");
				return false;
			}

			// 获取所有Web Cookie
			ArrayList<WebCookie> cookies = mAuthor.getWebCookie(url);
			long start = SystemClock.uptimeMillis();
			long end = 0;
			int resultCode = 0;
			// resultCode only feeds the debug log below; an empty list is logged as -1.
			if (cookies == null || cookies.size() == 0) {
				resultCode = REPORT_KEY_NULL;
			} else {
				resultCode = REPORT_KEY_OK;
				for (int i = 0; i < cookies.size(); i++) {
					WebCookie cookie = cookies.get(i);
					if (cookie != null) {
						String webCookieStr = cookie.toString();
						if (!TextUtils.isEmpty(webCookieStr)) {
							cookieManager.setCookie(url, webCookieStr);
							continue;
						}
					}
					resultCode |= (REPORT_KEY_OK << (i + 1));
				}
			}

			// end only serves the two timing logs, and both of them run only in debug builds.
			if (mAppSetting.isDebugVersion()) {
				end = SystemClock.uptimeMillis();
				mLog.d(TAG, "Get key cost=" + (end - start) + " code: "
						+ resultCode);
			} else
				end = start;
			// Flushes the written cookies so that the read-back below and the page see them.
			CookieSyncManager.getInstance().sync();

			// Writes into the caller's map, which optimizedGetKey also keeps as mCurInfo for a
			// later login retry.
			info.put("url", url);

			if (mAppSetting.isDebugVersion()) {
				long tmp = SystemClock.uptimeMillis();
				mLog.d(TAG, "Set key cookies cost=" + (tmp - end));
			}
		} else {
			// 设置过期的cookie，通知Web当前已经是未登录态
			SimpleDateFormat df = new SimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Expiry is 10 seconds from now, formatted in UTC with English day and month names, so
			// the marker is visible to the page only briefly.
			final String expire = df.format(new Date(System.currentTimeMillis()
					+ 10 * 1000));

			// 设置登录失败的标记cookie，让Web自己处理自动登录的问题
			cookieManager.setCookie(url, "login_key_set_failed=AlreadyLogout; EXPIRES=" + expire + ";");
			CookieSyncManager.getInstance().sync();
			mLog.e(TAG, "Error: User already logout");
		}

		// Read back only for logging, with the key filtered out.
		String cookie = cookieManager.getCookie(url);
		mLog.d(TAG,
				"Get final cookie: " + Util.filterKeyForCookie(cookie)
						+ " From " + Util.filterKeyForLog(url));

		// The listener is told in both the logged-in and logged-out branches, but not on any early
		// return.
		if (webView.getCookieChangedListener() != null) {
			webView.getCookieChangedListener().onCookieChange(webView, url);
		}

		// Always false, so handleEvent reports event 11 as not handled.
		return false;
	}

	@Override
	protected boolean handleEvent(CustomWebView webView, String url, int act,
			Map<String, Object> info) {
		boolean ret = false;

		// Event 11 injects cookies, 14 retries injection using the login result stored in info,
		// and 15 clears every cookie.
		if (act == 11) {
			ret = optimizedGetKey(webView, url, info);
		} else if (act == 14) {
			// 登录完成，把当前页面cookie设置进去
			int result = (Integer) info.get("result");
			onLoginFinished(webView, result);
			ret = true;
		} else if (act == 15) {
			onLogout(webView);
			ret = true;
		}

		return ret;
	}

	@Override
	public void onCreate() {
		mLog = WebViewManager.getInstance().getClient().mLog;
		mThread = WebViewManager.getInstance().getClient().mThread;
		mAuthor = WebViewManager.getInstance().getClient().mAuthor;
        mAppSetting = WebViewManager.getInstance()
                .getClient().mAppSetting;
	}

	@Override
	public void onLoginFinished(CustomWebView webView, int result) {
		// 把cookie加进webview
		if (result == 0 && !TextUtils.isEmpty(webView.getUrl()) && mCurInfo != null) {
			optimizedGetKey(webView, webView.getUrl(), mCurInfo);
		}
	}

	@Override
	public void onLogout(CustomWebView webView) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// 清空cookie
		cookieManager.removeAllCookie();
		if (webView != null && webView.getCookieChangedListener() != null) {
			webView.getCookieChangedListener().onCookieChange(webView, webView.getUrl());
		}
	}

	/**
	 * 把登录cookie注入webview，url包含async_cookie=1时在后台线程异步执行
	 */
	private boolean optimizedGetKey(final CustomWebView webView, final String url,
			final Map<String, Object> data) {
		if (webView == null) {
			mLog.e(TAG, "optimizedGetKey error , because of webView is Null");
			return false;
		}

		// Kept so that onLoginFinished can rerun injection with the same map.
		mCurInfo = data;
		mSetCookieStartTime = System.currentTimeMillis();
        // A plain substring test, so async_cookie=1 anywhere in the url selects the background
        // path.
        if(url.contains(ALLOW_ASYNC_SETCOOKIE)){
            mIsAsyncSetCookieDone = false;
            mLog.d(TAG, "async set cookie start");
            // The done flag is set back only after getKey finishes on mThread's thread.
            mThread.postImmediately(new Runnable() {

                @Override
                public void run() {
                    getKey(webView, url, data);
                    onPostPluginAsyncTask();
                }
            });
        }else{
            mLog.d(TAG, "sync set cookie start");
            getKey(webView, url, data);
            mLog.d(TAG, "sync set cookie done, cost=" + (System.currentTimeMillis() - mSetCookieStartTime));
        }

		return false;
	}

	@Override
	protected void doHandleJsRequest(CustomWebView view, ParserResult result) {
		if (view == null) {
			mLog.w(TAG, "handleJsRequest error, webView is null");
			return;
		}

		if (result instanceof JsBridgeParserResult) {
			handleJsBridgeResult(view, (JsBridgeParserResult) result);
		}
	}

	private boolean handleJsBridgeResult(CustomWebView view,
			JsBridgeParserResult result) {
		String businessName = result.businessName;
		String methodName = result.methodName;
		String[] args = result.args;
		String url = result.url;

		mLog.d(TAG, "handleJsRequest, url=" + Util.filterKeyForLog(url));
		// Rejects other businesses and requests with a missing url or method; methodName is not
		// checked further, so any method gets the status reply.
		if (!BUSINESS_NAME.equals(businessName) || url == null
				|| methodName == null) {
			return false;
		}
		// 查询异步setcookie的执行状态
		// 若当前异步执行完毕则回调true，否则为false
		String callBackFuncName = "";
		try {
			// args[0] must be a JSON object; a missing argument or bad JSON lands in a catch and
			// returns false without any callback.
			JSONObject json = new JSONObject(args[0]);
			if (json.has("callback")) {
				callBackFuncName = json
						.getString("callback");
			}
		} catch (JSONException e) {
			mLog.e(TAG,
					"on JS query async cookie setting status exception:"
							+ e.getMessage());
			return false;
		} catch (Exception e) {
			mLog.e(TAG,
					"on JS query async cookie setting status exception:"
							+ e.getMessage());
			return false;
		}
		// Replies with the flag as the string "true" or "false".
		callJs(
				view,
				callBackFuncName,
				mIsAsyncSetCookieDone ? "true" : "false");
		mLog.d(TAG, "on JS query async cookie setting status:"
				+ mIsAsyncSetCookieDone);
		return true;
	}

	@Override
	protected void onPostPluginAsyncTask() {
		mLog.d(TAG, "async set cookie done, cost="
				+ (System.currentTimeMillis() - mSetCookieStartTime));
		// The flag is set last, after the cost log.
		mIsAsyncSetCookieDone = true;
	}

	@Override
	public String getBusinessName() {
		return BUSINESS_NAME;
	}

	@Override
	protected void onWebViewCreated(CustomWebView view) {
		super.onWebViewCreated(view);
	}

}
