/*
 * Keeps one WebViewPluginEngine for the whole process inside an eagerly created singleton. The
 * engine is built on the first createWebViewPluginEngine or initEngine call and handed out by
 * getEngine, which returns null before that. Both methods lock the same instance, so concurrent
 * callers build at most one engine. The remaining methods reach through WebViewManager's client
 * for session settings and logging, and through the SDK's CookieManager for cookies.
 */
package com.tencent.connect.webview.webviewplugin;

import android.content.Context;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.parser.JsApiParserFactory;
import com.tencent.connect.webview.plugin.AppApiPlugin;
import com.tencent.connect.webview.plugin.EventApiPlugin;
import com.tencent.connect.webview.plugin.GetKeyPlugin;
import com.tencent.connect.webview.utils.Util;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the one plugin engine that the pages share, and the X5 engine's start.
 */
public class WebAccelerateHelper {

    /** When set, a page does not reuse a preloaded engine. */
    public static boolean isWebViewCache = false;

    private static final WebAccelerateHelper INSTANCE = new WebAccelerateHelper();

    private WebViewPluginEngine mEngine;

    /** The plugins every engine has: app, event and Cookie. */
    public static class CommonJsPluginFactory {

        /**
         * Each call builds new plugin objects, so no two callers share plugin state.
         */
        public List<WebViewPlugin> getCommonJsPlugin() {
            List<WebViewPlugin> plugins = new ArrayList<WebViewPlugin>();
            plugins.add(new AppApiPlugin());
            plugins.add(new EventApiPlugin());
            plugins.add(new GetKeyPlugin());
            return plugins;
        }
    }

    public static WebAccelerateHelper getInstance() {
        return INSTANCE;
    }

    /** Creates the engine unless there is one already. */
    public synchronized void createWebViewPluginEngine(CommonJsPluginFactory factory, List<WebViewPlugin> plugins,
            JsApiParserFactory parserFactory) {
        // The first caller wins: a later call with a different factory, plugin list or parser
        // factory is ignored, so custom plugins must be supplied before initEngine runs.
        if (mEngine == null) {
            mEngine = new WebViewPluginEngine(factory, plugins, parserFactory);
        }
    }

    public synchronized WebViewPluginEngine getEngine() {
        return mEngine;
    }

    public void initEngine() {
        createWebViewPluginEngine(null, null, null);
    }

    /** Starts the X5 engine; the callback hears when it is ready. */
    public void preInit(Context context, QbSdk.PreInitCallback callback) {
        QbSdk.initX5Environment(context, callback);
    }

    /** Ends the pages' session: its cookies go. */
    public static void removeSession(Context context) {
        CookieManager.getInstance().removeSessionCookie();
        // CookieSyncManager must be created before it can sync. The application context keeps no
        // activity alive, and sync pushes the removal to storage.
        CookieSyncManager.createInstance(context.getApplicationContext()).sync();
    }

    /** Logs whether a page about to load has cookies, where the session asks for the check. */
    public void checkCookie(String url) {
        // Any nonzero setting turns the check on. Both the URL and the cookie pass through the key
        // filters, so their key and token values are logged as ***.
        if (WebViewManager.getInstance().getClient().mAuthor.getIsCheckCookie() != 0) {
            WebViewManager.getInstance().getClient().mLog.d("WebAccelerateHelper", "checkCookie "
                    + Util.filterKeyForLog(url) + ": " + Util.filterKeyForCookie(CookieManager.getInstance().getCookie(url)));
        }
    }
}
