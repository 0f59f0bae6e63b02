/*
 * Base for plugins whose JS bridge requests are dispatched by business name. handleJsRequest
 * accepts a request only when it is a JsBridgeParserResult whose businessName equals
 * getBusinessName(). It then runs the subclass's doHandleJsRequest on the main thread, posting to
 * the web view when called from another thread.
 */
package com.tencent.connect.webview.plugin;

import android.os.Looper;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.parser.JsBridgeParserResult;
import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;

import java.lang.ref.WeakReference;

abstract class WebUiPlugin extends WebViewPlugin {

	private boolean canHandleJsRequest(CustomWebView webView,
			ParserResult result) {
		LogInterface mLog = WebViewManager.getInstance()
				.getClient().mLog;
		// The null checks here only log; handleJsRequest has already rejected a null view.
		if (webView == null || result == null) {
			mLog.w(TAG, "canHandleJsRequest error, webview:"
					+ (webView != null ? "nonull" : "null") + " result:"
					+ (result != null ? "nonull" : "null"));
			return false;
		}
		if (result instanceof JsBridgeParserResult) {
			JsBridgeParserResult jsBridgeResult = (JsBridgeParserResult) result;
			String businessName = jsBridgeResult.businessName;
			if (getBusinessName().equals(businessName)) {
				mLog.i(TAG, "canHandleJsRequest:" + getBusinessName());
				return true;
			}
		}
		mLog.i(TAG, "can't handleJsRequest:" + getBusinessName());
		return false;
	}

	protected abstract void doHandleJsRequest(CustomWebView webView,
			ParserResult result);

	@Override
	protected boolean handleJsRequest(final CustomWebView webView,
			final ParserResult result) {

		boolean handle = false;
		if (webView == null) {
			return false;
		}
		handle = canHandleJsRequest(webView, result);
		if (handle) {
			// Comparing loopers detects a call from off the main thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				// The posted runnable holds the view weakly, so a view that is collected before
				// the post runs is skipped instead of kept alive.
				final WeakReference<CustomWebView> webViewPtr = new WeakReference<CustomWebView>(
						webView);
				webView.post(new Runnable() {

					@Override
					public void run() {
						if (webViewPtr.get() != null) {
							doHandleJsRequest(webViewPtr.get(), result);
						}
					}
				});
			} else {
				doHandleJsRequest(webView, result);
			}
		}
		// True as soon as the request is accepted, even when the handling itself is deferred by
		// the post.
		return handle;
	}

}
