/*
 * Drives an IWebViewBuilder through six stages chosen by index, stopping after the step asked for.
 * Each stage is timed with SystemClock.uptimeMillis, which does not jump when the wall clock is
 * changed. The duration is passed to the builder's trace under that stage's key.
 */
package com.tencent.connect.webview.build;

import android.content.Intent;
import android.os.SystemClock;

/**
 * Runs a builder's stages in order, up to the step given (5 runs them all, through loading the
 * URL), and traces how long each took.
 */
public class WebViewDirector {

    /** Each stage's trace key; buildWebView and loadUrl trace their own parts. */
    private static final String[] STAGE_TRACE = { "webViewPreInitTime", "initWebViewTime", "buildLayoutTime", null,
            "composeViewTime", null };

    private final IWebViewBuilder mBuilder;

    public WebViewDirector(IWebViewBuilder builder) {
        mBuilder = builder;
    }

    /**
     * The intent is not read here. step bounds the loop: step 2 runs stages 0 to 2, a negative
     * step runs none, and any step of 5 or more runs all six.
     */
    public void construct(Intent intent, int step) {
        // Both bounds are needed, because step can exceed the table while the index must stay
        // inside it.
        for (int stage = 0; stage <= step && stage < STAGE_TRACE.length; stage++) {
            long start = SystemClock.uptimeMillis();
            switch (stage) {
            case 0:
                mBuilder.preInitWebViewPlugin();
                break;
            case 1:
                mBuilder.initWebView();
                break;
            case 2:
                mBuilder.buildLayout();
                break;
            case 3:
                mBuilder.buildWebView();
                break;
            case 4:
                mBuilder.composeView();
                break;
            // default is reached only by stage 5, since the loop never goes past the table's last
            // index.
            default:
                mBuilder.loadUrl();
                break;
            }
            if (STAGE_TRACE[stage] != null) {
                mBuilder.trace(STAGE_TRACE[stage], SystemClock.uptimeMillis() - start);
            }
        }
    }
}
