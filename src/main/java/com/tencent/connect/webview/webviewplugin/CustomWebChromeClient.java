/*
 * Gives pages a WebChromeClient from the Tencent browser SDK, with a clearDialogs call that does
 * nothing.
 */
package com.tencent.connect.webview.webviewplugin;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * The browser module's chrome client. It shows no dialogs of its own, so there are none to clear.
 */
public class CustomWebChromeClient extends WebChromeClient {

    public void clearDialogs() {
    }
}
