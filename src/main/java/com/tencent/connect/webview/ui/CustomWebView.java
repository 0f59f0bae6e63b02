/*
 * Wraps the X5 WebView so that page loads, JavaScript callbacks, events, touch handling and
 * teardown can be observed or intercepted by a WebViewPluginEngine and the shared WebViewManager.
 * Loads go through loadUrl and its variants, which run a cookie check or a plugin pre-load hook
 * first and record trace times. Outgoing JavaScript is built from a callback template or an event
 * script, and callJs runs it on the UI thread. Touch events feed a gesture detector that drives an
 * optional pull-down over-scroll handler. destroy only marks the view and unregisters it; the real
 * teardown runs 1000 ms later, either from destroy or from onDetachedFromWindow.
 */
package com.tencent.connect.webview.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.cookie.CookieChangedListener;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.tracer.WebViewTracer;
import com.tencent.connect.webview.utils.Util;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewCallbackClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends WebView implements WebViewCallbackClient {
	public static final String TAG = CustomWebView.class.getSimpleName();
	public static final String TAG_WEB_VIEW_CHECK = "WEB_VIEW_CHECK";
	public static final String TAG_WEB_VIEW_LOAD = "webViewLoad";
	private static AtomicInteger number = new AtomicInteger(0);
	private static String sLastContextLog = null;
	
	/**
	 * Logs a load-context line only when it differs from the previous one, so repeated loads of
	 * the same URL log once. The full string is remembered before it is cut to 512 chars. Frame 2
	 * of the new Throwable's trace is the caller of the method that called addContextLog (for
	 * loadUrl, whoever called loadUrl). The "cost" is the time spent building this line.
	 */
	public static void addContextLog(String log){
		if(log!=null && !log.equals(sLastContextLog)){
			long startTime = System.currentTimeMillis();			
			sLastContextLog = log;
			if(log.length()>512){
				log = log.substring(0, 512);
			}
			StackTraceElement[] st = new Throwable().getStackTrace();
			if(st!=null && st.length > 2){
				log = log + " at " + st[2].toString();
			}
			WebViewManager.getInstance().getClient().mLog.i(TAG_WEB_VIEW_LOAD, "cost:" + (System.currentTimeMillis() - startTime) + " " + log);
		}
	}
	
	/**
	 * Starts true, so a view counts as paused until onResume is first called.
	 */
	public boolean isPaused = true;
	public boolean isDestroyed = false;
	private boolean attachedToWindow = false;

    public static final String KEY_BROADCAST = "broadcast";
    public static final String KEY_ECHO = "echo";
    public static final String KEY_DOMAINS = "domains";
    public static final String KEY_DATA = "data";
    public static final String KEY_EVENT = "event";
    public static final String KEY_URL = "url";
    public static final String KEY_OPTIONS = "options";

    /**
     * 回调js时使用的默认模板
     */
    static final String CALL_JS_DEFAULT_TPL =
            "(window.mqq && mqq.version > 20140616001 && mqq.execGlobalCallback || function(cb) {window[cb] && window[cb].apply(window, [].slice.call(arguments, 1));}).apply(window, [((0)), ((1))]);";
    static final String CALLBACK_NAME_HOLDER = "((0))";
    static final String CALLBACK_PARAM_HOLDER = "((1))";
    static String sCallJsTpl = null;

    /**
     * 返回码与回调消息的映射
     */
    protected static HashMap<Integer, String> mMsg4CallbackMap = new HashMap<Integer, String>();
    static {
        mMsg4CallbackMap.put(0, "recode_successed");
        mMsg4CallbackMap.put(1, "recode_failed_permission_denied");
        mMsg4CallbackMap.put(2, "recode_failed_token_verify_time_out");
        mMsg4CallbackMap.put(3, "recode_failed_no_such_method");
        mMsg4CallbackMap.put(4, "recode_failed_params_error");
        mMsg4CallbackMap.put(5, "recode_failed_frequency_limit");
    }

	private boolean isFirstLoad = true;

	private WebViewTracer mTracer;
	protected Intent mIntent = null;
	protected LogInterface log = null;
	private CustomWebView mWebView;
	private CookieChangedListener mCookieChangeListener;
    private String id = "";
    protected WebViewPluginEngine mPluginEngine;
    public boolean mPerfFirstLoadTag = true;

    public String getWebId() {
        return id;
    }
    public CookieChangedListener getCookieChangedListener() {
        return mCookieChangeListener;
    }

	public CustomWebView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

	public CustomWebView(Context context) {
		super(context);
		init();
	}
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

	/**
	 * The plugin engine may rewrite "url" in params before the cookie check; if handleBeforeLoad
	 * returns true, the cookie check is skipped.
	 */
	private void checkCookie(String url){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("url",url);
		if(mPluginEngine == null || !mPluginEngine.handleBeforeLoad(this, params)){
			url = (String) params.get("url");
			WebAccelerateHelper.getInstance().checkCookie(url);
		}
	}
	
	@SuppressLint("InlinedApi")
	private void init() {
	    // Unique per instance: the creation time in millis, then the process-wide counter, so the
	    // third view created gets the suffix "_3".
	    id = System.currentTimeMillis() + "_" + number.incrementAndGet();
		mWebView = CustomWebView.this;
		log = WebViewManager.getInstance().getClient().mLog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// remove the searchBoxJavaBridge_ interface
			this.removeJavascriptInterface("searchBoxJavaBridge_");
		}
        mGesture = new GestureDetector(getContext(), mOnGesture);
		// Registering itself as the X5 callback client routes computeScroll, the touch and the
		// scroll callbacks to the overrides below, which then call the super_ variants.
		this.setWebViewCallbackClient(this);
		setFadingEdgeLength(0);
		WebViewManager.getInstance().registerEvent(this);
	}

    @Override
    public void computeScroll(View view) {
       super.super_computeScroll();
    }

    /**
	 * call javascript; when called off the ui thread, the call is posted to it.
	 */
	public void callJs(final String jscript){
		// A destroyed view drops every script, and the posted runnable checks again because
		// destroy may run between post and run.
		if(isDestroyed){
			return;
		}
		log.d(TAG, "call javascript");
		if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
    			// super.loadUrl bypasses this class's loadUrl, so scripts get no cookie check,
    			// plugin routing or trace entries.
    			super.loadUrl("javascript:"+jscript);
            } catch (Exception e) {
                e.printStackTrace();
            }
		} else {
			post(new Runnable() {
				public void run() {
					if(!isDestroyed){
                        try {
        					CustomWebView.super.loadUrl("javascript:" + jscript);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
					}
				}
			});
		}
	}

    /**
     * 通过回调模板调用<code>js</code>的指定方法。
     *
     * @param func 要调用的<code>js</code>的方法名称
     * @param args 方法的参数，按原样以逗号拼接；为空时使用void(0)
     */
	@SuppressLint("HardcodedStringDetector")
	public void callJs(final String func, final String... args) {
        if (WebViewManager.getInstance().isJsApiDebuggable) {
            final Context context = getContext().getApplicationContext();
            post(new Runnable() {
                @Override
                public void run() {
                    StringBuilder argStr = new StringBuilder("");
                    for (String arg: args) {
                        argStr.append(arg).append(", ");
                    }
                    Toast.makeText(context, "回调js, callback:"+func +" args={" + argStr.toString() +"}", Toast.LENGTH_SHORT).show();
                }
            });
        }
		// Empty func only logs a warning with a stack trace; the debug toast above has already
		// been posted by then.
		if (TextUtils.isEmpty(func)) {
			log.w(TAG, Util.getStackTraceString(new Throwable("func is empty")));
			return;
		}
		// The template is filled lazily, so a value assigned to sCallJsTpl beforehand takes the
		// place of the default.
		if(sCallJsTpl == null){
			sCallJsTpl = CALL_JS_DEFAULT_TPL;
		}
		StringBuilder sb = new StringBuilder();
		// Args are joined raw with commas, so callers must pass JS literals. For func "cb" and
		// args {"1", "'a'"}, ((0)) becomes Util.toJsString("cb") and ((1)) becomes 1,'a'. No args,
		// or an empty first arg, gives void(0).
		if (args == null || args.length <= 0 || "".equals(args[0])) {
			sb.append("void(0)");
		} else {
			sb.append(args[0]);
			for (int i = 1, size = args.length; i < size; ++i) {
				sb.append(',').append(args[i]);
			}
		}
		callJs(sCallJsTpl.replace(CALLBACK_NAME_HOLDER, Util.toJsString(func)).replace(CALLBACK_PARAM_HOLDER, sb));
	}

    @Override
    public void destroy() {
        isDestroyed = true;
        mWebView = null;
        WebViewManager.getInstance().unregisterEvent(this);

        // The real teardown is deferred. If the view is still attached, onDetachedFromWindow runs
        // it 1000 ms after detaching. Otherwise it runs 1000 ms from now on the main thread, as a
        // detached view's own queue waits for an attach. isDestroyed is already true, so callJs and
        // loadUrl stop loading pages in the meantime.
        if (!attachedToWindow) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    log.d(TAG, "webview real destroy now");
                    destroyWebView();
                }
            }, 1000);
        }
    }

    /**
     * Runs only after the deferred delay from destroy or onDetachedFromWindow. The reflective TTS
     * release applies only when accessibility is on, the API level is below KitKat and there is no
     * X5 client extension. Any exception, including one from the reflection, is logged, and
     * super.destroy is then skipped.
     */
    private void destroyWebView() {
        try {
            // 释放系统WebView无障碍模块持有的TTS，避免Activity泄露
            AccessibilityManager am = (AccessibilityManager) (getContext()).getSystemService(Context.ACCESSIBILITY_SERVICE);
            boolean isAccessibilityEnabled = am.isEnabled();
            if (isAccessibilityEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // 跳过系统TTS
                // 判断是否支持x5内核
                if (getWebViewClientExtension() == null) {
                    Field sysField = WebView.class.getDeclaredField("mSysWebView");
                    sysField.setAccessible(true);
                    Object webview = sysField.get(this);
                    Field providerField = android.webkit.WebView.class.getDeclaredField("mProvider");
                    providerField.setAccessible(true);
                    Object webviewProvider = providerField.get(webview);// 所有对象都是由webviewprovider类处理,使用webviewprovider类真实为webviewclassic类;
                    Field accField = Class.forName("android.webkit.WebViewClassic").getDeclaredField("mAccessibilityInjector");
                    accField.setAccessible(true);
                    Object accInjector = accField.get(webviewProvider);
                    Field ttsField = Class.forName("android.webkit.AccessibilityInjector").getDeclaredField("mTextToSpeech");
                    ttsField.setAccessible(true);
                    Object tts = ttsField.get(accInjector);
                    if (tts != null) {
                        ttsField.set(accInjector, null);
                        Method shutdownMethod = Class.forName("android.webkit.AccessibilityInjector$TextToSpeechWrapper").getDeclaredMethod("shutdown");
                        shutdownMethod.setAccessible(true);
                        shutdownMethod.invoke(tts);
                    }
                }
            }
            super.destroy();
        } catch (Exception e) {
            log.e(TAG, "destroy_webview:" + e.toString());
            e.printStackTrace();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // destroy reads this flag to decide whether it schedules teardown itself or leaves it to
        // onDetachedFromWindow.
        attachedToWindow = true;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        // The flag is cleared before this check, so a view destroyed while attached gets exactly
        // one teardown, scheduled here on detach.
        if (isDestroyed) {            
            postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    log.d(TAG, "webview real destroy now");
                    destroyWebView();
                }
            }, 1000);
        }
    }

    /**
     * 分发事件：可广播给其他页面，并可回显给当前页面
     */
    public boolean dispatchEvent (JSONObject json) throws JSONException {
        // Returns false only when "event" is missing or empty; otherwise it returns true whatever
        // the options say.
        boolean ret = true;
        String event = json.optString(KEY_EVENT);
        if (TextUtils.isEmpty(event)) {
            log.w(TAG, "param event is requested");
            ret = false;
        } else {
            JSONObject data = json.optJSONObject(KEY_DATA);
            JSONObject option = json.optJSONObject(KEY_OPTIONS);
            ArrayList<String> domains = new ArrayList<String>();
            String url = getUrl();
            // echo and broadcast both default to true when options or their keys are absent. Empty
            // entries in options.domains are skipped.
            boolean echo = true, broadcast = true;
            if (option != null) {
                echo = option.optBoolean(KEY_ECHO, true);
                broadcast = option.optBoolean(KEY_BROADCAST, true);

                JSONArray arr = option.optJSONArray(KEY_DOMAINS);
                if (arr != null) {
                    int len = arr.length();
                    for(int i = 0; i < len; i++){
                        String domain = arr.optString(i);
                        if(!TextUtils.isEmpty(domain)){
                            domains.add(domain);
                        }
                    }
                }
            }
            JSONObject ext = new JSONObject();
            ext.put(KEY_URL, url);
            if (domains.size() == 0 && url != null) {
                Uri uri = Uri.parse(url);
                if (uri.isHierarchical()) {
                    domains.add(uri.getHost());
                }
            }
            if (broadcast) {
                // Broadcast goes through the manager with this view's id, and echo re-delivers the
                // same event, data and ext to this page.
                WebViewManager.getInstance().dispatch(getWebId(), event, data, ext, domains);
            }
            if (echo) {
                dispatchJsEvent(event, data, ext);
            }
        }
        return ret;
    }

    @SuppressLint("HardcodedStringDetector")
    public void dispatchJsEvent (String event, JSONObject data, JSONObject ext) {
        // The script guards on native.execEventCallback, so a page without that bridge ignores the
        // event. data and ext are inserted as their JSON text, and a null data appears as null.
        final String script = new StringBuilder("if(window.native && native.execEventCallback) {native.execEventCallback(")
                .append(Util.toJsString(event)).append(',').append(data).append(',').append(ext).append(")};").toString();
        log.d(TAG, "dispatchJsEvent");
        if (WebViewManager.getInstance().isJsApiDebuggable) {
            final Context context = getContext().getApplicationContext();
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "分发JsEvent, script:" + script, Toast.LENGTH_SHORT).show();
                }
            });
        }
        callJs(script);
    }

    /**
     * Only the first non-null tracer is kept; later calls are ignored.
     */
    public void setTracer(WebViewTracer tracer) {
        if (mTracer == null && tracer != null) {
            mTracer = tracer;
        }
    }
    
    public void trace(String event, long time) {
        if (mTracer != null) {
            mTracer.trace(event, time);
        }
    }
    
    public long getTraceTime(String event) {
      // Returns 0 when no tracer has been set.
      return mTracer != null ? mTracer.fetchTraceTime(event) : 0l;
    }

    /**
     * overScrolling is true from the first forwarded over-scroll distance until the gesture ends
     * in dispatchTouchEvent.
     */
    boolean overScrolling = false;
    GestureDetector mGesture;

    GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Starts forwarding only when the view is at the top (overScroll) and the finger pulls
            // down (negative distanceY). After that, overScrolling keeps it forwarding in both
            // directions. The distance is scaled by 1/1.5 and truncated, so distanceY -30 gives
            // onOverScroll(-20).
            if ((overScroll && distanceY < 0 || overScrolling) && overScrollHandler != null) {
                overScrollHandler.onOverScroll((int) (distanceY / 1.5));
                overScrolling = true;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down keeps the detector receiving the rest of the gesture, which
            // onScroll needs.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev, View view) {
        try {
    		Map<String, Object> params = new HashMap<String, Object>();
        	params.put("event", ev);
        	// 4: touch event
        	if (mPluginEngine != null) {
        		// The plugin engine sees every touch event before gesture handling and before the
        		// page does.
        		mPluginEngine.handleEvent(this, this.getUrl(), 4, params);
        	}
            // The detector runs before the up/cancel check, so a final onScroll call can still set
            // overScrolling before it is cleared.
            mGesture.onTouchEvent(ev);
            // Ending the gesture calls onBack once and clears both flags.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                if (overScrollHandler != null && overScrolling) {
                    overScrollHandler.onBack();
                    overScrolling = false;
                    overScroll = false;
                }
            }
            boolean handled = false;
            // While over-scrolling, events are withheld from the web content and the method
            // returns false. An exception at any step also returns false.
            if (!overScrolling) {
                handled = super.super_dispatchTouchEvent(ev);
            }
            return overScrolling ? false : handled;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, View view) {
        // An up or cancel that arrives while over-scrolling is reported as consumed and is not
        // passed to the base handler.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && overScrolling) {
            return true;
        }
        return super.super_onTouchEvent(event);
    }

    protected boolean overScroll;

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
        // Set on every over-scroll callback: true when the view is at or above the top edge
        // (scrollY 0 or below), false otherwise.
        overScroll = scrollY <= 0;
        super.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        return super.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                isTouchEvent);
    }

    public boolean inOverScroll() {
        return this.overScroll;
    }

    public void setOnOverScrollHandler (OnOverScrollHandler handler) {
        this.overScrollHandler = handler;
    }

    OnOverScrollHandler overScrollHandler;
    
    public interface OnOverScrollHandler {
        public void onOverScroll(int distance);

        public void onBack();
    }

    OnScrollChangedListener scrollChangedListener;

    public interface OnScrollChangedListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        scrollChangedListener = l;
    }

    /**
     * X5 callback-client version, passed to scrollChangedListener together with the view.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
        super.super_onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt, view);
        }
    }

    ScrollInterface customScrollListener;
    
    public interface ScrollInterface {
        public void onSChanged(int l, int t, int oldl, int oldt);
    }
    
    public void setOnCustomScrollChangeListener(ScrollInterface customScrollListener) {
        this.customScrollListener = customScrollListener;
    }
    
    /**
     * Protected View version, passed to customScrollListener. It is separate from the
     * callback-client method above, which takes a View.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (customScrollListener != null) {
            customScrollListener.onSChanged(l, t, oldl, oldt);
        }
    };
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev, View view) {
        return super.super_onInterceptTouchEvent(ev);
    }

	/**
	 * set this webview's plugin
	 * 
	 * @param engine
	 */
	public void setPluginEngine(WebViewPluginEngine engine) {
		// Setting the same engine again does nothing, so onWebViewCreate runs once per distinct
		// engine.
		if (engine != mPluginEngine) {
			mPluginEngine = engine;
			mPluginEngine.onWebViewCreate(this);
		}
	}

    public WebViewPluginEngine getPluginEngine() {
        return mPluginEngine;
    }

    @Override
    public void loadUrl(String url) {
        // A destroyed view still records the two start-load trace times, but it loads nothing.
        if (isDestroyed) {
            trace("startLoadUrlTime", SystemClock.uptimeMillis());
            trace("webStartLoadUrlTime", System.currentTimeMillis());
            return;
        }
    	long start = SystemClock.uptimeMillis();
        // The first load always runs the cookie check. Later loads run it only when the current
        // URL is known and differs from the new one, so reloading the same URL skips it.
        if (isFirstLoad) {
            isFirstLoad = false;
            checkCookie(url);
        } else if (mWebView.getUrl() != null && !mWebView.getUrl().equals(url)) {
            checkCookie(url);
        }
        trace("webViewGetKeyTime", SystemClock.uptimeMillis() - start);
        if (url != null && (url.startsWith("http") || url.startsWith("data:"))) {
            // 记录加载上下文日志
            addContextLog(Util.filterKeyForLog(url));
        }
        log.d(TAG_WEB_VIEW_CHECK, "CustomWebView loadUrl url:" + Util.filterKeyForLog(url));
        trace("startLoadUrlTime", SystemClock.uptimeMillis());
        trace("webStartLoadUrlTime", System.currentTimeMillis());
        // Routing order: with no engine, the base WebView loads the URL. Otherwise, a URL the
        // engine treats as a JS request, or one it handles as a request, is consumed and not
        // loaded. Anything else falls through to the base loader.
        if (mPluginEngine == null) {
            super.loadUrl(url);
        } else if (mPluginEngine.canHandleJsRequest(this, url)) {
            log.d(TAG, "handlerJsRequest");
        } else if (mPluginEngine.handleRequest(this, url)) {
            log.d(TAG, "handleRequest");
        } else {
            super.loadUrl(url);
        }
    }
    
	/**
	 * True until the first load call, and again after reset.
	 */
	public boolean isNeedLoadUrl() {
		log.d(TAG, "isNeedLoadUrl()");
		return isFirstLoad;
	}

	/**
	 * Skips plugin request routing, tracing and context logging. The pre-load hook runs only on
	 * the first load, and it can cancel that load outright, unlike loadUrl, where it only skips
	 * the cookie check.
	 */
	public void loadUrlOriginal(String url) {
        if (isDestroyed) {
            return;
        }
		if (isFirstLoad) {
			isFirstLoad = false;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("url", url);
			if (mPluginEngine == null
					|| !mPluginEngine.handleBeforeLoad(this, params)) {
				url = (String) params.get("url");
				WebAccelerateHelper.getInstance().checkCookie(url);
			} else {
				return;
			}
		}
		super.loadUrl(url);
	}

	@Override
    public void loadData(String data, String mimeType, String encoding) {
        // On the first load the data string itself goes under the "url" key, so the plugin can
        // replace the data or cancel the load. Later calls load directly.
        if (isFirstLoad) {
            isFirstLoad = false;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("url", data);
			if (mPluginEngine == null
					|| !mPluginEngine.handleBeforeLoad(this, params)) {
				data = (String) params.get("url");
			} else {
				return;
			}
        }
        super.loadData(data, mimeType, encoding);
    }

	@Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        // Same first-load hook as loadData, applied to baseUrl; data is passed through unchanged.
        if (isFirstLoad) {
            isFirstLoad = false;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("url", baseUrl);
			if (mPluginEngine == null
					|| !mPluginEngine.handleBeforeLoad(this, params)) {
				baseUrl = (String) params.get("url");
			} else {
				return;
			}
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public int getSequence() {
        // Reads the shared counter, which is the number of CustomWebView instances created so far
        // in the process.
        return number.get();
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

	/**
	 * 如果hander捕获了返回事件，应该返回true
	 */
	public boolean handleBackEvent(Map<String, Object> params) {
		// 8: back event
		return mPluginEngine != null
				&& mPluginEngine.handleEvent(this, getUrl(),
						8, params);
	}

    @Override
    public void goBack() {
		// Plugins are told about the back with target 2, but their return value is ignored:
		// loading always stops and the view always goes back.
		Map<String, Object> map = new HashMap<String, Object>(1);
		map.put("target", 2);
		handleBackEvent(map);
        super.stopLoading();
        super.goBack();
    }
    
    /**
     * 父类中goForward方法不会进行拦截，返回true表示没有被拦截
     * 返回false表示拦截
     */
    public boolean goForward(Map<String, Object> params) {
        // Returns true when the view went forward, and false when a plugin consumed event 9 and
        // forward navigation was skipped.
        boolean ret = true;
        // 9: go forward event
        if (mPluginEngine == null ||!mPluginEngine.handleEvent(this, getUrl(), 9,params)) {
            super.stopLoading();
            super.goForward();
        } else {
            ret = false;
        }
        return ret;
    } 

	public boolean isFirstLoad() {
		return mPerfFirstLoadTag;
	}

    /**
     * Re-arms first-load handling, so the next loadUrl, loadUrlOriginal, loadData or
     * loadDataWithBaseURL runs the cookie check or pre-load hook again.
     */
    public void reset() {
        log.d(TAG, "reset()");
        isFirstLoad = true;
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        isPaused = false;
        super.onResume();
    }

    public boolean isResume() {
        return !isPaused;
    }

    /**
     * 记录http流量的开关。
     *
     * @param isRecord 流量记录开关
     */
    public void recordHttpStream(boolean isRecord) {
        // Does nothing when the X5 settings extension is null. Any Throwable from the call is
        // caught and only logged, so callers never see a failure.
        try {
            IX5WebSettingsExtension ex = getSettingsExtension();
            if (ex != null) {
                ex.setRecordRequestEnabled(isRecord);
            }
        } catch (Throwable e) {
            log.d(TAG, "webkit not support request record!");
        }
    }
    public void setCookieChangedListener(CookieChangedListener listener) {
        mCookieChangeListener = listener;
    }
}
