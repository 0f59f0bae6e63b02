/*
 * Holds the four host hooks that the web-view code reads through public fields: logging, app
 * settings, login and cookie data, and background task scheduling. Each constructor fills every
 * hook, using a built-in default for any that is not supplied, so after construction none of the
 * fields is null. That holds until onDestroy, which nulls all four; code that still reads a field
 * afterwards gets null.
 */
package com.tencent.connect.webview.build;

import android.os.SystemClock;
import android.util.Log;

import com.tencent.connect.webview.cookie.WebCookie;
import com.tencent.connect.webview.interfaces.AppSettingInterface;
import com.tencent.connect.webview.interfaces.AuthorInterface;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.interfaces.ThreadInterface;

import java.util.ArrayList;

public class WebViewPluginClient {
    //Log接口
    public LogInterface mLog;
    //App属性设置接口
    public AppSettingInterface mAppSetting;
    //登陆，cookie相关接口
    public AuthorInterface mAuthor;
    //线程调度相关接口
    public ThreadInterface mThread;


    public WebViewPluginClient() {
        initDefaultLog();
        initDefaultAppSetting();
        initDefaultAuthor();
        initDefaultThread();
    }

    /**
     * Copies the four references, so both clients share the same hook objects; a null source
     * client throws NullPointerException.
     */
    public WebViewPluginClient(WebViewPluginClient client) {
        this(client.mAppSetting, client.mAuthor, client.mLog, client.mThread);
    }


    public WebViewPluginClient(AppSettingInterface appSetting
            , AuthorInterface author
            , LogInterface log
            , ThreadInterface thread) {

        // Each hook falls back on its own: passing only a LogInterface, for example, gives that
        // logger plus the default settings, author and thread hooks.
        if (log != null) {
            mLog = log;
        } else {
            initDefaultLog();
        }
        if (appSetting != null) {
            mAppSetting = appSetting;
        } else {
            initDefaultAppSetting();
        }
        if (author != null) {
            mAuthor = author;
        } else {
            initDefaultAuthor();
        }

        if (thread != null) {
            mThread = thread;
        } else {
            initDefaultThread();
        }

    }

    private void initDefaultAppSetting() {
        // Default settings report empty strings for every name and version, colour-level logging
        // on, and a non-debug build.
        mAppSetting = new AppSettingInterface() {
            @Override
            public String getSubVersion() {
                return "";
            }

            @Override
            public String getVersionCode() {
                return "";
            }

            @Override
            public boolean isColorLevel() {
                return true;
            }

            @Override
            public String getAppName() {
                return "";
            }

            @Override
            public String getExtraUA() {
                return "";
            }

            @Override
            public String getProcessName() {
                return "";
            }

            @Override
            public String getChannelName() {
                return "";
            }

            @Override
            public boolean isDebugVersion() {
                return false;
            }
        };
    }

    private void initDefaultAuthor() {
        // Default author is never logged in and returns null rather than an empty list for
        // cookies, so callers must check for null.
        mAuthor = new AuthorInterface() {
            @Override
            public boolean isLogin() {
                return false;
            }
            @Override
            public ArrayList<WebCookie> getWebCookie(String url) {
                return null;
            }

            @Override
            public int getIsCheckCookie() {
                return 0;
            }

            @Override
            public int getIsPreGetKey() {
                return 0;
            }

        };
    }

    private void initDefaultLog() {
        // Forwards every level straight to android.util.Log with the caller's tag.
        mLog = new LogInterface() {
            @Override
            public void d(String TAG, String log) {
                Log.d(TAG, log);
            }

            @Override
            public void w(String TAG, String log) {
                Log.w(TAG, log);
            }

            @Override
            public void i(String TAG, String log) {
                Log.i(TAG, log);
            }

            @Override
            public void e(String TAG, String log) {
                Log.e(TAG, log);
            }
        };
    }

    private void initDefaultThread() {
        mThread = new ThreadInterface() {
            @Override
            public void postImmediately(Runnable task) {
                // Starts a new thread per task and ignores null tasks; nothing is run on the
                // calling thread.
                if (task != null) {
                    new Thread(task).start();
                }
            }

            @Override
            public void post(final Runnable task, final int delay) {
                if (task != null) {
                    // The delay is spent sleeping on the new thread, in milliseconds, so the
                    // caller is not blocked; a delay of 0 runs the task at once on that thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(delay);
                            task.run();
                        }
                    }).start();
                }
            }

            @Override
            public void postDownLoadTask(Runnable task, int delay) {
                // Download tasks get no separate handling and take the same delayed new-thread
                // path.
                post(task, delay);
            }
        };
    }

    /**
     * Leaves every hook null; the client must not be used after this.
     */
    public void onDestroy() {
        mAppSetting = null;
        mAuthor = null;
        mLog = null;
        mThread = null;
    }
}
