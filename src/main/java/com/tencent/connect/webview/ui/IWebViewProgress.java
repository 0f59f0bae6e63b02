package com.tencent.connect.webview.ui;

/**
 * A page's loading progress indicator.
 */
public interface IWebViewProgress {
}
