/*
 * Shows the page named by the intent_requestURL extra in a full-screen WebView with JavaScript
 * enabled, and routes Back to the navigation screen.
 */
package com.dorlevel.jkka.personCert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在WebView中显示功能项的页面
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面中的链接仍在本WebView中打开
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("intent_requestURL"));
    }

    @Override
    public void onBackPressed() {
        // Back ignores the WebView's page history and always returns to OnlineNavigationActivity.
        startActivity(new Intent(getApplicationContext(), OnlineNavigationActivity.class));
        finish();
    }
}
