/*
 * Lazily created singleton that holds the plugin client configuration for the web view engine and
 * forwards engine work to WebAccelerateHelper. The constructor creates a default
 * WebViewPluginClient, and the set methods replace its log, thread, author and app-setting parts
 * in place. init(Application) stores the application and creates the EventDispatcher once.
 * dispatch, registerEvent and unregisterEvent use that dispatcher and do nothing until
 * init(Application) has run. Engine creation, initialization, pre-initialization, scheme checks
 * and session removal go straight to WebAccelerateHelper.
 */
package com.tencent.connect.webview;

import android.app.Application;
import android.content.Context;

import com.tencent.connect.webview.build.WebViewPluginClient;
import com.tencent.connect.webview.interfaces.AppSettingInterface;
import com.tencent.connect.webview.interfaces.AuthorInterface;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.interfaces.ThreadInterface;
import com.tencent.connect.webview.parser.JsApiParserFactory;
import com.tencent.connect.webview.receiver.EventDispatcher;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.QbSdk.PreInitCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 加速引擎功能入口，包含加速引擎提供的一些通用功能：
 * <p>预初始化</p>
 * WebViewPlugin管理功能
 * <p>事件分发</p>
 */

public class WebViewManager implements QbSdk.PreInitCallback
{
    private static final String TAG = "WebViewManager";
    /**
     * volatile is required for the double-checked locking in getInstance. Without it, another
     * thread could see a non-null reference to an object that is only partly constructed.
     */
    private static volatile WebViewManager mInstance = null;

    private Application mApplication;
    private WebViewPluginClient mClient;
    private EventDispatcher mDispatcher;
    /**
     * Guards registerReceiver so that repeated init(Application) calls keep the first dispatcher
     * rather than replacing it.
     */
    private boolean mIsRegisteredReceiver = false;

    /**
     * Atomic so that concurrent initEngine calls start the engine only once, because compareAndSet
     * lets exactly one caller change false to true.
     */
    private AtomicBoolean mIsInitEngine = new AtomicBoolean(false);

    /**
     * 是否提供API开发调试
     */
    @Deprecated
    public boolean isJsApiDebuggable = false;

    // private constructor
    private WebViewManager()
    {
        // Runs under the class lock in getInstance, so mClient is non-null in every instance
        // handed out.
        init();
    }

    public static WebViewManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (WebViewManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new WebViewManager();
                }
            }
        }
        return mInstance;
    }

    private void init()
    {

        if (null == mClient)
        {
            mClient = new WebViewPluginClient();
        }
    }

    private void registerReceiver()
    {
        if (!mIsRegisteredReceiver)
        {
            mDispatcher = new EventDispatcher();
            mIsRegisteredReceiver = true;
        }
    }

    public WebViewManager createWebViewPluginEngine(final WebAccelerateHelper.CommonJsPluginFactory factory,
            final List<WebViewPlugin> wvPlugins, final JsApiParserFactory parserFactory)
    {
        WebAccelerateHelper.getInstance().createWebViewPluginEngine(factory, wvPlugins, parserFactory);
        return this;
    }

    /**
     * pluginName and event go into the message passed to the client's mLog, and the dispatcher
     * then receives all five arguments unchanged.
     */
    public void dispatch(final String pluginName, final String event, final JSONObject rsp, final JSONObject data,
            final ArrayList<String> namespaces)
    {
        if (null != mDispatcher)
        {
            mClient.mLog.d(TAG, "dispatchEvent, id=" + pluginName + " , eventName=" + event);
            mDispatcher.dispatch(pluginName, event, rsp, data, namespaces);
        }
    }

    public Application getApplication()
    {
        return mApplication;
    }

    public WebViewPluginClient getClient()
    {
        // Returns the shared client. A new WebViewPluginClient, which is not stored, is returned
        // only when mClient is null.
        return (null != mClient) ? mClient : new WebViewPluginClient();
    }

    public WebViewManager init(final Application application)
    {
        // A null application throws before any state changes, so mApplication and the dispatcher
        // stay as they were.
        if (null == application) { throw new IllegalArgumentException("application is null"); }
        mApplication = application;
        registerReceiver();

        return this;
    }

    public WebViewManager initEngine()
    {
        if (mIsInitEngine.compareAndSet(false, true))
        {
            WebAccelerateHelper.getInstance().initEngine();
        }
        return this;
    }

    public boolean judgeSchemeAvailable(final CustomWebView view, final String pkg)
    {
        return WebAccelerateHelper.getInstance().getEngine().judgeSchemeAvailable(view, pkg);
    }

    @Override
    public void onCoreInitFinished()
    {

    }

    @Override
    public void onViewInitFinished(boolean isX5)
    {

    }

    /**
     * Passes a callback with empty bodies, so the caller gets no signal when pre-initialization
     * finishes. Use the two-argument form to be notified.
     */
    public WebViewManager preInit(final Context context)
    {
        WebAccelerateHelper.getInstance().preInit(context, new PreInitCallback()
        {

            @Override
            public void onCoreInitFinished()
            {
            }

            @Override
            public void onViewInitFinished(boolean isX5)
            {

            }
        });
        return this;
    }

    public WebViewManager preInit(final Context context, final PreInitCallback callback)
    {
        WebAccelerateHelper.getInstance().preInit(context, callback);
        return this;
    }

    public void registerEvent(final CustomWebView webView)
    {
        if (null != mDispatcher)
        {
            mDispatcher.registerWebView(webView);
        }
    }

    public void removeSession(final Context context)
    {
        WebAccelerateHelper.removeSession(context);
    }

    /**
     * Each setter ignores null and keeps the previous part. It writes straight into the shared
     * mClient, so the change is seen by every later caller of getClient.
     */
    public WebViewManager setAppSetting(final AppSettingInterface appSettingImpl)
    {
        if (appSettingImpl != null)
        {
            mClient.mAppSetting = appSettingImpl;
        }
        return this;
    }

    public WebViewManager setAuthor(final AuthorInterface authorImpl)
    {
        if (authorImpl != null)
        {
            mClient.mAuthor = authorImpl;
        }
        return this;
    }

    /**
     * Takes effect only while mClient is null. A non-null argument is passed to new
     * WebViewPluginClient(client) rather than stored as given.
     */
    public WebViewManager setClient(final WebViewPluginClient client)
    {
        if (null == mClient)
        {
            if (null != client)
            {
                mClient = new WebViewPluginClient(client);
            }
            else
            {
                mClient = new WebViewPluginClient();
            }
        }
        return this;
    }

    public WebViewManager setLog(final LogInterface logImpl)
    {
        if (logImpl != null)
        {
            mClient.mLog = logImpl;
        }
        return this;
    }

    public WebViewManager setThread(final ThreadInterface threadImpl)
    {
        if (threadImpl != null)
        {
            mClient.mThread = threadImpl;
        }
        return this;
    }

    public void unregisterEvent(final CustomWebView webView)
    {
        if (null != mDispatcher)
        {
            mDispatcher.unregisterWebView(webView);
        }
    }

}
