/*
 * Keeps two registries: web view plugins keyed by business name and JS API parsers keyed by URL
 * scheme, both filled by the constructor. Web view events (before-load, load errors, generic
 * events and scheme requests) are offered to the plugins in the map's iteration order, which does
 * not follow insertion order, until one plugin claims the event. JS API URLs are routed by their
 * scheme to a parser, which gets this engine through initParser. Lifecycle calls (activity ready,
 * web view created, activity result, destroy) go to every plugin. The activity that createPlugin
 * uses for debug toasts is only set by onPluginRuntimeReady.
 */
package com.tencent.connect.webview.webviewplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.parser.DefaultJsApiParserFactory;
import com.tencent.connect.webview.parser.JsApiParser;
import com.tencent.connect.webview.parser.JsApiParserFactory;
import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通过初始化WebViewPluginEngine，来注册WebviewPlugin以及解析webView的请求
 */
public class WebViewPluginEngine
{
    /**
     * Set only by the first onPluginRuntimeReady call that finds it null; createPlugin takes its
     * application context for debug toasts.
     */
    private Activity activity;
    /**
     * Keyed by getBusinessName(), so a later plugin with the same name replaces the earlier one;
     * ConcurrentHashMap throws NullPointerException on a null key, so every plugin needs a
     * non-null business name.
     */
    private ConcurrentHashMap<String, WebViewPlugin> mPluginHashMap;

    /**
     * Keyed by the text before "://" in a JS API URL; initPluginParserMap replaces this instance
     * during construction.
     */
    private ConcurrentHashMap<String, JsApiParser> mParserHashMap = new ConcurrentHashMap<>();
    /**
     * Read once when the engine is built, so the WebViewManager client must already exist at that
     * point.
     */
    private LogInterface mLog = WebViewManager.getInstance().getClient().mLog;

    private final static String TAG = "WebViewPluginEngine";

    /**
     * Plugins are registered before any parser runs initParser(this), so every parser is
     * initialised against an engine whose plugin map is already filled.
     */
    WebViewPluginEngine(WebAccelerateHelper.CommonJsPluginFactory commonJsPluginFactory, List<WebViewPlugin> extPlugins, JsApiParserFactory parserFactory)
    {
        initPluginList(commonJsPluginFactory, extPlugins);
        initPluginParserMap(parserFactory);
    }

    /**
     * Unlike initPluginList, this runs onCreate before onAppRuntimeReady and only then registers
     * the plugin under its business name.
     */
    private void appendPlugins(List<WebViewPlugin> list)
    {
        if (list != null && list.size() != 0)
            for (WebViewPlugin plugin : list)
            {
                initPlugin(plugin);
                plugin.onAppRuntimeReady();
                mPluginHashMap.put(plugin.getBusinessName(), plugin);
            }
    }

    /** 低版本系统下遍历声明的构造函数，按参数类型匹配 */
    private static Constructor<?> getDeclaredConstructor(Class<?> cls, Class... params) throws NoSuchMethodException
    {
        // Below Honeycomb the declared constructors are scanned for an exact parameter-type match,
        // which can also return a non-public constructor; from Honeycomb on, getConstructor finds
        // only public ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            for (Constructor<?> con : cls.getDeclaredConstructors())
            {
                if (isParameterTypesMatch(params, con.getParameterTypes()))
                    return con;
            }
            // No constructor matched; createPlugin catches this and returns null.
            throw new NoSuchMethodException();
        }
        return cls.getConstructor(params);
    }

    /**
     * Single place where engine-side onCreate is triggered for createPlugin, insertPlugin and
     * appendPlugins.
     */
    private void initPlugin(WebViewPlugin plugin)
    {
        plugin.onCreate();
    }

    /**
     * 根据业务方传入的外部plugin和从框架内部获取的公共plugin初始化pluginlist
     */
    private void initPluginList(WebAccelerateHelper.CommonJsPluginFactory commonJsPluginFactory, List<WebViewPlugin> extPlugins)
    {
        if (mPluginHashMap == null)
            mPluginHashMap = new ConcurrentHashMap<>();
        // With no factory supplied, the default CommonJsPluginFactory provides the common plugins.
        if (commonJsPluginFactory == null)
            commonJsPluginFactory = new WebAccelerateHelper.CommonJsPluginFactory();
        List<WebViewPlugin> commonJsPlugin = commonJsPluginFactory.getCommonJsPlugin();
        if (commonJsPlugin != null && commonJsPlugin.size() > 0)
        {
            for (WebViewPlugin plugin : commonJsPlugin)
                mPluginHashMap.put(plugin.getBusinessName(), plugin);

        }

        // Extra plugins go in after the common ones, so an extra plugin with business name "share"
        // replaces a common "share" plugin.
        if (extPlugins != null && extPlugins.size() > 0)
        {
            for (WebViewPlugin plugin : extPlugins)
                mPluginHashMap.put(plugin.getBusinessName(), plugin);
        }
        // Each plugin left in the map gets onAppRuntimeReady and then onCreate, once each. A
        // plugin replaced by a later one with the same business name gets neither call.
        for(WebViewPlugin plugin : mPluginHashMap.values()){
            plugin.onAppRuntimeReady();
            plugin.onCreate();
        }
    }

    /**
     * 初始化scheme与parser之间的映射
     * @param extParserFactory 外部传入的parserFactory
     */
    private void initPluginParserMap(JsApiParserFactory extParserFactory)
    {
        // Each run starts from an empty map, so only the parsers registered below remain.
        mParserHashMap = new ConcurrentHashMap<>();
        DefaultJsApiParserFactory defaultJsApiParserFactory = new DefaultJsApiParserFactory();
        List<JsApiParser> defaultPluginParsers = defaultJsApiParserFactory.generatePluginParsers();
        // Default parsers go in first; an extra parser with the same scheme overwrites the default
        // one below.
        if (defaultPluginParsers != null && defaultPluginParsers.size()>0)
            for (JsApiParser parser : defaultPluginParsers)
            {
                // The parser is initialised with this engine before it becomes reachable by
                // scheme.
                parser.initParser(this);
                mParserHashMap.put(parser.getScheme(), parser);
            }
        else
            mLog.e(TAG, "generate defaultPluginParser error");
        // A null factory only logs; the default parsers stay in use.
        if (extParserFactory == null)
            mLog.i(TAG, "not extra parserFactory");
        else {
            // 获得外部传入的parserList
            List<JsApiParser> extPluginParsers = extParserFactory.generatePluginParsers();
            if (extPluginParsers != null && extPluginParsers.size() > 0)
                for (JsApiParser parser : extPluginParsers)
                {
                    parser.initParser(this);
                    mParserHashMap.put(parser.getScheme(), parser);
                }
        }
    }

    /**
     * Types must be identical position by position with no widening or boxing: (int.class) against
     * (Integer.class) gives false, and two empty arrays give true.
     */
    private static boolean isParameterTypesMatch(Class<?>[] params1, Class<?>[] params2)
    {
        boolean flag = false;
        if (params1.length == params2.length)
        {
            int k = params1.length;
            for (int i = 0; i < k; i++)
            {
                if (params1[i] != params2[i])
                    return flag;
            }

            flag = true;
        }

        return flag;
    }

    private static String parseScheme(String url)
    {
        int n;
        if (TextUtils.isEmpty(url))
            return "";
        n = url.indexOf("://");
        if ((n <= 0) || (n >= url.length()))
            return "";
        return url.substring(0, n);
    }

    /**
     * 判断是否可以处理jsApi
     * @param customWebView webView
     * @param url jsApi
     * @return true:可以处理jsApi请求;false:不可以处理
     */
    public boolean canHandleJsRequest(CustomWebView customWebView, String url)
    {
        // False for a null web view, an empty URL or a scheme with no parser; otherwise the
        // parser's parse result decides.
        boolean result = false;
        if (customWebView == null || TextUtils.isEmpty(url))
            mLog.e(TAG, "canHandleJsRequest error, webview or url null");
        else
        {
            String scheme = parseScheme(url);
            JsApiParser parser = mParserHashMap.get(scheme);
            if (parser == null)
                mLog.d(TAG, "canHandleJsRequest wrong scheme");
            else
                result = parser.parse(customWebView, url);
        }
        return result;
    }

    /**
     * Builds a fresh instance of pluginInfo.classType and runs onCreate, but does not add it to
     * the plugin map; any exception, including reflective ones, yields null.
     */
    public WebViewPlugin createPlugin(PluginInfo pluginInfo)
    {
        WebViewPlugin plugin = null;
        try
        {
            long now = System.currentTimeMillis();
            // No parameter types are passed, so only a no-argument constructor can match.
            plugin = (WebViewPlugin)getDeclaredConstructor(pluginInfo.classType).newInstance();
            initPlugin(plugin);

            if (WebViewManager.getInstance().getClient().mAppSetting.isDebugVersion())
            {
                long cost = System.currentTimeMillis() - now;
                // Only in debug builds, creation over 50 ms shows a toast, e.g. 80 ms gives
                // "create takes too long: 80ms".
                if (cost > 50L)
                {
                    String tip = "Plugin [" + pluginInfo.classType.getSimpleName() + "] create takes too long: " + cost + "ms";
                    Toast.makeText(activity.getApplicationContext(), tip, Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e)
        {
            mLog.e(TAG, "cannot create plugin " + pluginInfo.classType.getSimpleName() + " : " + e.toString());
            if (WebViewManager.getInstance().getClient().mAppSetting.isDebugVersion())
            {
                mLog.d(TAG, e.getMessage());
                Toast.makeText(
                        activity.getApplicationContext(),
                        String.format("create [%1$s] plugin error: %2$s", pluginInfo.classType.getSimpleName(),
                                e.getMessage()), Toast.LENGTH_LONG).show();
            }
            plugin = null;
        }
        return plugin;
    }

    /**
     * Lists each plugin's simple class name on its own line, in map iteration order, after a
     * "plugin list:" header.
     */
    public String dumpPluginList()
    {
        String str;
        if ((mPluginHashMap == null) || (mPluginHashMap.size() == 0))
        {
            str = "no plugins";
            mLog.d(TAG, "-->plugin list is empty.");
        }
        else
        {
            StringBuilder sb = new StringBuilder(1024);
            sb.append("plugin list:\n");
            for (WebViewPlugin plugin : mPluginHashMap.values())
            {
                sb.append(plugin.getClass().getSimpleName()).append("\n");
            }
            str = sb.toString();
        }
        return str;
    }

    public WebViewPlugin getPluginByBusinessName(String businessName)
    {
        // Returns null for an unknown name; a null name makes ConcurrentHashMap throw
        // NullPointerException.
        return mPluginHashMap.get(businessName);
    }

    /**
     * Compares exact classes, so a subclass instance does not match; the first hit in iteration
     * order is returned.
     */
    public WebViewPlugin getPluginByClass(Class inputClass)
    {
        for (WebViewPlugin plugin : mPluginHashMap.values())
        {
            if (plugin.getClass() == inputClass)
                return plugin;
        }
        return null;
    }

    public ConcurrentHashMap<String, WebViewPlugin> getPluginMap()
    {
        // Returns the live map itself, so changes made through it alter which plugins later events
        // reach.
        return mPluginHashMap;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public boolean handleBeforeLoad(CustomWebView webview, Map<String,  Object> args)
    {
        // If args has no String under "url", no plugin is called and false is returned.
        boolean handled = false;
        if (mPluginHashMap != null)
        {
            for (WebViewPlugin plugin : mPluginHashMap.values())
            {
                Object url = plugin == null ? null : args.get("url");
                if (url instanceof String)
                {
                    long now = System.currentTimeMillis();
                    // Every plugin gets event type 11 with the same args map until one returns
                    // true.
                    handled = plugin.handleEvent(webview, (String) url, 11, args);
                    if (handled)
                    {

                        long cost = System.currentTimeMillis() - now;
                        // Unlike the other dispatchers, a declining plugin here is also logged
                        // only above 500 ms.
                        if (cost > 500L)
                            mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] handleBeforeLoad too long: " + cost + "ms");
                        break;
                    }
                    else
                    {
                        long cost = System.currentTimeMillis() - now;
                        if (cost > 500L)
                            mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] handleBeforeLoad too long: " + cost + "ms");
                    }
                }
            }
        }
        return handled;
    }

    /**
     * 是否继续加载普通的url
     *
     * @param customWebView
     * @param failURL
     * @param messageType
     * @param errorCode
     * @return false 是否拦截
     *         true拦截
     */
    public boolean handleError(CustomWebView customWebView, String failURL, int messageType, int errorCode)
    {
        // Plugins receive only the boxed errorCode in the map; messageType is passed through as
        // the event type.
        Map<String, Object> args = new HashMap<>();
        args.put("errorCode", errorCode);
        for (WebViewPlugin plugin : mPluginHashMap.values())
        {
            if (plugin ==null) continue;
            long now = System.currentTimeMillis();
            // The first plugin returning true intercepts the error; handled calls are logged above
            // 500 ms, declined ones above 50 ms.
            if (plugin.handleEvent(customWebView, failURL, messageType, args))
            {
                long cost = System.currentTimeMillis() - now;
                if (cost > 500L)
                    mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] handleError too long: " + cost + "ms");
                // 拦截之
                return true;
            }
            else
            {
                long cost = System.currentTimeMillis() - now;
                if (cost > 50L)
                    mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] handleError too long: " + cost + "ms");
            }
        }
        return false;
    }

    /**
     * Any non-null return from a plugin ends the scan and becomes the result; null means no plugin
     * answered.
     */
    public Object handleEvent(CustomWebView webview, String url, int id)
    {
        for (WebViewPlugin plugin : mPluginHashMap.values())
        {
            if (plugin ==null) continue;
            long now = System.currentTimeMillis();
            Object result = plugin.handleEvent(webview, url, id);
            if (result != null)
            {
                long cost = System.currentTimeMillis() - now;
                if (cost > 500L)
                    mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] handleEvent too long: " + cost + "ms");
                return result;
            }
            else
            {
                long cost = System.currentTimeMillis() - now;
                if (cost > 50L)
                    mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] ignore handleEvent too long: " + cost + "ms");
            }
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    public boolean handleEvent(CustomWebView webView, String url, int messageType, Map<String, Object> data)
    {
        boolean handled = false;
        if (mPluginHashMap != null)
        {
            for (WebViewPlugin plugin : mPluginHashMap.values())
            {
                if (plugin != null)
                {
                    long now = System.currentTimeMillis();
                    handled = plugin.handleEvent(webView, url, messageType, data);
                    if (handled)
                    {
                        long cost = System.currentTimeMillis() - now;
                        if (cost > 500L)
                            mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] handleEvent too long: " + cost + "ms");
                        break;
                    }

                    long cost = System.currentTimeMillis() - now;
                    if (cost > 50L)
                        mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] ignore handleEvent too long: " + cost + "ms");
                }
            }
        }
        return handled;
    }

    /**
     * Calls only the given plugin; an exception it throws is logged and reported as false.
     */
    public boolean handleJsRequest(CustomWebView view, WebViewPlugin plugin, ParserResult parserResult)
    {
        try
        {
            long now = System.currentTimeMillis();
            if (plugin.handleJsRequest(view, parserResult))
            {
                long cost = System.currentTimeMillis() - now;
                if (cost > 500L)
                    mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] handleJs too long: " + cost + "ms");
                return true;
            }
            else
            {
                long cost = System.currentTimeMillis() - now;
                if (cost > 50L)
                    mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] ignore handleJs too long: " + cost + "ms");
            }
        }
        catch (Exception e)
        {
            mLog.e(TAG, "Exception in " + plugin.getClass().getSimpleName() + " : " + e.getMessage());
        }
        return false;
    }

    public boolean handleRequest(CustomWebView customWebView, String urlString)
    {
        if (TextUtils.isEmpty(urlString) || customWebView == null)
            return false;
        // The scheme here ends at the first ':' rather than at "://" as in parseScheme: "tel:123"
        // gives "tel", and ":x" gives "".
        int i = urlString.indexOf(':');
        String schemeStr = i > 0 ? urlString.substring(0, i) : "";

        for (WebViewPlugin plugin : mPluginHashMap.values())
        {            long now = System.currentTimeMillis();
            // Each plugin gets both the full URL and the extracted scheme; the first one returning
            // true ends the scan.
            if (plugin != null && plugin.handleSchemaRequest(customWebView, urlString, schemeStr))
            {
                long cost = System.currentTimeMillis() - now;
                if (cost > 500L)
                    mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] handleRequest too long: " + cost + "ms");
                return true;
            }
            else
            {
                long cost = System.currentTimeMillis() - now;
                if (cost > 50L)
                    mLog.d(TAG, "plugin [" + (plugin == null ? "" : plugin.getClass().getSimpleName()) + "] ignore handleRequest too long: " + cost + "ms");
            }
        }
        return false;
    }

    /**
     * Runs onCreate only, not onAppRuntimeReady, and replaces any plugin already registered under
     * the same business name.
     */
    public void insertPlugin(WebViewPlugin plugin)
    {
        if (plugin != null)
        {
            initPlugin(plugin);
            mPluginHashMap.put(plugin.getBusinessName(), plugin);
        }
    }

    /**
     * Only checks that a parser is registered for the URL's scheme; unlike canHandleJsRequest it
     * does not parse the URL.
     */
    public boolean judgeSchemeAvailable(CustomWebView customWebView, String url)
    {
        boolean result = false;
        if (customWebView == null || TextUtils.isEmpty(url))
            mLog.e(TAG, "judgeSchemeAvailable error, webview or url null");
        else
        {
            String scheme = parseScheme(url);
            result = mParserHashMap.get(scheme)!=null;
        }
        return result;
    }

    public void onActivityResult(CustomWebView webView, int requestCode, int resultCode, Intent data)
    {
        if (mPluginHashMap != null)
        {
            for (WebViewPlugin plugin : mPluginHashMap.values()){
                // Note the argument order: the Intent comes before the request and result codes;
                // every plugin is called and none can stop the broadcast.
                plugin.onActivityResult(webView, data, requestCode, resultCode);
            }
        }
    }

    /**
     * A plugin that throws is logged and skipped, so the remaining plugins are still destroyed;
     * the map itself is left intact.
     */
    public void onDestroy(CustomWebView webview)
    {
        if (mPluginHashMap != null)
        {
            for (WebViewPlugin plugin : mPluginHashMap.values()){
                long now = System.currentTimeMillis();
                try
                {
                    plugin.onDestroy(webview);
                }
                catch (Exception e)
                {
                    mLog.e(TAG, e.getMessage() == null ? "" : e.getMessage());
                    e.printStackTrace();
                }
                long cost = System.currentTimeMillis() - now;
                // Destroy time is only logged above 1000 ms.
                if (cost > 1000L){
                    mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] onDestroy too long: " + cost + "ms");
                }
            }
        }
    }

    public void onPluginRuntimeReady(Activity activity, List<WebViewPlugin> paramList)
    {
    	
    }

    public void onPluginRuntimeReady(Activity paramActivity)
    {
        // A later call with a different activity keeps the first one, but every call notifies all
        // plugins again.
        if (activity == null)
            activity = paramActivity;
        for (WebViewPlugin plugin : mPluginHashMap.values())
        {
            plugin.onActivityReady();
        }
    }

    /**
     * 提供WebViewPlugin回调onWebViewCreated的时机保证
     */
    public void onWebViewCreate(CustomWebView webView)
    {
        // Nothing is sent when the web view is null or no plugin is registered.
        if (webView != null && mPluginHashMap != null && mPluginHashMap.size() > 0)
        {
            for (WebViewPlugin plugin : mPluginHashMap.values()){
                plugin.onWebViewCreated(webView);
            }
        }
    }
}
