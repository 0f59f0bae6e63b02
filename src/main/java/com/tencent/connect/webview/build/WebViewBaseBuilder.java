/*
 * Drives one web page inside an Activity. A static factory or constructor captures the activity,
 * its application context and an Intent, and build() hands that Intent and the builder itself,
 * with its step methods such as initWebView, buildWebView and loadUrl, to a WebViewDirector. The
 * page address travels as the "url" extra of that Intent: setUrl writes it and loadUrl reads it,
 * so setUrl must run before loadUrl. Activity lifecycle calls are forwarded to the inherited
 * doOn... methods. Login and logout notices from ILogin become plugin-engine events delivered on
 * the UI thread.
 */
package com.tencent.connect.webview.build;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.connect.webview.cookie.ILogin;
import com.tencent.connect.webview.parser.JsApiParserFactory;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebUiUtils;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WebViewBaseBuilder extends AbsWebView implements IWebViewBuilder, ILogin, WebUiUtils.WebUiMethodInterface {
    public static final String TAG = "WebViewBaseBuilder";
    /**
     * Application context of the activity; unlike mInActivity it is not cleared in onDestroy.
     */
    protected Context mContext;
    /**
     * The hosting activity; cleared in onDestroy, after which initWebView does nothing and
     * onReceivedTitle no longer forwards titles.
     */
    protected Activity mInActivity;
    /**
     * Created on the first build call and reused by every later one.
     */
    private WebViewDirector mDirector;
    //打开独立页面时intent
    private Intent mIntent;
    /**
     * Parser and plugin factories later handed to buildBaseWebView and preInitPluginEngine; both
     * stay null when the two-argument constructor is used.
     */
    private JsApiParserFactory mParserFactory;
    private WebAccelerateHelper.CommonJsPluginFactory factory;

    /**
     * Uses the activity's own starting Intent, so a later setUrl adds the url extra to that
     * Intent. A null activity fails here with a descriptive NullPointerException rather than later
     * inside the constructor.
     */
    public static WebViewBaseBuilder createBuilder(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("create WebViewBaseBuilder Error, activity Context is null");
        }
        return new WebViewBaseBuilder(activity, activity.getIntent());
    }

    /**
     * Same as the single-argument factory but also supplies the parser and plugin factories; this
     * is the public way to reach the protected four-argument constructor.
     */
    public static WebViewBaseBuilder createBuilder(Activity activity, JsApiParserFactory parserFactory, WebAccelerateHelper.CommonJsPluginFactory pluginFactory) {
        if (activity == null) {
            throw new NullPointerException("create WebViewBaseBuilder Error, activity Context is null");
        }
        return new WebViewBaseBuilder(activity, activity.getIntent(), parserFactory, pluginFactory);
    }

    public WebViewBaseBuilder(Activity activity, Intent intent) {
        super(activity);
        this.mContext = activity.getApplicationContext();
        this.mInActivity = activity;
        this.mIntent = intent;
        // Records the creation both as a traced state and as a wall-clock timestamp under its own
        // key.
        mTracer.traceState("createBuilderTime");
        mTracer.trace("webCreateBuilderTime", System.currentTimeMillis());
    }


    protected WebViewBaseBuilder(Activity activity, Intent intent, JsApiParserFactory parserFactory, WebAccelerateHelper.CommonJsPluginFactory pluginFactory) {
        super(activity);
        this.mContext = activity.getApplicationContext();
        this.mInActivity = activity;
        this.mIntent = intent;
        this.mParserFactory = parserFactory;
        this.factory = pluginFactory;
        mTracer.traceState("createBuilderTime");
        mTracer.trace("webCreateBuilderTime", System.currentTimeMillis());
    }

    /**
     * Runs construction with step 5, where build(int) takes the step from the caller instead; the
     * director is kept, so repeated calls reuse it with the same Intent.
     */
    public WebViewBaseBuilder build() {
        if (mDirector == null) {
            mDirector = new WebViewDirector(this);
        }
        mDirector.construct(mIntent, 5);
        return this;
    }

    @Override
    public WebViewBaseBuilder trace(String key, long time) {
        mTracer.trace(key, time);
        return this;
    }

    public WebViewBaseBuilder build(int step) {
        if (mDirector == null) {
            mDirector = new WebViewDirector(this);
        }
        mDirector.construct(mIntent, step);
        return this;
    }

    /**
     * Passes the Intent captured at construction; mIntent is never reassigned and onNewIntent
     * ignores its argument, so a newer Intent is never seen here.
     */
    public void onCreate() {
        client.mLog.d(TAG, "onCreate");
        super.doOnCreate(mIntent);
    }

    @Override
    public void initWebView() {
        if (mInActivity == null) {   //activity可能已被销毁
            return;
        }

        client.mLog.d(TAG, "initWebView");
        //创建CustomWebView
        webView = new CustomWebView(mInActivity);
        // The view shares this builder's tracer, so its timings go into the same trace.
        webView.setTracer(mTracer);
    }

    @Override
    public void buildWebView() {
        super.buildBaseWebView(mParserFactory, factory);
    }

    @Override
    public final void preInitWebViewPlugin() {
        // Final, so subclasses cannot change how the plugin engine is pre-initialised with the
        // builder's factories.
        super.preInitPluginEngine(mParserFactory, factory);
    }

    /**
     * Always returns false, leaving every message unhandled by this builder.
     */
    public boolean handleMessageImp(Message msg) {
        return false;
    }

    @Override
    public void buildLayout() {
        client.mLog.d(TAG, "initLayout");
    }

    @Override
    public void composeView() {
        client.mLog.d(TAG, "composeView");
    }

    @Override
    public void loadUrl() {
        client.mLog.d(TAG, "onWebViewReady");
        // Reads the extra written by setUrl or carried by the starting Intent; mIntent must be
        // non-null here, unlike in setUrl, which tolerates null.
        String url = mIntent.getStringExtra("url");
        // A missing or empty url loads nothing; otherwise the address is recorded with setWebUrl
        // before the view starts loading it.
        if (!TextUtils.isEmpty(url)) {
            setWebUrl(url);
            webView.loadUrl(url);
        }
    }

    public void onPause() {
        super.doOnPause();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onResume() {
        client.mLog.d(TAG, "onResume");
        super.doOnResume();
    }

    public void onStop() {

    }

    public void onDestroy() {
        super.doOnDestroy();
        // Cleared after the base teardown so later initWebView and onReceivedTitle calls see no
        // activity.
        mInActivity = null;
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void finish() {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void setBottomBarVisible(final boolean isShow) {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    public void onBackPressed() {
        super.doOnBackPressed();
    }

    /**
     * Asks the web view whether it consumes the back key, tagging the event with target 3; webView
     * must already exist, as there is no null check.
     */
    public boolean onBackKey() {
        Map<String, Object> data = new HashMap<String, Object>(1);
        data.put("target", 3);
        return webView.handleBackEvent(data);
    }

    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plugins see the result first, then the base class handles it as well; a missing view or
        // engine just skips the plugin step.
        if (webView != null
                && webView.getPluginEngine() != null) {

            webView.getPluginEngine()
                    .onActivityResult(webView, requestCode,
                            resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // Only activities that implement WebTitleBarInterface get the title; after onDestroy the
        // null activity fails the instanceof test and titles are dropped.
        if (mInActivity instanceof WebUiUtils.WebTitleBarInterface)
            ((WebUiUtils.WebTitleBarInterface) mInActivity).setWebTitle(title);
    }

    /**
     * A null Intent or empty url leaves the Intent unchanged, so an earlier url stays in place:
     * setUrl("") after setUrl("a") keeps "a".
     */
    public WebViewBaseBuilder setUrl(String url) {
        if (mIntent != null) {
            if (!TextUtils.isEmpty(url)) {
                mIntent.putExtra("url", url);
            }
        }
        return this;
    }

    @Override
    public void onLoginFinished(final CustomWebView mWebView, final int result) {
        // Off the main thread the event is posted to the view so the engine is called on the UI
        // thread; on the main thread it is sent directly. Either way the engine gets event 14 with
        // the login result under "result".
        if (Looper.getMainLooper() != Looper.myLooper()) {
            if (mWebView != null) {
                // The posted task reaches the view only through this weak reference and skips the
                // event if the view has been collected by the time it runs.
                final WeakReference<CustomWebView> mWebViewRef = new WeakReference<CustomWebView>(mWebView);
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebViewRef.get() != null) {
                            CustomWebView webView = mWebViewRef.get();
                            WebViewPluginEngine pluginEngine = webView.getPluginEngine();
                            if (pluginEngine != null) {
                                Map<String, Object> data = new HashMap<String, Object>();
                                data.put("result", result);
                                pluginEngine.handleEvent(webView, webView.getUrl(), 14, data);
                            }
                        }
                    }
                });
            }
        } else {
            if (mWebView != null) {
                WebViewPluginEngine pluginEngine = mWebView.getPluginEngine();
                if (pluginEngine != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("result", result);
                    pluginEngine.handleEvent(mWebView, mWebView.getUrl(), 14, data);
                }
            }
        }
    }

    @Override
    public void onLogout(final CustomWebView activeWebView) {
        // Mirrors onLoginFinished but sends event 15 with no data map.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            if (activeWebView != null) {
                final WeakReference<CustomWebView> mWebViewRef = new WeakReference<CustomWebView>(activeWebView);
                activeWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebViewRef.get() != null) {
                            CustomWebView webView = mWebViewRef.get();
                            WebViewPluginEngine pluginEngine = webView.getPluginEngine();
                            if (pluginEngine != null) {
                                pluginEngine.handleEvent(webView, webView.getUrl(), 15, null);
                            }
                        }
                    }
                });
            }
        } else {
            if (activeWebView != null) {
                WebViewPluginEngine pluginEngine = activeWebView.getPluginEngine();
                if (pluginEngine != null) {
                    pluginEngine.handleEvent(activeWebView, activeWebView.getUrl(), 15, null);
                }
            }
        }
    }
}
