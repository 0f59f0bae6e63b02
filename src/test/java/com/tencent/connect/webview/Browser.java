/*
 * Plays the host app in browser-module tests. The constructor initializes WebViewManager with the
 * application. open hands a URL and a Tencent session to WebViewHelper, takes the intent it
 * started and builds a BrowserActivity from it. call and navigate then act as the page, feeding
 * URLs to the WebView's client and reading back what the page was sent. install and launchable
 * register apps with Robolectric's package manager for the app calls.
 */
package com.tencent.connect.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.tauth.Tencent;

import java.net.URLEncoder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host app's side of the browser module in tests: its session, and the pages it opens through
 * WebViewHelper.
 */
class Browser {

    final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    Browser() {
        WebViewManager.getInstance().init((Application) RuntimeEnvironment.getApplication());
    }

    static Tencent session() {
        Tencent tencent = Tencent.createInstance("1101", null);
        tencent.setOpenId("OPENID1");
        tencent.setAccessToken("TOKEN1", "3600");
        return tencent;
    }

    /** The activity that the last call started, or null. */
    Intent started() {
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once.
        return shadowOf(game).getNextStartedActivity();
    }

    /** Opens a page as WebViewHelper starts it; null when it opened nothing. */
    ActivityController<BrowserActivity> open(String url, Tencent tencent) {
        WebViewHelper.getInstance().setTencent(tencent).openUrl(game, url, 1);
        Intent intent = started();
        // setup takes the activity through create, start and resume.
        return intent == null ? null : Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    }

    static CustomWebView webView(BrowserActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on BrowserActivity's layout: the content view's first child is a ViewGroup whose
        // first child is the CustomWebView.
        return (CustomWebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** A page's call, made the way a page makes it: by navigating to the call's URL. */
    static String call(CustomWebView webView, String business, String method, String json) throws Exception {
        // The JSON is URL-encoded, so {"a":1} travels as p=%7B%22a%22%3A1%7D.
        return navigate(webView, "openapibridge://" + business + "/" + method + "?p=" + URLEncoder.encode(json, "UTF-8"));
    }

    /** A page's navigation to the URL; what the page was answered. */
    static String navigate(CustomWebView webView, String url) {
        // Calls the client directly, as the system WebView does when a page navigates.
        system(webView).getWebViewClient().shouldOverrideUrlLoading((WebView) webView.getView(), url);
        shadowOf(Looper.getMainLooper()).idle();
        return system(webView).getLastLoadedUrl();
    }

    static ShadowWebView system(CustomWebView webView) {
        return shadowOf((WebView) webView.getView());
    }

    static void install(String packageName, String versionName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Gives an installed app a launcher activity. */
    static void launchable(String packageName) {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        // The intent matches what getLaunchIntentForPackage looks up (main action, launcher
        // category and package), so startAppWithPkgName finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }
}
