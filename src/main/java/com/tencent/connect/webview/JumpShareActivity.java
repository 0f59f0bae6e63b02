/*
 * Trampoline activity that sets no content view. onCreate reads the share fields from its intent,
 * hands them to the WebViewHelper singleton and then finishes at once.
 */
package com.tencent.connect.webview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

public class JumpShareActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        share();
        finish();
    }

    private void share()
    {
        int itemId = getIntent().getIntExtra("itemId", 0);
        String title = getIntent().getStringExtra("title");
        String summary = getIntent().getStringExtra("desc");
        String target = getIntent().getStringExtra("url");
        String img = getIntent().getStringExtra("imgUrl");
        // Both the target url and the image url must be non-empty. Otherwise nothing is shared,
        // although the activity still finishes.
        if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(img))
        {
            WebViewHelper.getInstance().share(this, itemId, title, summary, target, img);
        }
    }

}
