/*
 * Splits building a page into stages that WebViewDirector calls in turn, and lets each stage
 * record a timing under a key.
 */
package com.tencent.connect.webview.build;

/**
 * The stages that build a page, in the order WebViewDirector runs them.
 */
public interface IWebViewBuilder {

    void preInitWebViewPlugin();

    void initWebView();

    void buildLayout();

    void buildWebView();

    void composeView();

    void loadUrl();

    /**
     * Returns the builder, so calls can be chained as OpenWebViewBuilder does.
     */
    IWebViewBuilder trace(String key, long time);
}
