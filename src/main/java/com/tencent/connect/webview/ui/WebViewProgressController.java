/*
 * enterStatus stores any byte without checking it, and a new controller starts at 0.
 */
package com.tencent.connect.webview.ui;

/**
 * The page's loading state: 0 reset, 1 loading, 2 finished.
 */
public class WebViewProgressController {

    private byte mStatus = 0;

    public byte getCurStatus() {
        return mStatus;
    }

    public void enterStatus(byte status) {
        mStatus = status;
    }
}
