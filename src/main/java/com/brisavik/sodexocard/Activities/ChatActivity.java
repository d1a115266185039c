package com.brisavik.sodexocard.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisavik.sodexocard.R;

/**
 * The chat page for the dashboard's card, loaded from the address the dashboard hands over
 * ("url_key").
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        WebView webView = findViewById(R.id.chat_web_view);
        // With a plain WebViewClient, links open inside this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The address comes from the "url_key" extra.
        webView.loadUrl(getIntent().getStringExtra("url_key"));
    }
}
