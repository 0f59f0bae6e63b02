/*
 * Process-wide singleton that opens web pages in BrowserActivity and sends share requests through
 * a stored Tencent instance. setTencent stores the instance that the other methods read. openBuluo
 * and share do nothing useful until it is set. openUrl passes it on even when it is null, and in
 * that case the four-argument BrowserActivity.start launches nothing. Every method returns the
 * helper, so calls can be chained.
 */
package com.tencent.connect.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.open.a.f;
import com.tencent.open.b.d;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class WebViewHelper
{
    private static final String TAG = "WebViewHelper";
    /**
     * Set by setTencent and read by every other instance method; it is null until setTencent runs.
     */
    private Tencent mTencent;

    /**
     * The holder class delays creating the instance until getInstance first touches it, and class
     * initialization guarantees the instance is created only once.
     */
    private static class Holder
    {
        private static final WebViewHelper instance = new WebViewHelper();
    }

    // private constructor
    private WebViewHelper()
    {
    }

    public static WebViewHelper getInstance()
    {
        return Holder.instance;
    }

    /**
     * A bid of 0 or a missing Tencent takes the else branch, so no page opens. Otherwise the bid
     * is appended as the last query parameter of the fixed url.
     */
    public WebViewHelper openBuluo(Context context, long bid, int screenOrientation)
    {
        if (bid != 0 && mTencent != null)
        {
            String url = "https://buluo.qq.com/mobile/barindex.html?&_wv=1027&from=open_sdk&bid=" + bid;
            BrowserActivity.start(context, url, mTencent, screenOrientation);
            d.a().a(mTencent.getOpenId(), mTencent.getAppId(), "2", "112", "1", "0", String.valueOf(bid));
        }
        else
        {
            f.d(TAG, "unsuported bid 0");
        }
        return this;
    }

    public WebViewHelper openUrl(Context context, String url, int screenOrientation)
    {
        // Uses the same exact prefix check as BrowserActivity.start, so a url accepted here is not
        // rejected there because of its scheme.
        if (url.startsWith("https://"))
        {
            BrowserActivity.start(context, url, mTencent, screenOrientation);
        }
        else
        {
            f.d(TAG, "openUrl wrong, only support https url");
        }

        return this;

    }

    public WebViewHelper setTencent(Tencent tencent)
    {
        mTencent = tencent;
        return this;
    }

    /**
     * Returns without doing anything when no Tencent is set or activity is null. If sharing is
     * supported, itemId picks the request: 100401 builds a default-type bundle, 100402 builds an
     * image-text bundle with the image url wrapped in a one-element list, and any other id sends
     * nothing and gives no feedback. If sharing is not supported, a toast is shown instead.
     */
    public WebViewHelper share(Activity activity, int itemId, String title, String summary, String target, String img)
    {
        if (mTencent == null || activity == null) { return this; }
        if (Util.isSupportShareToQQ(activity))
        {
            // The listener holds the application context rather than the activity, so its toasts
            // can still appear after the calling activity has finished, as JumpShareActivity does
            // right after calling share.
            final Application application = activity.getApplication();
            IUiListener listener = new IUiListener()
            {

                @Override
                public void onError(UiError error)
                {
                    f.e(TAG, "share error, error=" + error.errorMessage);
                    Toast.makeText(application, "分享失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(Object response)
                {
                    f.b(TAG, "share success, rsp=" + response.toString());
                    Toast.makeText(application, "分享成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel()
                {
                    f.d(TAG, "share cancel");
                    Toast.makeText(application, "分享取消", Toast.LENGTH_SHORT).show();
                }
            };

            if (itemId == 100401)
            {
                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
                // The target is null-checked only for this share type. JumpShareActivity already
                // rejects an empty target before calling in.
                if (target != null)
                {
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, target);
                }
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img);
                mTencent.shareToQQ(activity, params, listener);
            }
            else if (100402 == itemId)
            {
                Bundle params = new Bundle();
                params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
                params.putString(QzoneShare.SHARE_TO_QZONE_TITLE, title);
                params.putString(QzoneShare.SHARE_TO_QZONE_SUMMARY, summary);
                params.putString(QzoneShare.SHARE_TO_QZONE_TARGET_URL, target);
                ArrayList<String> imgs = new ArrayList<String>();
                imgs.add(img);
                params.putStringArrayList(QzoneShare.SHARE_TO_QZONE_IMAGE_URL, imgs);
                mTencent.shareToQzone(activity, params, listener);
            }
        }
        else
        {
            Toast.makeText(activity, "检测到未安装手Q，请安装手Q后再分享！", Toast.LENGTH_SHORT).show();
        }
        return this;
    }
}
