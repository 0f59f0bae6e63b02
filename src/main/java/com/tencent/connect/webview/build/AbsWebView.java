/*
 * Builds and runs a WebView from the com.tencent.smtt SDK for a host Activity. buildBaseWebView
 * creates the plugin engine and applies settings and the user agent. It then attaches a
 * WebViewClient and a WebChromeClient. Their callbacks log, call the overridable hooks on this
 * class, and pass page, request and error events to the WebViewPluginEngine held by the
 * CustomWebView. Resource requests and URL loads go to that engine first. File-chooser callbacks
 * wait in fields until onActivityResult delivers or cancels them, and fullscreen video changes
 * window flags and orientation until it is hidden. The host must assign webView before
 * buildBaseWebView, and must forward lifecycle and activity results to the doOn* methods and
 * onActivityResult.
 */
package com.tencent.connect.webview.build;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.parser.JsApiParserFactory;
import com.tencent.connect.webview.tracer.WebViewTracer;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.ui.IWebViewProgress;
import com.tencent.connect.webview.ui.VideoContainer;
import com.tencent.connect.webview.ui.WebViewProgressController;
import com.tencent.connect.webview.utils.Util;
import com.tencent.connect.webview.webviewplugin.CustomWebChromeClient;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 封装了webview构造的基本功能。
 */
 abstract class AbsWebView {

    /**
     * Log tag for almost every message here; it is also the prefix of the misc-callback tag.
     */
    public static final String TAG = "AbsWebView";

    /**
     * Sent instead of the real code when the request-based onReceivedError fires, so the hook and
     * the plugin engine receive -1 rather than WebResourceError's own code.
     */
    private static final int UNKOWN_ERROR_CODE = -1;

    /**
     * Appended to the user agent whenever the X5 extension is present, in place of the version
     * from Util.getDecoderVersion.
     */
    private static final String WEBP_DECODER_VERSION_OF_X5 = " WebP/0.3.0";

    /**
     * Request code shared by both file-chooser intents. onActivityResult delivers files only for
     * this code, but a cancelled result releases pending callbacks whatever the code.
     */
    private static final int FILECHOOSER_REQUESTCODE = 1;

    /**
     * Taken from WebViewManager in the constructor. It supplies the logger mLog, the app settings
     * mAppSetting and the thread mThread, and almost every method dereferences it.
     */
    protected WebViewPluginClient client;

    /**
     * Holds the application context, not the activity; it is used for settings, the package
     * manager, storage directories and cookie sync.
     */
    protected Context mContext;
    /**
     * Cleared by the first request that reaches the end of doInterceptRequest, so onFirstRequest
     * runs once unless a subclass sets this back to true.
     */
    protected boolean isFirst = true;

    /**
     * Lets WebViewClientImpl.onPageStarted skip resetting the progress controller on the very
     * first page start.
     */
    private boolean mIsFirstOnPageStart = true;

    /**
     * Target for startActivity and startActivityForResult, and source of the window, decor view
     * and requested orientation used by fullscreen video.
     */
    private Activity mInActivity;

    /**
     * Created lazily by showCustomView, added once to the decor view, then hidden and reused on
     * later shows.
     */
    private VideoContainer customContainer;
    private CustomWebChromeClient mChromeClient;
    /**
     * A non-null value means a custom view is on screen: showCustomView sets it, onHideCustomView
     * clears it, and both methods branch on it.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    public IWebViewProgress loadingProgressBar;

    /**
     * Moved through status codes 0, 1 and 2 by the page-start, progress and page-finish callbacks;
     * every use checks it for null.
     */
    private WebViewProgressController progressBarController;
    /**
     * Saved by showCustomView before it changes anything and restored by onHideCustomView.
     */
    private int mOriginOrientation;
    /**
     * Holds only the FLAG_FULLSCREEN bit of the window flags, so its value is either 0 or that
     * flag.
     */
    private int mOriginFullscreenFlag;
    private boolean isVideoPlaying;
    public CustomWebView webView;
    /**
     * When true, neither showCustomView nor onHideCustomView touches the fullscreen window flag;
     * orientation is still changed and restored.
     */
    private boolean mIsDisableFullScreen = false;
    /**
     * Main-page URL that judgeIndex compares against. shouldOverrideUrlLoading sets it for http
     * and https loads and setWebUrl sets it too; while it is empty, judgeIndex returns false, so
     * error hooks are not called.
     */
    private String mWebUrl = "";
    /** 未被拦截的资源请求计数 */
    private int mResourceCount = 1;
    /**
     * Records how long each build stage takes and the page start and end timestamps.
     */
    WebViewTracer mTracer = new WebViewTracer();

    /**
     * Pending chooser callback for the single-Uri path. Only one is held at a time; a replaced
     * callback receives null first.
     */
    private ValueCallback<Uri> mUploadFile;
    /**
     * Pending chooser callback for the Uri-array path, handled in the same way as mUploadFile.
     */
    private ValueCallback<Uri[]> mUploadFileArray;

    /**
     * Only read by showProgressBar, which checks it for null.
     */
    private ProgressBar mLoadProgress;

    // 模块自己构造的数据，用于core dump
    private HashMap<String, Object> mCoreDumpData;

    /**
     * 构造方法需要host页面使用的Activity
     * 
     * @param activity
     */
    AbsWebView(Activity activity) {
        // Only the application context is kept in mContext; the activity is stored separately for
        // window and intent work.
        mContext = activity.getApplicationContext();
        mInActivity = activity;
        // The client is cached once here, though preInitPluginEngine looks up the client again to
        // reach its thread.
        this.client = WebViewManager.getInstance().getClient();
    }

    /**
     * 绑定WebChromeClient
     */
    private void bindWebChromeClient() {
        // The chrome client is created once and reused, so later calls bind the same instance, and
        // doOnDestroy can clear its dialogs.
        if (mChromeClient == null) {
            mChromeClient = new CustomWebChromeClient() {
                // Private helper with the same name as the outer method. Both onShowCustomView
                // overloads route through it so that the call is logged.
                private void showCustomView(View view, int requestedOrientation,
                        IX5WebChromeClient.CustomViewCallback callback) {
                    client.mLog.d(TAG, "show custom view called");
                    AbsWebView.this.showCustomView(view, requestedOrientation, callback);
                }

                @Override
                public View getVideoLoadingProgressView() {
                    return AbsWebView.this.getVideoLoadingProgressView();
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                    client.mLog.d(TAG, "onGeolocationPermissionsShowPrompt:" + origin);
                    AbsWebView.this.onGeolocationPermissionsShowPrompt(origin, callback);
                }

                @Override
                public void onHideCustomView() {
                    client.mLog.d(TAG, "hide custom view called");
                    AbsWebView.this.onHideCustomView();
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    client.mLog.d(TAG, "onProgressChanged:" + newProgress);
                    // Only the first progress report moves the controller from status 0 to 1;
                    // later reports leave the status alone.
                    if (progressBarController != null
                            && progressBarController.getCurStatus() == 0) {
                        progressBarController.enterStatus((byte) 1);
                    }
                    // At 100 the optional mLoadProgress bar is hidden before the hook is called.
                    if (newProgress == 100) {
                        showProgressBar(false);
                    }
                    AbsWebView.this.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    AbsWebView.this.onReceivedTitle(view, title);
                }

                @Override
                public void onShowCustomView(View view, int requestedOrientation,
                        IX5WebChromeClient.CustomViewCallback callback) {
                    showCustomView(view, requestedOrientation, callback);
                }

                @SuppressLint("InlinedApi")
                @Override
                public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                    // This overload has no orientation argument, so full-sensor rotation is
                    // requested.
                    showCustomView(view, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, callback);
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile,
                        FileChooserParams fileChooserParams) {
                    // In lower-version mode this returns false without storing the callback, which
                    // tells the WebView the chooser was not handled.
                    if (AbsWebView.this.isReduceToLowerVersion()) {
                        client.mLog.d(TAG, "onShowFileChooser...return");
                        return false;
                    }
                    client.mLog.d(TAG, "onShowFileChooser");
                    return AbsWebView.this.onShowFileChooser(webView, uploadFile, fileChooserParams);
                }

                public void openFileChooser(ValueCallback<Uri> uploadFile,
                        String acceptType, String capture) {
                    client.mLog.d(TAG, "openFileChooser");
                    AbsWebView.this.openFileChooser(uploadFile, acceptType, capture);
                }

            };
        }
        // The chrome client is attached after it is created so that every callback above goes
        // through this instance.
        webView.setWebChromeClient(mChromeClient);
    }

    /**
     * 绑定网页请求客户端接口
     */
    private void bindWebViewClient() {
        // A new client is made on each call. All three shouldInterceptRequest overloads funnel
        // into doInterceptRequest; the two request-based ones return null in lower-version mode so
        // the WebView fetches the resource itself.
        WebViewClientImpl webViewClientImpl = new WebViewClientImpl() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                if(AbsWebView.this.isReduceToLowerVersion()) {
                    client.mLog.d(TAG, "shouldInterceptRequest..return");
                    return null;
                }
                client.mLog.d(TAG, "new shouldInterceptRequest");
                return doInterceptRequest(webView, request.getUrl().toString());
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request,
                    Bundle requestMetaData) {
                if(AbsWebView.this.isReduceToLowerVersion()) {
                    client.mLog.d(TAG, "shouldInterceptRequest...return");
                    return null;
                }
                client.mLog.d(TAG, "new shouldInterceptRequest");
                return doInterceptRequest(webView, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                client.mLog.d(TAG, "new shouldInterceptRequest");
                // The string overload passes the outer webView field, not its own parameter, and
                // never checks lower-version mode.
                return doInterceptRequest(AbsWebView.this.webView, url);
            }
        };
        
        webView.setWebViewClient(webViewClientImpl);
    }

    /**
     * 拦截网页资源请求，交给插件引擎处理
     * 
     * @param webView
     */
    @SuppressLint("HardcodedStringDetector")
    private WebResourceResponse doInterceptRequest(WebView webView, String url) {
        // Returning null lets the WebView fetch the URL itself. A non-null response replaces the
        // network load: either an empty page for requests the engine consumes, or whatever the
        // engine returns for event code 7.
        client.mLog.d(TAG, "doInterceptRequest url = " + url);
        WebResourceResponse localResponse = null;

        // For a view that is not a CustomWebView this returns at once, without clearing isFirst or
        // counting the request.
        if (!(webView instanceof CustomWebView)) {
            client.mLog.d(TAG, "doInterceptRequest url = " + url);
            return localResponse;
        }

        CustomWebView wv = (CustomWebView) webView;

        WebViewPluginEngine engine = wv.getPluginEngine();

        // intercept for Jsb
        if (engine != null) {
            try {
                // The || short-circuits, so handleRequest runs only when canHandleJsRequest is
                // false. If either returns true, an empty text/html response with a null stream is
                // returned and the URL is never fetched.
                if (engine.canHandleJsRequest(wv, url) || engine.handleRequest(wv, url)) {
                    //如果handle了, 在这里是要return掉的
                    if (WebViewManager.getInstance().isJsApiDebuggable) {
                        final Context applicationContext = webView.getContext().getApplicationContext();
                        // The toast is posted to the view's thread because Toast needs a looper
                        // thread and this callback is not guaranteed to run on the UI thread.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(applicationContext, "调用jsApi, scheme:" + url, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                    return new WebResourceResponse("text/html", "utf-8", null);
                }
            } catch (RuntimeException e) {
                String stack = Util.getStackTraceString(e);
                client.mLog.e(TAG, stack);
            }
        }

        try {
                Object obj = null;
                if (engine != null) {
                // The engine's result replaces the network load only when it is a
                // WebResourceResponse; null or any other object leaves localResponse null.
                obj = engine.handleEvent(wv, url, 7);
                }
            if (obj instanceof WebResourceResponse) {
                localResponse = (WebResourceResponse) obj;
            }
        } catch (Exception e) {
            client.mLog.e(TAG, "shouldInterceptRequest got exception!" + ":" + e.getMessage());
        }

        // A request reaches here whether or not it was substituted. Requests consumed above return
        // earlier and do not clear isFirst.
        if (isFirst) {
            isFirst = false;
            onFirstRequest(url);
        }

        /**
         * 统计未被拦截的网络请求个数
         */
        if (localResponse == null) {
            mResourceCount++;
        }

        return localResponse;
    }

    /**
     * 将cookie的value替换成*号
     * 
     * @param s
     * @return
     */
    private static String encodeCookie(String s) {
        // Null or empty input gives "" so that the log shows no "null" text.
        if (s == null || s.length() == 0) {
            return "";
        }
        // Masks only the text that follows a literal "key=". Its first character and the last
        // character before a delimiter are kept: "key=abcdef; x=1" becomes "key=a*f; x=1", and the
        // other cookies are untouched.
        return s.replaceAll("(?<=key=\\S)\\S+(?=[^; $])", "*");
    }

    /**
     * 初始化插件引擎
     * 
     * @param factory
     * @param pFactory
     */
    private void initPluginEngine(JsApiParserFactory factory, WebAccelerateHelper.CommonJsPluginFactory pFactory) {
        // The engine is stored in the WebAccelerateHelper singleton, and initWebView reads it back
        // with getEngine; the second argument is passed as null.
        client.mLog.d(TAG, "initPluginEngine");
        WebAccelerateHelper.getInstance().createWebViewPluginEngine(pFactory, null, factory);
    }

    /**
     * 初始化WebView的设置
     */
    private void initWebView(Context context) {
        // If no engine exists, this returns before applying any settings, user agent or download
        // listener, but buildBaseWebView still binds both clients afterwards.
        WebViewPluginEngine pluginEngine = WebAccelerateHelper.getInstance().getEngine();
        client.mLog.d(TAG, "initWebView");
        if (pluginEngine == null) {
            client.mLog.d(TAG, "initWebView error, pluginEngine is Null");
            return;
        }
        webView.setPluginEngine(pluginEngine);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings localSettings = webView.getSettings();
        String settingUA = localSettings.getUserAgentString();
        // The network type is fetched a second time if the first call is empty; the final value
        // decides the cache mode further down.
        String libtype = Util.getNetWorkTypeString(mContext);
        if (TextUtils.isEmpty(libtype)) {
            libtype = Util.getNetWorkTypeString(mContext);
        }

        String eU = "";
        // Builds the WebP suffix. X5 gets the fixed string; otherwise a decoder version such as
        // {0,4,1} gives " WebP/0.4.1"; with neither, nothing is added.
        int[] version = Util.getDecoderVersion();
        // X5内核使用固定的WebP版本号
        if (webView.getX5WebViewExtension() != null) {
            eU += WEBP_DECODER_VERSION_OF_X5;
        } else if (version != null) {
            eU += String.format(" WebP/%d.%d.%d", version[0], version[1],
                    version[2]);
        }

        // A null default user agent is treated as "", and the extra string and the WebP suffix are
        // appended in that order.
        localSettings.setUserAgentString(new StringBuilder(settingUA == null ? "" : settingUA)
                .append(Util.getExtraUserAgentString(mContext)).append(eU).toString());
        client.mLog.d(TAG, "webSettings UserAgent " + localSettings.getUserAgentString());
        localSettings.setSavePassword(false);
        localSettings.setSaveFormData(false);
        localSettings.setBuiltInZoomControls(true);
        localSettings.setUseWideViewPort(true);
        localSettings.setLoadWithOverviewMode(true);
        localSettings.setPluginState(WebSettings.PluginState.ON);
        // On-screen zoom controls are shown only when no multitouch feature is reported. Below
        // HONEYCOMB_MR2, or if the package manager throws, the flag stays false and the controls
        // are shown.
        boolean bHaveMultiTouch = false;
        PackageManager pm = mContext.getPackageManager();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                bHaveMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                        || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
            } else {
                bHaveMultiTouch = false;
            }
        } catch (RuntimeException e) {

        }
        localSettings.setDisplayZoomControls(!bHaveMultiTouch);
        localSettings.setPluginsEnabled(true);
        localSettings.setJavaScriptEnabled(true);
        localSettings.setAllowContentAccess(true);

        localSettings.setDatabaseEnabled(true);
        localSettings.setDomStorageEnabled(true);
        localSettings.setAppCacheEnabled(true);
        // With no network type the WebView loads from cache only; otherwise it uses the default
        // cache mode.
        if (TextUtils.isEmpty(libtype)) {
            localSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else {
            localSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        
        // A process name such as "com.example:web" gives the suffix "_web", so storage goes to
        // "database_web" and "appcache_web". A name without a colon keeps "database" and
        // "appcache".
        String processName = client.mAppSetting.getProcessName();
        String flag = "";
        if (processName != null) {
            int indexColon = processName.lastIndexOf(':');
            if (indexColon > -1) {
                flag = "_" + processName.substring(indexColon + 1);
            }
        }
        
        localSettings.setDatabasePath(mContext.getApplicationContext().getDir("database" + flag, Context.MODE_PRIVATE).getPath());
        localSettings.setAppCachePath(mContext.getApplicationContext().getDir("appcache" + flag, Context.MODE_PRIVATE).getPath());
        localSettings.setMediaPlaybackRequiresUserGesture(false);

        // On HONEYCOMB and later, these three named JavaScript interfaces are removed from the
        // page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // A failure to take focus is ignored so that setup continues.
        try {
            webView.requestFocus();
        } catch (Exception e) {
        }

        webView.setFocusableInTouchMode(true);
        // Downloads are not handled in the WebView: the URL is handed to an ACTION_VIEW intent on
        // the host activity, and if no app can take it the failure is only logged.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                client.mLog.d(TAG, "AbsWebView initWebView start download webview");
                try {
                    Uri uri = Uri.parse(url);
                    Intent dlg = new Intent(Intent.ACTION_VIEW, uri);
                    mInActivity.startActivity(dlg);
                } catch (ActivityNotFoundException e) {
                    client.mLog.e(TAG, "default browser is uninstalled!");
                }
            }
        });

        // The cookie sync manager is created with the application context during setup, before any
        // page is loaded.
        CookieSyncManager.createInstance(mContext.getApplicationContext());

        // With the X5 extension present, the inner extension class below is attached; the debug
        // build logs which core is active.
        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setWebViewClientExtension(new DownloadQQBrowserExtension(webView));
            if (client.mAppSetting.isDebugVersion()) {
                client.mLog.i("AbsWebView_Web_qqbrowser_core", "Current WebView core is X5");
            }
        } else if (client.mAppSetting.isDebugVersion()) {
            client.mLog.i("AbsWebView_Web_qqbrowser_core", "Current WebView core is System");
        }

    }

    /**
     * webview抓包
     * 
     * @param request
     * @param webResRet
     * @param errorCode 错误码
     */
    private void logInterceptedRequest(WebResourceRequest request, WebResourceResponse webResRet, int errorCode) {
        // Called only from the extension's onResponseReceived, which checks the same flag before
        // calling.
        if(AbsWebView.this.isReduceToLowerVersion()) {
            client.mLog.d(TAG, "logInterceptedRequest...return");
            return;
        }
        client.mLog.d("QQVIPFunctionHttpAnalyser", "-->catch a http packet.");

        String URL = null;
        // For a null request nothing is logged after the opening marker line.
        if (request != null) {
            StringBuilder sBuilder = new StringBuilder(4096);
            client.mLog.d("QQVIPFunctionHttpAnalyser", "NET_TYPE:" + Util.getNetWorkType(mContext) + "\n" + "ERROR_CODE:"
                    + errorCode + '\n');

            URL = request.getUrl().toString();
            /* request packet start */
            sBuilder.append("URL:").append(URL).append('\n');
            Map<String, String> headers = request.getRequestHeaders();
            String sCookie = "";
            // When there are no request headers, only the URL is logged and the response part is
            // skipped.
            if (headers == null || headers.size() == 0) {
                client.mLog.d("QQVIPFunctionHttpAnalyser", "-->http request info:\n" + sBuilder.toString());
                return;
            }
            Set<String> set = headers.keySet();
            for (String key : set) {
                // The cookie header is matched without regard to case and masked through
                // encodeCookie; all other headers are logged as they are.
                if (key.equalsIgnoreCase("cookie")) {
                    sCookie = headers.get(key);
                    sBuilder.append(key).append(":").append(encodeCookie(sCookie)).append('\n');
                } else {
                    sBuilder.append(key).append(":").append(headers.get(key)).append('\n');
                }
            }
            client.mLog.d("QQVIPFunctionHttpAnalyser", "-->http request info:\n" + sBuilder.toString());
            /* request packet end */
            if (webResRet == null) {
                return;
            }
            // The builder is emptied and reused for the response part.
            sBuilder.replace(0, sBuilder.length(), "");

            /* response packet start */
            sBuilder.append("STATUS_CODE:").append(webResRet.getStatusCode()).append('\n')
                    .append("CONTENT_ENCODING:").append(webResRet.getEncoding()).append('\n').append("MIME_TYPE:")
                    .append(webResRet.getMimeType()).append('\n').append("REASON_PHRASE:")
                    .append(webResRet.getReasonPhrase()).append('\n');
            Map<String, String> resHeaders = webResRet.getResponseHeaders();
            // When there are no response headers, the log stops after the status, encoding, MIME
            // type and reason lines.
            if (resHeaders == null || resHeaders.size() == 0) {
                client.mLog.d("QQVIPFunctionHttpAnalyser", "\n-->http response info:\n" + sBuilder.toString());
                return;
            }
            set = resHeaders.keySet();
            for (String key : set) {
                sBuilder.append(key).append(":").append(resHeaders.get(key)).append('\n');
            }
            client.mLog.d("QQVIPFunctionHttpAnalyser", "\n-->http response info:\n" + sBuilder.toString());
            /* response packet end */
        }
    }

    /**
     * Empty body: neither the origin nor the callback is used.
     */
    private void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
    }

    @SuppressLint("HardcodedStringDetector")
    private Object onMiscCallBack(CustomWebView webView, String url, Bundle params) {
        // Logs and returns null without using its arguments.
        client.mLog.d(TAG + "_MiscCallBack", "onMiscCallBack old");
        return null;
    }

    @SuppressLint("HardcodedStringDetector")
    private Object onMiscCallBack(CustomWebView webView, String url, Bundle params, Object performanceData,
            Object requestData, Object responseData, Object errorCode) {
        client.mLog.d(TAG + "_MiscCallBack", "onMiscCallBack new");
        // The four values from the kernel are stored under fixed keys, replacing the previous set,
        // but only when both the view and its plugin engine exist. The map is created lazily with
        // capacity 4.
        if (webView != null) {
            // 将内核上报的数据存储到模块内部
            WebViewPluginEngine pluginEngine = webView.getPluginEngine();
            if (pluginEngine != null) {
                if (mCoreDumpData == null) {
                    mCoreDumpData = new HashMap<String, Object>(4);
                }
                mCoreDumpData.put("performanceData", performanceData);
                mCoreDumpData.put("requestData", requestData);
                mCoreDumpData.put("responseData", responseData);
                mCoreDumpData.put("errorCode", errorCode);
            } else {
                client.mLog.d(TAG, "WebCoreDump No JS plugin engine to web core dump");
            }
        }
        return null;
    }

    /**
     * For Android 5.0+
     */
    private boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // Returns true even when no activity can handle the intent; the callback then stays
        // pending until onActivityResult or the next chooser request.
        client.mLog.d(TAG, "openFileChooser " + webView.getUrl());
        // make sure there is no existing message
        if (mUploadFileArray != null) {
            mUploadFileArray.onReceiveValue(null);
        }
        mUploadFileArray = filePathCallback;

        // A GET_CONTENT intent for any type ignores fileChooserParams, and onActivityResult
        // delivers at most one Uri.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            // The result comes back through the host activity's onActivityResult, which has to be
            // forwarded to this class to reach the stored callback.
            mInActivity.startActivityForResult(Intent.createChooser(intent, "上传文件"), FILECHOOSER_REQUESTCODE);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * For Android < 5.0
     */
    private void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        // acceptType:filter 如 image/*
        // capture:" 如 camera audioRecorder camcorder

        client.mLog.d(TAG, "openFileChooser " + acceptType + " " + capture);
        // make sure there is no existing message
        if (mUploadFile != null) {
            // acceptType and capture are only logged; the same any-type intent is used as on the
            // array path.
            mUploadFile.onReceiveValue(null);
        }
        mUploadFile = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            mInActivity.startActivityForResult(Intent.createChooser(intent, "上传文件"), FILECHOOSER_REQUESTCODE);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 兼容WebChromeClient.onProgressChanged的onShowProgressBar
     * 
     * @param visible
     */
    private void showProgressBar(boolean visible) {
        // A missing bar is ignored; false sets the bar to GONE rather than INVISIBLE.
        if (mLoadProgress != null) {
            mLoadProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 包含了webview构造的基本功能
     * 
     * @param jsApiFactory
     * @param jsPluginFactory
     */
    final void buildBaseWebView(JsApiParserFactory jsApiFactory, WebAccelerateHelper.CommonJsPluginFactory jsPluginFactory) {
        // The engine is created first because initWebView reads it back. Each stage is timed with
        // uptimeMillis and its duration recorded under its own tracer key.
        client.mLog.d(TAG, "buildBaseWebView");
        long initPluginEngineTime = SystemClock.uptimeMillis();

        initPluginEngine(jsApiFactory, jsPluginFactory);

        mTracer.trace("initPluginEngineTime", SystemClock.uptimeMillis() - initPluginEngineTime);

        long startStage1 = SystemClock.uptimeMillis();
        initWebView(mInActivity);
        mTracer.trace("buildWebViewTime", SystemClock.uptimeMillis() - startStage1);
        long startStage2 = SystemClock.uptimeMillis();
        bindWebViewClient();
        mTracer.trace("bindWebViewClientTime", SystemClock.uptimeMillis() - startStage2);
        long startStage3 = SystemClock.uptimeMillis();
        bindWebChromeClient();
        mTracer.trace("bindWebChromeClientTime", SystemClock.uptimeMillis() - startStage3);
    }

    /**
     * Only logs.
     */
    final void doOnBackPressed() {
        client.mLog.d(TAG, "doOnBackPressed");

    }

    final void doOnCreate(Intent intent) {
        // Only logs; the intent is not used.
        client.mLog.d(TAG, "doOnCreate");
    }

    final void doOnDestroy() {
        client.mLog.d(TAG, "doOnDestroy");
        // Open dialogs are cleared before teardown so that none outlive the view.
        if (mChromeClient != null) {
            mChromeClient.clearDialogs();
        }

        if (webView != null) {

            WebViewPluginEngine pluginEngine = webView.getPluginEngine();
            // The engine's onDestroy runs before the view is torn down, so plugins still see a
            // live view.
            if (pluginEngine != null) {
                pluginEngine.onDestroy(webView);
            }

            // Errors from stopLoading are ignored so that teardown continues. The view then loads
            // a blank page through loadUrlOriginal and is cleared and destroyed; the webView field
            // still refers to the destroyed view afterwards.
            try {
                webView.stopLoading();
            } catch (Exception e) {
            }
            webView.loadUrlOriginal("about:blank");
            webView.clearView();
            webView.destroy();

        }
    }

    final void doOnPause() {
        client.mLog.d(TAG, "doOnPause");
        if (webView != null) {
            // The view is paused first, then the engine gets event code 6 with the current URL.
            webView.onPause();

            WebViewPluginEngine pluginEngine = webView.getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.handleEvent(webView, webView.getUrl(), 6, null);
            }

        }
    }

    final void doOnResume() {
        client.mLog.d(TAG, "doOnResume");
        if (webView != null) {

            // The view is resumed first, then the engine gets event code 5 with the current URL.
            webView.onResume();

            WebViewPluginEngine pluginEngine = webView.getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.handleEvent(webView, webView.getUrl(), 5, null);
            }

        }
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public CustomWebView getWebView() {
        return webView;
    }

    /**
     * 兼容低版本的接口，标准接口新增的回调函数暂时不实现
     * @return true 标准接口新增的回调函数暂时不实现；false 新增的回调函数按照最新接口实现
     */
    protected boolean isReduceToLowerVersion() {
        return false;
    }

    public boolean judgeIndex(String url) {
        if (webView == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(mWebUrl)) {
            client.mLog.d(TAG, "judgeIndex, null url");
            return false;
        }
        WebViewPluginEngine pluginEngine = webView.getPluginEngine();
        // Also false when no engine exists or when judgeSchemeAvailable returns true for the URL.
        if (pluginEngine == null || pluginEngine.judgeSchemeAvailable(webView, url)) {
            client.mLog.d(TAG, "judgeIndex, wrong scheme, url=" + url);
            return false;
        }
        Uri uriMid = Uri.parse(mWebUrl);
        Uri uriNew = Uri.parse(url);
        if (uriMid == null) {
            return false;
        }
        String schemeMid = uriMid.getScheme();
        String schemeNew = uriNew.getScheme();
        String hostMid = uriMid.getHost();
        String hostNew = uriNew.getHost();
        String pathMid = uriMid.getPath();
        String pathNew = uriNew.getPath();
        if (!TextUtils.equals(schemeMid, schemeNew) || !TextUtils.equals(hostMid, hostNew)
                || !TextUtils.equals(pathMid, pathNew)) {
            return false;
        }

        client.mLog.d(TAG, "judgeIndex, index url=" + url);

        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        client.mLog.d(TAG, "onActivityResult, requestCode:" + requestCode + ",resultCode:" + resultCode);

        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the pending
        // callbacks in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case FILECHOOSER_REQUESTCODE:

                // If both callbacks are pending, only the array callback is answered and
                // mUploadFile keeps waiting. With null data the callback receives null, and only
                // data.getData() is passed on, so at most one file comes back.
                if (mUploadFileArray != null) {
                    Uri[] results = (data == null) ? null : new Uri[] { data.getData() };
                    mUploadFileArray.onReceiveValue(results);
                    mUploadFileArray = null;
                } else if (mUploadFile != null) {
                    Uri result = (data == null) ? null : data.getData();
                    mUploadFile.onReceiveValue(result);
                    mUploadFile = null;
                }
                break;
            default:
                break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel both pending callbacks receive null and are cleared, whatever the request
            // code.
            if (mUploadFileArray != null) {
                mUploadFileArray.onReceiveValue(null);
                mUploadFileArray = null;
            }
            if (mUploadFile != null) {
                mUploadFile.onReceiveValue(null);
                mUploadFile = null;
            }
        }
    }

    protected void onFirstRequest(String url) {
    }

    public void onHideCustomView() {
        // Does nothing unless a custom view is showing. The container is hidden and emptied but
        // stays in the decor view for reuse.
        if (customViewCallback != null) {
            customView.setKeepScreenOn(false);
            customContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            try {
                customContainer.removeAllViews();
            } catch (Exception e) {

            }

            if (!mIsDisableFullScreen) {
                // setFlags with the saved bit and the FLAG_FULLSCREEN mask restores only that bit:
                // a saved 0 clears fullscreen and a saved flag keeps it.
                mInActivity.getWindow().setFlags(mOriginFullscreenFlag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            mInActivity.setRequestedOrientation(mOriginOrientation);
            customView = null;
            customViewCallback = null;
            isVideoPlaying = false;
        }
    }

    public void onPageFinished(WebView view, String url) {
        // pageFinishTime is updated on every finish; pageEndTime is recorded only while the tracer
        // still reports 0 for it; webPageEndTime stores wall-clock time.
        mTracer.traceState("pageFinishTime");
        if (mTracer.fetchTraceTime("pageEndTime") == 0) {
            mTracer.traceState("pageEndTime");
        }

        mTracer.trace("webPageEndTime", System.currentTimeMillis());
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The start is recorded on both the uptime clock and the wall clock, matching the keys
        // written in onPageFinished.
        mTracer.trace("pageStartTime", SystemClock.uptimeMillis());
        mTracer.trace("webPageStartTime", System.currentTimeMillis());
    }

    public void onProgressChanged(WebView arg0, int arg1) {
    }

    /**
     * 主页面加载出错的回调
     * 
     * @param failingUrl
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * 捕获http错误
     * 
     * @param webView
     * @param request
     * @param response
     */
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {

    }

    public void onReceivedTitle(WebView arg0, String arg1) {

    }

    /**
     * SSL错误的回调，此时加载已被取消
     * 
     * @param webView
     * @param sslError
     */
    public void onSslError(WebView webView, int sslError) {
    }

    final void preInitPluginEngine(final JsApiParserFactory factory, final WebAccelerateHelper.CommonJsPluginFactory pFactory) {
        // Without WebView caching and with an engine already present, the engine is reused and
        // told its runtime is ready, on the calling thread. Otherwise a task is posted to the
        // client's thread.
        final WebViewPluginEngine pluginEngine = WebAccelerateHelper.getInstance().getEngine();
        client.mLog.d(TAG, "preInitPluginEngine");
        if (WebAccelerateHelper.isWebViewCache == false && pluginEngine != null) {
            client.mLog.d(TAG, "use preloaded web engine!");
            pluginEngine.onPluginRuntimeReady(mInActivity);
        } else {
            client.mLog.d(TAG, "WebAccelerateHelper.isWebViewCache:" + WebAccelerateHelper.isWebViewCache
                    + ",mPluginEngine=" + pluginEngine);
            WebViewManager.getInstance().getClient().mThread.postImmediately(new Runnable() {
                @Override
                public void run() {
                    long start = SystemClock.uptimeMillis();
                    // pluginEngine was captured before posting, so the task creates an engine only
                    // if none existed at call time; if one existed, it only yields.
                    if (pluginEngine == null) {
                        initPluginEngine(factory, pFactory);
                        long cost = SystemClock.uptimeMillis() - start;
                        client.mLog.d(TAG, "initPluginEngine cost= " + cost);
                    }
                    Thread.yield();

                }
            });
        }
    }

    public void refresh() {
        // Requires webView to be set; there is no null check.
        webView.reload();
    }

    protected void setWebUrl(String URL) {
        mWebUrl = URL;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void showCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        // If a custom view is already showing, the new one is refused at once through its own
        // callback, and the current one stays.
        if (customViewCallback != null) {
            callback.onCustomViewHidden();
        } else {
            // Orientation and the fullscreen bit are saved before they change so that
            // onHideCustomView can restore them.
            mOriginOrientation = mInActivity.getRequestedOrientation();
            mOriginFullscreenFlag = mInActivity.getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (customContainer == null) {
                // Created on first use with a black background and full size in the decor view, so
                // it covers the activity content when visible.
                customContainer = new VideoContainer(mInActivity);
                customContainer.setBackgroundColor(Color.BLACK);
                ViewGroup decor = (ViewGroup) mInActivity.getWindow().getDecorView();
                decor.addView(customContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            if (!mIsDisableFullScreen) {
                mInActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // The view and callback are stored only after the window is set up; from then on
            // customViewCallback marks the fullscreen state.
            mInActivity.setRequestedOrientation(requestedOrientation);
            isVideoPlaying = true;
            customContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            customContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * WebViewClient实现，把回调转给AbsWebView和插件引擎
     */
    private class WebViewClientImpl extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Sets the controller to status 2, then calls super, the outer hook, and finally
            // engine event code 1.
            client.mLog.d(TAG, "onPageFinished:" + url);
            if (progressBarController != null) {
                progressBarController.enterStatus((byte) 2);
            }
            super.onPageFinished(webView, url);
            AbsWebView.this.onPageFinished(webView, url);

            WebViewPluginEngine pluginEngine = ((CustomWebView) webView).getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.handleEvent((CustomWebView) webView, url, 1,
                        null);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            client.mLog.d(TAG, "onPageStarted:" + url);

            // 第一次onPageStarted时不重置进度状态
            if (!mIsFirstOnPageStart && progressBarController != null
                    && progressBarController.getCurStatus() != 0) {
                progressBarController.enterStatus((byte) 0);
            }
            if (mIsFirstOnPageStart) {
                mIsFirstOnPageStart = false;
            }

            super.onPageStarted(webView, url, bitmap);
            AbsWebView.this.onPageStarted(webView, url, bitmap);

            WebViewPluginEngine pluginEngine = ((CustomWebView) webView).getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.handleEvent((CustomWebView) webView, url, 0, null);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only errors whose URL passes judgeIndex reach the hook and the engine; other errors
            // are only logged.
            client.mLog.w(TAG, "onReceivedError:" + errorCode + ", desc=" + description + ", url=" + failingUrl);
            if (judgeIndex(failingUrl)) {
                AbsWebView.this.onReceivedError(view, errorCode, description, failingUrl);
                WebViewPluginEngine pluginEngine = ((CustomWebView) view).getPluginEngine();
                if (pluginEngine != null) {
                    pluginEngine.handleError((CustomWebView) view, failingUrl,
                            2, errorCode);
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A null request is ignored. Otherwise the real code and description go into the
            // description text, and -1 is passed as the code.
            if (request == null) {
                return;
            }
            String failingUrl = request.getUrl().toString();
            client.mLog.w(TAG, "onReceivedError newVersion, url=" + request.getUrl().toString());
            if (judgeIndex(failingUrl)) {
                // 默认的错误码赋值成-1
                AbsWebView.this.onReceivedError(view, UNKOWN_ERROR_CODE, "new version error, code=" + error.getErrorCode() + ", desc=" +error.getDescription(), failingUrl);
                WebViewPluginEngine pluginEngine = ((CustomWebView) view).getPluginEngine();
                if (pluginEngine != null) {
                    pluginEngine.handleError((CustomWebView) view, failingUrl,
                            2, UNKOWN_ERROR_CODE);
                }
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            client.mLog.d(TAG, "onReceivedHttpAuthRequest:" + host + " , " + realm);
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
            // In lower-version mode HTTP errors are not forwarded. Otherwise the engine gets error
            // type 3 with the HTTP status code.
            if(AbsWebView.this.isReduceToLowerVersion()) {
                client.mLog.d(TAG, "onReceivedHttpError...return");
                return;
            }

            int statusCode = errorResponse.getStatusCode();
            String failingUrl = request.getUrl().toString();

            client.mLog.w(TAG,
                    "onReceivedHttpError url:" + request.getUrl().toString() + " method:" + request.getMethod()
                            + " stateCode:" + errorResponse.getStatusCode());
            if (judgeIndex(failingUrl)) {
                AbsWebView.this.onReceivedHttpError(webView, request, errorResponse);
                WebViewPluginEngine pluginEngine = ((CustomWebView) webView).getPluginEngine();
                if (pluginEngine != null) {
                    pluginEngine.handleError((CustomWebView) webView, failingUrl,
                            3, statusCode);
                }
            }

        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Loading is cancelled before the hook runs, so onSslError can only react; it cannot
            // let the load continue.
            SslCertificate cert = error.getCertificate();
            client.mLog.w(TAG, "onReceivedSslError:" + error.getPrimaryError() + ", cert="
                    + (cert == null ? "null" : cert.toString()) + ", pageUrl=" + Util.filterKeyForLog(webView.getUrl()));
            // 默认取消加载
            handler.cancel();
            AbsWebView.this.onSslError(webView, error.getPrimaryError());
        }

        @SuppressLint("HardcodedStringDetector")
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. Empty and about:blank
            // URLs skip every branch and return true.
            client.mLog.d(TAG, "shouldOverrideUrlLoading " + Util.filterKeyForLog(url));
            boolean ret = true;
            if (!(view instanceof CustomWebView)) {
                return true;
            }

            CustomWebView wv = (CustomWebView) view;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // For http and https, mWebUrl is updated before the engine sees the URL, so later
                // error filtering compares against this new page.
                mWebUrl = url;
                wv.mPerfFirstLoadTag = false;
            }

            if (!TextUtils.isEmpty(url) && !"about:blank;".equals(url) && !"about:blank".equals(url)) {
                if (url.startsWith("http") || url.startsWith("data:")) {
                    CustomWebView.addContextLog(Util.filterKeyForLog(url));
                }

                try {
                    WebViewPluginEngine pluginEngine = wv.getPluginEngine();
                    // Order of handling: the engine first, then the subclass hook, then event code
                    // 10 for file, data, http and https URLs.
                    if (pluginEngine != null
                            && (pluginEngine.canHandleJsRequest(wv, url) || pluginEngine.handleRequest(wv, url))) {
                        return true;
                    }

                    if (AbsWebView.this.shouldOverrideUrlLoading(view, url)) {
                        return true;
                    }

                    if (url.startsWith("file://") || url.startsWith("data:") || url.startsWith("http://")
                            || url.startsWith("https://")) {
                        // With no engine, or when event 10 returns false, the result is false and
                        // the WebView loads the URL itself.
                        ret = pluginEngine != null && pluginEngine.handleEvent(wv, url,
                                10, null);
                        return ret;
                    }

                    Uri uri = Uri.parse(url);
                    // Other schemes are consumed without launching anything while the view is not
                    // resumed.
                    if (!wv.isResume()) {
                        return ret;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK is added because the intent starts from the view's context; true is
                    // returned even if no activity handles it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        wv.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        client.mLog.e(TAG, "startActivity error:" + e.getMessage());
                    }
                    return true;
                } catch (RuntimeException e) {
                    String stack = Util.getStackTraceString(e);
                    client.mLog.e(TAG, stack);
                    // ret is still true at every point that can throw, so a RuntimeException makes
                    // this return true.
                    return ret;
                }
            }
            return ret;
        }
    }

    /**
     * Forwards scroll, touch and over-scroll overrides from the X5 extension to the CustomWebView,
     * sends kernel reports to the outer onMiscCallBack, and logs responses.
     */
    private final class DownloadQQBrowserExtension extends ProxyWebViewClientExtension {
        private CustomWebView customWebView;

        DownloadQQBrowserExtension(CustomWebView customWebView) {
            this.customWebView = customWebView;
        }

        @Override
        public void computeScroll(View view) {
            customWebView.computeScroll(view);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event, View view) {
            return customWebView.dispatchTouchEvent(event, view);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event, View view) {
            return customWebView.onInterceptTouchEvent(event, view);
        }

        @Override
        public Object onMiscCallBack(String url, Bundle params) {
            client.mLog.d(TAG + "_MiscCallBack", "onMiscCallBack old extension");
            // The old variant always returns null, whatever the outer method does.
            AbsWebView.this.onMiscCallBack(customWebView, url, params);
            return null;
        }

        @Override
        public Object onMiscCallBack(String url, Bundle params, Object performanceData, Object requestData,
                Object responseData, Object errorCode) {
            client.mLog.d(TAG + "_MiscCallBack", "onMiscCallBack new extension");
            // Only the "onReportResourceInfo" name, matched without regard to case, is stored;
            // other names are ignored.
            if (url.equalsIgnoreCase("onReportResourceInfo")) {
                AbsWebView.this.onMiscCallBack(customWebView, url, params, performanceData, requestData,
                        responseData, errorCode);
            }
            return null;
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            customWebView.onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
        }

        @Override
        public void onResponseReceived(WebResourceRequest request, WebResourceResponse response, int errorCode) {
            // Checks the same flag as logInterceptedRequest, so in lower-version mode nothing
            // beyond this debug line is logged.
            if (AbsWebView.this.isReduceToLowerVersion()) {
                client.mLog.d(TAG, "onResponseReceived...return");
            } else {
                logInterceptedRequest(request, response, errorCode);
            }
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
            customWebView.onScrollChanged(l, t, oldl, oldt, view);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, View view) {
            return customWebView.onTouchEvent(event, view);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
            return customWebView.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent, view);
        }
    }
}
