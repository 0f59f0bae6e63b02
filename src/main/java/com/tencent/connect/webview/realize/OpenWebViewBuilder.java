/*
 * Adapts WebViewBaseBuilder to BrowserActivity. createBuilder records the click and create
 * timings, installs the page session from the intent into WebViewManager and applies the requested
 * orientation. buildLayout makes the root FrameLayout and composeView puts the web view in it.
 * composeView therefore depends on buildLayout and buildWebView having run first, which is the
 * order WebViewDirector uses.
 */
package com.tencent.connect.webview.realize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.build.WebViewBaseBuilder;

/**
 * Builds BrowserActivity's page: the session from the intent, and a root view holding the
 * CustomWebView.
 */
public class OpenWebViewBuilder extends WebViewBaseBuilder {

    private FrameLayout mViewRoot;

    /**
     * Private, so builders come only from createBuilder, which installs the session first.
     */
    private OpenWebViewBuilder(Activity activity, Intent intent) {
        super(activity, intent);
    }

    /**
     * The intent's acctype, appid, open_id and access_token become the pages' session; without them
     * the pages are logged out.
     */
    public static OpenWebViewBuilder createBuilder(Activity activity, Intent intent, long clickTime,
            long webClickTime, long createTime) {
        OpenWebViewBuilder builder = new OpenWebViewBuilder(activity, intent);
        builder.trace("pageClickTime", clickTime).trace("webPageClickTime", webClickTime)
                .trace("webViewActivityOnCreateTime", createTime);
        String acctype = intent.getStringExtra("acctype");
        // acctype alone decides which session is used. When it is present, the other three extras
        // are taken even if null. When it is absent, the session is empty even if they are
        // present.
        WebViewManager.getInstance().setAuthor(acctype == null ? new WebAuthor()
                : new WebAuthor(acctype, intent.getStringExtra("appid"), intent.getStringExtra("open_id"),
                        intent.getStringExtra("access_token")));
        // A missing extra leaves SCREEN_ORIENTATION_UNSPECIFIED, which lets the system choose.
        activity.setRequestedOrientation(
                intent.getIntExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        return builder;
    }

    @Override
    public void buildLayout() {
        super.buildLayout();
        mViewRoot = new FrameLayout(mInActivity);
    }

    @Override
    public void composeView() {
        super.composeView();
        // webView must exist by now, so buildWebView has to have run before this stage. The view
        // fills the root in both directions.
        mViewRoot.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getViewRoot() {
        return mViewRoot;
    }

    /** The page keeps its view across a rotation; it only lays out again. */
    public void onConfigurationChanged(Configuration newConfig) {
        client.mLog.d(TAG, "onConfigurationChanged " + newConfig.orientation);
    }
}
