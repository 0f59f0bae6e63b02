/*
 * Defines the two-stage handling of script-bridge URLs: parse feeds onParse's result straight into
 * onResult and returns its answer. Subclasses supply the parsing, the handling, their scheme, and
 * the plugin engine through initParser.
 */
package com.tencent.connect.webview.parser;

import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;

public abstract class JsApiParser {

    protected abstract ParserResult onParse(CustomWebView webView,
                                            String url);

    protected abstract boolean onResult(CustomWebView webView,
                                        ParserResult result);

    public boolean parse(CustomWebView webView, String url) {
        return onResult(webView, onParse(webView, url));
    }

    public abstract void initParser(WebViewPluginEngine pluginEngine);

    public abstract String getScheme();

}
