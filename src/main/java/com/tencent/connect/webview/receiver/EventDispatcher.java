/*
 * Relays a JavaScript event from one registered CustomWebView to the others. Views are kept by web
 * id in a concurrent map behind weak references, so registering does not keep a view alive;
 * registering an id already present replaces the earlier view, and unregistering removes by id.
 */
package com.tencent.connect.webview.receiver;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.ui.CustomWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class EventDispatcher {
	private static final String TAG = "EventDispatcher";

	private ConcurrentHashMap<String, WeakReference<CustomWebView>> mDispatcherMap = new ConcurrentHashMap<>();

	//分发js的方法
	public void dispatch(String fromId, String eventName,
						 JSONObject data, JSONObject error, ArrayList<String> targetIds) {
		LogInterface log = WebViewManager.getInstance().getClient().mLog;

		log.d(TAG, "dispatchEvent, id=" + fromId + " , event=" + eventName);
		if (mDispatcherMap == null || mDispatcherMap.size() <= 0)
			return;

		log.d(TAG, "dispatchEvent, dispatcher count=" + mDispatcherMap.size());
		Collection<WeakReference<CustomWebView>> values = mDispatcherMap.values();
		// A view is skipped when it was collected, is the sender (same web id), sits in a missing
		// or finishing activity, or has no URL loaded; every other view gets the event through
		// dispatchJsEvent.
		for (WeakReference<CustomWebView> value : values) {
			if (value == null || value.get() == null) {
				log.w(TAG, "dispatch wrong, webView is recycle");
				continue;
			}
			CustomWebView webView = value.get();
			if (webView == null)
				continue;

			if (TextUtils.equals(fromId, webView.getWebId())) {
				log.w(TAG, "avoid dispatch self event");
				continue;
			}
			// The cast expects each registered view to have an Activity context; any other context
			// type throws ClassCastException here.
			final Activity activity = (Activity) webView.getContext();
			if (activity == null || activity.isFinishing()) {
				continue;
			}
			if (webView.getUrl() == null) {
				log.w(TAG, "avoid dispatch empty page event");
				continue;
			}

			log.d(TAG, "real dispatchEvent, id=" + fromId + " , event=" + eventName);
			webView.dispatchJsEvent(eventName, data, error);
		}
	}

	public void registerWebView(CustomWebView webView) {
		if (webView == null) {
			return;
		}
		mDispatcherMap.put(webView.getWebId(), new WeakReference<>(webView));
	}

	public void unregisterWebView(CustomWebView webView) {
		if (webView == null) {
			return;
		}
		mDispatcherMap.remove(webView.getWebId());
	}
}
