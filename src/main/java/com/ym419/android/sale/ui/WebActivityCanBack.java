/*
 * Loads a URL passed in the intent into a WebView with JavaScript on. Both the on-screen back
 * image and the system back key go through onBackPressed, which walks back through the WebView's
 * page history before finishing the activity.
 */
package com.ym419.android.sale.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ym419.android.sale.R;

/**
 * Shows the page given by the "url" extra. Back steps through the page history first and closes
 * the screen when there is none.
 */
public class WebActivityCanBack extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_can_back);
        webView = findViewById(R.id.webView);
        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image reuses the system back behaviour, so it also steps back through
                // pages before closing the screen.
                onBackPressed();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Links and redirects stay in this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
