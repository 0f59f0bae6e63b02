/*
 * post and postDownLoadTask take a delay, while postImmediately runs its task without one.
 */
package com.tencent.connect.webview.interfaces;

/**
 * Runs the browser module's background work; the host app may hand in its own threads.
 */
public interface ThreadInterface {

    void postImmediately(Runnable task);

    void post(Runnable task, int delay);

    void postDownLoadTask(Runnable task, int delay);
}
