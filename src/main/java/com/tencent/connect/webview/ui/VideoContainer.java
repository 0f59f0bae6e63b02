/*
 * A FrameLayout with only the context constructor, so it can be built in code but not inflated
 * from XML.
 */
package com.tencent.connect.webview.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a page's full-screen video over the window.
 */
public class VideoContainer extends FrameLayout {

    public VideoContainer(Context context) {
        super(context);
    }
}
