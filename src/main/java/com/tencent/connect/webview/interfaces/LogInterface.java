/*
 * Four log levels, each taking a tag and a message in the style of android.util.Log.
 */
package com.tencent.connect.webview.interfaces;

/**
 * Where the browser module writes its log; the host app may hand in its own.
 */
public interface LogInterface {

    void d(String TAG, String log);

    void w(String TAG, String log);

    void i(String TAG, String log);

    void e(String TAG, String log);
}
