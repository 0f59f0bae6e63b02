/*
 * Small helpers for the browser module: network type lookups, the host's extra user-agent text,
 * masking of key and token values before logging, and JS string quoting. The network methods share
 * activeNetwork, which treats a network that is not connected as no network.
 */
package com.tencent.connect.webview.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tencent.connect.webview.WebViewManager;

import org.json.JSONObject;

public class Util {

    /** Values of keys and tokens in URLs and cookies, hidden from logs. */
    private static final String SECRET = "(?i)(\\b\\w*(?:key|token)=)[^&;#\\s]*";

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    /** The active network's type, or -1 without one. */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    /** "wifi", "mobile" or "other" for the active network; empty without one. */
    public static String getNetWorkTypeString(Context context) {
        switch (getNetWorkType(context)) {
        case -1:
            return "";
        case ConnectivityManager.TYPE_WIFI:
            return "wifi";
        case ConnectivityManager.TYPE_MOBILE:
            return "mobile";
        default:
            return "other";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none, so getNetWorkType returns
        // -1 for it.
        return info != null && info.isConnected() ? info : null;
    }

    /** The system WebView's WebP decoder reports no version, so there is none to name. */
    public static int[] getDecoderVersion() {
        return null;
    }

    /** What the host app adds to the user agent, after a space. */
    public static String getExtraUserAgentString(Context context) {
        String extra = WebViewManager.getInstance().getClient().mAppSetting.getExtraUA();
        // The leading space lets callers append the result straight onto the default agent string.
        return extra == null || extra.isEmpty() ? "" : " " + extra;
    }

    public static String filterKeyForLog(String url) {
        return url == null ? null : url.replaceAll(SECRET, "$1***");
    }

    public static String filterKeyForCookie(String cookie) {
        // Cookies go through the same pattern, which stops at a semicolon, so skey=abc; uin=1
        // becomes skey=***; uin=1.
        return filterKeyForLog(cookie);
    }

    /** A JavaScript string literal of the text. */
    public static String toJsString(String text) {
        return JSONObject.quote(text);
    }
}
