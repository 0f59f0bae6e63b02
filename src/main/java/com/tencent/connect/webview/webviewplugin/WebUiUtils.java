/*
 * Declares the callbacks a page's host screen can implement, so the browser module can toggle the
 * bottom bar, ask about full screen, set a title or receive touch events.
 */
package com.tencent.connect.webview.webviewplugin;

import android.view.MotionEvent;

/**
 * What a page's host screen may offer the browser module.
 */
public class WebUiUtils {

    public interface WebUiMethodInterface {

        void setBottomBarVisible(boolean isShow);

        boolean isFullScreen();
    }

    /** A host activity with a title bar shows the page's title. */
    public interface WebTitleBarInterface {

        void setWebTitle(String title);
    }

    /** A host activity that wants the page's touch events. */
    public interface WebEventInterface {

        void onDispatchWebViewEvent(MotionEvent event);
    }
}
