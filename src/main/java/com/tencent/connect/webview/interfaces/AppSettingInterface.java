/*
 * Gathers what the browser module needs to know about the host app behind one interface, which the
 * app implements.
 */
package com.tencent.connect.webview.interfaces;

/**
 * What the browser module asks of the host app.
 */
public interface AppSettingInterface {

    String getSubVersion();

    String getVersionCode();

    boolean isColorLevel();

    String getAppName();

    /** Appended to the WebView's user agent. */
    String getExtraUA();

    /** The process name; a ":suffix" keeps this process's web storage apart. */
    String getProcessName();

    String getChannelName();

    boolean isDebugVersion();
}
