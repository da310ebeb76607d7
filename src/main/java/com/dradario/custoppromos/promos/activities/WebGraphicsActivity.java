package com.dradario.custoppromos.promos.activities;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a promo page given by URL_KEY, or else the inline HTML given by HTML_KEY.
 */
public class WebGraphicsActivity extends PromoActivity {

    public static final String URL_KEY = WebGraphicsActivity.class.getSimpleName() + ".Url";
    public static final String HTML_KEY = WebGraphicsActivity.class.getSimpleName() + ".Html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra(URL_KEY);
        if (url != null) {
            webView.loadUrl(url);
        } else {
            webView.loadData(getIntent().getStringExtra(HTML_KEY), "text/html", "UTF-8");
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(ACTION_CLOSE);
    }
}
