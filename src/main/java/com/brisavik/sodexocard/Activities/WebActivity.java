/*
 * Opens the "url" extra in a WebView with JavaScript enabled. Page handling goes to
 * DefaultWebViewClient, and loading progress goes to the layout's progress bar through
 * ProgressWebChromeClient.
 */
package com.brisavik.sodexocard.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brisavik.sodexocard.R;

/**
 * In-app browser for the links in FAQ answers and promotion details ("url" extra).
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new DefaultWebViewClient(this));
        webView.setWebChromeClient(new ProgressWebChromeClient(this, (ProgressBar) findViewById(R.id.web_progress)));
        webView.getSettings().setJavaScriptEnabled(true);
        // The page loads once, in onCreate.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
