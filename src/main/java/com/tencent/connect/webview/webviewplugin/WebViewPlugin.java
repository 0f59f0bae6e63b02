/*
 * Base class for page plugins, which the plugin engine receives through CommonJsPluginFactory. A
 * plugin names its business and gets lifecycle hooks, page calls, other schemes and page events.
 * Every hook defaults to doing nothing or declining, so a subclass overrides only what it handles.
 */
package com.tencent.connect.webview.webviewplugin;

import android.content.Intent;

import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;

import java.util.Map;

/**
 * One business a page may call, by its business name, and a listener to the page's events. Each
 * call does nothing until a plugin overrides it.
 */
public abstract class WebViewPlugin {

    protected static final String TAG = "WebViewPlugin";

    public abstract String getBusinessName();

    protected void onCreate() {
    }

    protected void onAppRuntimeReady() {
    }

    public void onActivityReady() {
    }

    protected void onWebViewCreated(CustomWebView webView) {
    }

    protected void onDestroy(CustomWebView webView) {
    }

    protected void onActivityResult(CustomWebView webView, Intent data, int requestCode, int resultCode) {
    }

    /** A page call for this plugin; true when handled. */
    protected boolean handleJsRequest(CustomWebView webView, ParserResult result) {
        return false;
    }

    /** A URL of another scheme, such as tel:; true when handled. */
    protected boolean handleSchemaRequest(CustomWebView webView, String url, String scheme) {
        return false;
    }

    /** A page event (0 start, 1 finish, 5 resume, 6 pause, 8 back, 11 before load ...); true stops it. */
    protected boolean handleEvent(CustomWebView webView, String url, int what, Map<String, Object> params) {
        return false;
    }

    /** A page event that asks for a value, such as a response for a resource (7). */
    protected Object handleEvent(CustomWebView webView, String url, int what) {
        return null;
    }

    /** Called when a plugin's background task ends. */
    protected void onPostPluginAsyncTask() {
    }

    /** Answers the page through its callback. */
    protected void callJs(CustomWebView webView, String callback, String... args) {
        // Delegates to the CustomWebView, which runs the page's named callback with the given
        // arguments.
        webView.callJs(callback, args);
    }
}
