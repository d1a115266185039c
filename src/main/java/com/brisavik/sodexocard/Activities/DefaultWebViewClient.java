/*
 * A WebView client whose URL hook returns false for every link, so the WebView itself loads each
 * page rather than handing it elsewhere.
 */
package com.brisavik.sodexocard.Activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class DefaultWebViewClient extends WebViewClient {
    final WebActivity webActivity;

    DefaultWebViewClient(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // let the WebView load every URL itself
        return false;
    }
}
