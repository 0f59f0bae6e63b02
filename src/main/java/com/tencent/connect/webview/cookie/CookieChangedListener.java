/*
 * Called when a page's cookies for a URL have changed in a CustomWebView.
 */
package com.tencent.connect.webview.cookie;

import com.tencent.connect.webview.ui.CustomWebView;

public interface CookieChangedListener {

    void onCookieChange(CustomWebView webView, String url);
}
