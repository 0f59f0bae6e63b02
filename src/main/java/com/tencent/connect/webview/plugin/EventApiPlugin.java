/*
 * Handles the "event" business name of the JavaScript bridge and turns native web view events into
 * JavaScript events. Bridge requests reach handleJsBridgeResult through doHandleJsRequest, and
 * only dispatchEvent with one JSON argument is acted on, by passing the parsed object to the web
 * view's dispatchEvent. Native events arrive in handleEvent with an integer code. Title bar and
 * options button clicks become named JavaScript events, and touch events go to the hosting context
 * when it implements WebUiUtils.WebEventInterface. mLog is set in onCreate and used only by
 * handleEvent; the bridge path fetches the logger from WebViewManager on each call.
 */
package com.tencent.connect.webview.plugin;

import android.app.Activity;
import android.view.MotionEvent;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.parser.JsBridgeParserResult;
import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebUiUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventApiPlugin extends WebUiPlugin {
    private static final String BUSINESS_NAME = "event";

    private static final String TAG = "EventApiPlugin";

    private LogInterface mLog;

    @Override
    public String getBusinessName() {
        return BUSINESS_NAME;
    }

    @Override
    public void onActivityReady() {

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
        LogInterface logger = WebViewManager.getInstance().getClient().mLog;
        if(customWebView == null) {
            logger.w(TAG, "handleJsRequest error, webView is null");
            return;
        }
        if (parserResult instanceof JsBridgeParserResult) {
            handleJsBridgeResult(customWebView, (JsBridgeParserResult) parserResult);
        }
    }

    /**
     * Returns false only for other business names. Any "event" request counts as handled, even an
     * unknown method or a JSON parse failure, which is printed and swallowed.
     */
    private boolean handleJsBridgeResult(CustomWebView customWebView, JsBridgeParserResult result) {
        String business = result.businessName;
        String methodName = result.methodName;
        String url = result.url;
        String[] args = result.args;

        if (!getBusinessName().equals(business)) { //其他协议，返回false
            return false;
        }

        LogInterface logger = WebViewManager.getInstance().getClient().mLog;
        logger.d(TAG, business + "." + methodName + ", " + "url=" + url);
        // The web view's context must be an Activity. If that Activity is finishing, the request
        // is dropped but still reported as handled.
        Activity activity = (Activity) customWebView.getContext();
        if (activity == null || activity.isFinishing()) {
            logger.w(TAG, "handleJsBridgeResult error, activity is illegal");
            return true;
        }

        // Any method other than dispatchEvent, or a call with a different argument count, is
        // ignored without a log entry.
        if ("dispatchEvent".equals(methodName) && args.length == 1) {
            try {
                JSONObject json = new JSONObject(args[0]);
                logger.d(TAG, business + "." + methodName + ", json=" + url);
                customWebView.dispatchEvent(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns true only for codes 12 and 13, which it consumes. A code-4 touch event is forwarded
     * but still returns false, so the caller can keep handling it, and every other code also
     * returns false.
     */
    @Override
    protected boolean handleEvent(CustomWebView customWebView, String url, int what, Map<String, Object> params) {
        if(customWebView == null) {
            return false;
        }
        // The tap position is copied from the "X" and "Y" params into fields "x" and "y". If
        // params is null or a put fails, whatever was already added is still dispatched; for
        // example, an empty object is sent when params is null.
        if(what == 12) { // title bar click
            JSONObject data = new JSONObject();
            if(params != null) {
                try {
                    data.put("x", params.get("X"));
                    data.put("y", params.get("Y"));
                } catch (ClassCastException e) {
                    mLog.e(TAG, "ClassCastException, " + params.get("X") + ", " + params.get("Y") + " " + "error:" + e.getMessage());
                } catch (JSONException e) {
                    mLog.e(TAG, "JSONException, " + params.get("X") + ", " + params.get("Y") + " error:" + e.getMessage());
                }
            }
            customWebView.dispatchJsEvent("qbrowserTitleBarClick", data, null);
            return true;
        } else if (what == 13) { // options button click
            // The options button event is dispatched with no data.
            customWebView.dispatchJsEvent("qbrowserOptionsButtonClick", null, null);
            return true;
        } else if (what == 4 && params != null) { // touch event forwarded from the web view
            // The "event" entry must be a MotionEvent, or this cast throws ClassCastException. A
            // missing entry passes null on to the handler.
            MotionEvent ev = (MotionEvent)params.get("event");
            if (customWebView.getContext() instanceof WebUiUtils.WebEventInterface) {
                ((WebUiUtils.WebEventInterface)customWebView.getContext()).onDispatchWebViewEvent(ev);
            }
        }
        return false;
    }
}
