/*
 * Lets the cookie code react in a given web view when the session logs in or out.
 */
package com.tencent.connect.webview.cookie;

import com.tencent.connect.webview.ui.CustomWebView;

/**
 * Told when the session signs in or out, so the page's cookies follow.
 */
public interface ILogin {

    /** result 0 is a successful login. */
    void onLoginFinished(CustomWebView webView, int result);

    void onLogout(CustomWebView webView);
}
