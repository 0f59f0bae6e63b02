package com.tencent.connect.webview.parser;

import android.text.TextUtils;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;

import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

//******************************************************************************
//class JSBridgeParser
//
//JS到Native拦截模式：JS MODE/JBridgeMode
//******************************************************************************
class JSBridgeParser extends JsApiParser {

    private static final String TAG = "JSBridgeParser";
    /**
     * Scheme reported by getScheme; onParse itself does not check it.
     */
    private static final String SCHEME = "openapibridge";

    private WebViewPluginEngine pluginEngine;

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public void initParser(WebViewPluginEngine pluginEngine) {
        this.pluginEngine = pluginEngine;
    }

    //--------------------------------------------------------------------------
    // 	[JBridgeScheme Parser]
    // openapi格式：
    // openapibridge://ui/d?though_func&uin=1000&title=xxx#callback=123
    // openapibridge://businessname/methodName?args=xxx&args2=xxx#callback=123
    // wtlogin格式：
    // openapibridge://businessname/methodName?callback=xxx
    //
    // h5对于openapi的调用规范不一致，两种写法都存在
    //--------------------------------------------------------------------------
    @Override
    protected ParserResult onParse(CustomWebView webView, String url) {
        JsBridgeParserResult parserResult = new JsBridgeParserResult();
        LogInterface log = WebViewManager.getInstance().getClient().mLog;
        parserResult.url = url;
        String jsBridgeRequest[] = (url + "/#").split("/");
        //len==5
        //case openapi: url:openapibridge://ui/dialog?through_file&uin=id#callbackId|xx
        //case wt_login: url:openapibridge://login/show
        //case quick_port: url:openapibridge://port/start?jsonData#callbackId|xx
        if (jsBridgeRequest.length < 5) {
            log.w(TAG, "illegal jsBridge");
            parserResult.resultCode = -2;
            return parserResult;
        }

        parserResult.businessName = jsBridgeRequest[2];
        int pos = -1;
        // The fragment after "#" is dropped, so a callback written there is not kept; onResult
        // finds callbacks only inside a JSON first argument.
        String request = jsBridgeRequest[3].split("#")[0];
        String[] methodReq = request.split("\\?");
        if (methodReq.length > 1) {
            // Each argument keeps only its decoded value, not its name: "a=1&b" becomes "1" and
            // "", and a value containing a further '=' keeps everything after the first one.
            parserResult.args = methodReq[1].split("&");
            for (int i = 0, length = parserResult.args.length; i < length; i++) {
                if ((pos = parserResult.args[i].indexOf('=')) != -1) {
                    try {
                        parserResult.args[i] = URLDecoder.decode(parserResult.args[i].substring(pos + 1));
                    } catch (IllegalArgumentException e) {
                        // A bare or malformed % escape: the value is kept as the page wrote it.
                        parserResult.args[i] = parserResult.args[i].substring(pos + 1);
                    }
                } else {
                    parserResult.args[i] = "";
                }

            }
        } else {
            // No query string gives an empty array, never null, which onResult relies on when it
            // reads args.length.
            parserResult.args = new String[0];
        }
        // Method name is the part before "?", for example "dialog".
        parserResult.methodName = methodReq[0];
        return parserResult;
    }

    @Override
    protected boolean onResult(CustomWebView webView, ParserResult obj) {
        LogInterface log = WebViewManager.getInstance().getClient().mLog;
        // Anything but a JsBridgeParserResult returns false; every other outcome below, including
        // errors, returns true, marking the URL as handled.
        if (!(obj instanceof JsBridgeParserResult)) {
            return false;
        }
        JsBridgeParserResult result = (JsBridgeParserResult) obj;
        final String businessName = result.businessName;
        final String[] args = result.args;
        log.d(TAG, "calling " + result.businessName + "." + result.methodName);

        if (pluginEngine == null) {
            log.e(TAG, "onResult error, pluginEngine is null");
            return true;
        }
        ConcurrentHashMap<String, WebViewPlugin> pluginHashMap = pluginEngine.getPluginMap();
        if (pluginHashMap == null) {
            log.e(TAG, "onResult error, pluginHashMap is null");
            return true;
        }

        // An unknown business name is logged and the request is dropped without calling back to
        // the page.
        WebViewPlugin plugin = pluginHashMap.containsKey(businessName) ? pluginHashMap.get(businessName) : null;
        if (plugin == null) {
            log.e(TAG, "error business name");
            return true;
        }

        // If the engine handles the request, nothing more happens here.
        if (pluginEngine.handleJsRequest(webView, plugin, result)) {
            return true;
        }
        String callbackId = null;
        // Only a first argument that starts with "{" and parses as JSON can supply a callback id;
        // a parse failure is logged and leaves it null, and a missing "callback" key gives an
        // empty string, so no call back follows.
        if (args.length > 0 && args[0].startsWith("{")) {
            try {
                JSONObject JSONRequestObject = new JSONObject(args[0]);
                callbackId = JSONRequestObject.optString("callback");
            } catch (JSONException e) {
                log.e(TAG, e.getMessage());
            }

        }
        if (!TextUtils.isEmpty(callbackId)) {
            if (webView == null) {
                log.e(TAG, "onResult error, pluginHashMap is null");
                return true;
            }
            // The message is wrapped in single quotes so it reaches the callback as a string
            // literal.
            webView.callJs(callbackId, '\''
                    + "no such method" + '\'');

        }
        return true;
    }
}
