/*
 * Answers JavaScript bridge calls under the "app" business name by querying or launching installed
 * packages through PackageUtil and sending the result back to the page. doHandleJsRequest drops a
 * null web view and anything that is not a bridge result, then handleJsBridgeResult checks the
 * business name, the hosting Activity and the method name before dispatching. mLog is set in
 * onCreate, so onCreate must run before any request arrives, or the logging calls would hit a null
 * logger. Every call takes a single JSON argument whose "callback" field names the JavaScript
 * function that receives the result as a string.
 */
package com.tencent.connect.webview.plugin;

import android.app.Activity;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.parser.JsBridgeParserResult;
import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.utils.PackageUtil;

import org.json.JSONObject;

public class AppApiPlugin extends WebUiPlugin {
    /**
     * A request is handled only when its business name equals this value, which getBusinessName
     * also returns.
     */
    private static final String BUSINESS_NAME = "app";

    public static final String TAG = "AppApiPlugin";

    private LogInterface mLog = null;

    @Override
    public String getBusinessName() {
        return BUSINESS_NAME;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mLog = WebViewManager.getInstance().getClient().mLog;
    }

    @Override
    protected void onDestroy(CustomWebView webView) {
        super.onDestroy(webView);
    }

    @Override
    protected void onWebViewCreated(CustomWebView customWebView) {
        super.onWebViewCreated(customWebView);
    }

    @Override
    protected void doHandleJsRequest(CustomWebView customWebView, ParserResult parserResult) {
        if(customWebView == null) {
            mLog.w(TAG, "handleJsRequest error, webView is null");
            return;
        }
        if (parserResult instanceof JsBridgeParserResult) {
            handleJsBridgeResult(customWebView, (JsBridgeParserResult) parserResult);
        }
    }

    /**
     * Returns true when the request belonged to this plugin, even when it was dropped because the
     * Activity is gone. Returns false for other business names, a null args array or a JSON parse
     * failure. doHandleJsRequest ignores the return value.
     */
    private boolean handleJsBridgeResult(CustomWebView customWebView, JsBridgeParserResult result) {
        if(customWebView == null) {
            mLog.w(TAG, "handleJsBridgeResult error, webView is null");
            return false;
        }

        String business = result.businessName;
        String methodName = result.methodName;
        String url = result.url;
        String[] args = result.args;
        if (!BUSINESS_NAME.equals(business) || args == null) {
            return false;
        }
        int argSize = args.length;
        // The web view's context must be an Activity, since it is cast here and handed to every
        // PackageUtil call below.
        Activity activity = (Activity) customWebView.getContext();
        if (activity == null || activity.isFinishing()) {
            mLog.w(TAG, "handleJsBridgeResult error, activity is illegal");
            // Returns true so the request counts as handled, although nothing is sent back to the
            // page.
            return true;
        }
        mLog.d(TAG, business + "." + methodName + ", " + "url=" + url);
        try {
            // Only the first argument is read. It must be a JSON object string, or the constructor
            // throws and the method falls through to return false.
            JSONObject json = new JSONObject(args[0]);
            mLog.d(TAG, "app" + "." + methodName + ", json=" + json);
            String callback = json.optString("callback");

            Object ret = null;

            // Each branch also requires exactly one argument. For example, launchApp sent with two
            // args takes the else branch, and "Wrong MethodName" goes to the callback.
            if ("isAppInstalled".equals(methodName) && argSize == 1) {
                ret = PackageUtil.isAppInstalled(activity, json.optString("identifier"));
            } else if ("checkAppInstalled".equals(methodName) && argSize == 1) {
                ret = PackageUtil.checkAppInstalled(activity, json.optString("identifier"));
            } else if ("checkAppInstalledBatch".equals(methodName) && argSize == 1) {
                ret = PackageUtil.checkAppInstalledBatch(activity, json.optString("identifier"));
            } else if ("isAppInstalledBatch".equals(methodName) && argSize == 1) {
                ret = PackageUtil.isAppInstalledBatch(activity, json.optString("identifier"));
            } else if ("launchApp".equals(methodName) && argSize == 1) {
                ret = PackageUtil.startAppWithPkgName(activity, json.optString("identifier"), null);
            } else if ("getAppsVerionCodeBatch".equals(methodName) && argSize == 1) {
                ret = PackageUtil.getAppsVerionCodeBatch(activity, json.optString("identifier"));
            } else {
                ret = "Wrong MethodName";
            }
            // A null result from PackageUtil sends no callback. Any other value reaches the page
            // through toString(), so a Boolean arrives as "true" or "false".
            if (ret != null) {
                callJs(customWebView, callback, ret.toString());
            }
            return true;
        } catch (Exception e) {
            mLog.d(TAG, "error in QQApi." + methodName + ": " + e.getMessage());
        }
        return false;
    }
}
