/*
 * Hosts an https web page in a full-screen activity with no title bar, whose view tree and
 * behaviour come from an OpenWebViewBuilder. The static start methods check the url and context,
 * then put into the launch intent the url, two click timestamps and the requested orientation.
 * When the Tencent session is valid they also add its account fields. onCreate reads the
 * timestamps back, clamps them, builds the view and installs its root. The result, configuration,
 * lifecycle and back-key callbacks are passed to the same builder, and each hand-off is skipped
 * while mBuilder is still null.
 */
package com.tencent.connect.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.connect.webview.realize.OpenWebViewBuilder;
import com.tencent.open.a.f;
import com.tencent.tauth.Tencent;

public class BrowserActivity extends Activity
{
    private static final String TAG = "BrowserActivity";
    /**
     * Created in onCreate and null before that, so every callback that passes work to it checks it
     * first.
     */
    private OpenWebViewBuilder mBuilder = null;

    /**
     * A webClickTime of 0 means none was given, and the wall-clock time at launch is stored
     * instead. pageClickTime is measured in uptime and webPageClickTime in wall-clock time, so the
     * two are not comparable.
     */
    public static void start(Context context, String url, long webClickTime, Tencent tencent, int screenOrientation)
    {
        if (TextUtils.isEmpty(url) || !url.startsWith("https://"))
        {
            f.d(TAG, "start failed, invalid url");
            return;
        }

        if (context == null)
        {
            f.d(TAG, "start failed, context is null");
            return;
        }

        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("pageClickTime", SystemClock.uptimeMillis());
        intent.putExtra("screen_orientation", screenOrientation);
        if (0 != webClickTime)
        {
            intent.putExtra("webPageClickTime", webClickTime);
        }
        else
        {
            intent.putExtra("webPageClickTime", System.currentTimeMillis());
        }
        // Account extras are added only for a live session. Null getter results become empty
        // strings, so for a valid session all three keys are present.
        if (null != tencent && tencent.isSessionValid())
        {
            intent.putExtra("acctype", "qq");
            intent.putExtra("appid", tencent.getAppId() == null ? "" : tencent.getAppId());
            intent.putExtra("open_id", tencent.getOpenId() == null ? "" : tencent.getOpenId());
            intent.putExtra("access_token", tencent.getAccessToken() == null ? "" : tencent.getAccessToken());
        }
        context.startActivity(intent);
    }

    /**
     * Launches nothing when tencent is null. It passes 0 as webClickTime, so the wall-clock time
     * at launch becomes webPageClickTime.
     */
    public static void start(Context context, String url, Tencent tencent, int screenOrientation)
    {
        if (null != tencent)
        {
            start(context, url, 0, tencent, screenOrientation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mBuilder)
        {
            mBuilder.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mBuilder != null)
        {
            mBuilder.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        final Intent intent = getIntent();
        long pageClickTime = intent.getLongExtra("pageClickTime", 0);
        long web_pageClickTime = intent.getLongExtra("webPageClickTime", 0);
        // A missing uptime stamp, or one later than now (for example 5000 when uptime is 4200), is
        // replaced with the current uptime. This keeps pageClickTime no larger than createTime.
        if (pageClickTime == 0)
        {
            pageClickTime = SystemClock.uptimeMillis();
        }
        else if (pageClickTime > SystemClock.uptimeMillis())
        {
            pageClickTime = SystemClock.uptimeMillis();
        }
        if (web_pageClickTime == 0)
        {
            web_pageClickTime = System.currentTimeMillis();
        }
        // Read after the clamping above, so createTime is always at least pageClickTime.
        final long createTime = SystemClock.uptimeMillis();

        super.onCreate(savedInstanceState);

        // Both window settings run before setContentView below, because requesting a window
        // feature after content has been set throws an AndroidRuntimeException.
        getWindow().setFormat(PixelFormat.TRANSPARENT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try
        {
            // The hardware-acceleration flag is set only on Honeycomb and later. The try block
            // keeps a failure here from aborting creation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }

        // Tells the builder, through the same intent object it receives, that the window has no
        // title.
        intent.putExtra("window_no_title", true);
        // The builder receives both click stamps and createTime, and its root view becomes the
        // whole content of the activity.
        mBuilder = (OpenWebViewBuilder) OpenWebViewBuilder.createBuilder(this, intent, pageClickTime, web_pageClickTime,
                createTime).build(5);
        setContentView(mBuilder.getViewRoot());

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mBuilder != null)
        {
            mBuilder.onResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mBuilder != null)
        {
            mBuilder.onPause();
        }
    }

    /**
     * A plugin may take the back key; else the page goes back in its history, else the activity
     * closes.
     */
    @Override
    public void onBackPressed()
    {
        if (mBuilder != null && mBuilder.onBackKey())
        {
            return;
        }
        if (mBuilder != null && mBuilder.getWebView().canGoBack())
        {
            mBuilder.getWebView().goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mBuilder != null)
        {
            mBuilder.onDestroy();
        }
    }


}
