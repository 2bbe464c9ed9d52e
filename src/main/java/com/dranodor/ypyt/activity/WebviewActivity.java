/*
 * Shows the page named by the "url" intent extra under the privacy policy title, with JavaScript
 * enabled and gb2312 as the fallback text encoding. The back image closes the screen.
 */
package com.dranodor.ypyt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.BaseActivity;

public class WebviewActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_webview);
        setTitle(R.string.Privacy_Policy);

        webView = findViewById(R.id.mWebview);
        String url = getIntent().getStringExtra("url");

        webView.getSettings().setJavaScriptEnabled(true);
        // The default encoding applies only to pages that do not declare their own charset.
        webView.getSettings().setDefaultTextEncodingName("gb2312");
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled; the base class click handling is not called.
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
