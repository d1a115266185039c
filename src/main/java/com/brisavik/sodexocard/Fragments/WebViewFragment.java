/*
 * Shows an information page in a WebView with JavaScript enabled, requesting it in the app's
 * current language.
 */
package com.brisavik.sodexocard.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.R;

public class WebViewFragment extends BaseFragment {

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        webView = (WebView) view.findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        loadWebView();
        return view;
    }

    private void loadWebView() {
        String language = LocaleHelper.getLanguage(getContext());
        // The language from LocaleHelper becomes the lang query value, so for example "en" ends
        // the URL with lang=en.
        webView.loadUrl("https://mobile-info.example/despre-carduri-mobile?lang=" + language);
        // Sets the app locale to the same language right after the page load starts.
        LocaleHelper.setLocale(getContext(),language);
    }

}
