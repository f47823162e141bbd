/*
 * Loads the given address into a WebView below the top bar, with JavaScript enabled for the page.
 */
package com.dorvonix.mys.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvonix.mys.R;
import com.dorvonix.mys.ui.base.BaseTopActivity;

/**
 * 在线客服界面，网页地址由 "url" 传入
 */
public class Live800ChattingActivity extends BaseTopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live800_chatting);
        initTopBar("在线客服");
        WebView webView = (WebView) getView(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
