/*
 * Mirrors a WebView's page-load progress on a ProgressBar: the bar shows the current percentage
 * while loading and is hidden once progress reaches 100.
 */
package com.brisavik.sodexocard.Activities;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class ProgressWebChromeClient extends WebChromeClient {
    final WebActivity webActivity;
    final ProgressBar progressBar;

    ProgressWebChromeClient(WebActivity webActivity, ProgressBar progressBar) {
        this.webActivity = webActivity;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only exactly 100 hides the bar; any lower value makes it visible again, so a new load
        // after a finished one brings the bar back.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }
}
