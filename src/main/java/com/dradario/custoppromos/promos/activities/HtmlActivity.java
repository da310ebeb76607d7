/*
 * Shows an HTML promo banner full screen and reports how the user left it. onCreate sets up the
 * WebView, then asks the injected dependencies' HTML pre-cache for the page at the intent's URL
 * while a main-thread timeout waits. If the html arrives first, the timeout is cancelled and the
 * page loads; a timeout or fetch error closes the activity. After each page load the banner script
 * is told the language, and clicks in the banner come back through a JavaScript bridge that
 * finishes with a click or close result.
 */
package com.dradario.custoppromos.promos.activities;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dradario.custoppromos.R;
import com.dradario.custoppromos.promos.cache.HtmlPreCache;
import com.dradario.custoppromos.promos.dependencies.PromosDependencies;
import com.dradario.custoppromos.utils.ActivityUtils;
import com.dradario.custoppromos.utils.LocaleUtilsKt;

import kotlin.text.Charsets;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class HtmlActivity extends FullscreenOrientatedActivity {

    private static final String CLICK_HANDLER_NAME = "Android";
    private static final String CLICK_SOURCE_ACTION = "action";
    private static final String CLICK_SOURCE_CLOSE = "close";
    private static final String TRADITIONAL_CHINESE_LANGUAGE_FOR_BANNER = "zh_Hant";

    private Disposable loadingSubscription;

    /**
     * Returns "zh_Hant" for a traditional-Chinese locale, otherwise the default locale's bare
     * language code without region, such as "en".
     */
    private String getBannerLanguage() {
        String language;
        if (LocaleUtilsKt.isChineseTraditionLocale()) {
            language = TRADITIONAL_CHINESE_LANGUAGE_FOR_BANNER;
        } else {
            Locale locale = Locale.getDefault();
            language = locale.getLanguage();
        }
        return language;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        setupWebView();
        setupHtmlBanner();
        // Sets a default result of ACTION_CLOSE (0) with no data; any path that finishes through
        // finishWithResult replaces it with RESULT_OK and the action extra.
        setResult(PromoActivity.ACTION_CLOSE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the navigation bar again whenever the window regains focus.
        if (hasFocus) ActivityUtils.hideNavigation(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back steps through the WebView history first. Back with no history left finishes the
        // activity as a close; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && ((WebView) findViewById(R.id.webView)).canGoBack()) {
            ((WebView) findViewById(R.id.webView)).goBack();
            result = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) finishWithResult(PromoActivity.ACTION_CLOSE);
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        Disposable loadingSubscription = this.loadingSubscription;
        // Disposing stops a late dependencies emission from starting an html load for a destroyed
        // activity.
        if (loadingSubscription != null) loadingSubscription.dispose();
        super.onDestroy();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        WebView view = (WebView) findViewById(R.id.webView);
        // Consuming long presses and disabling haptics keeps the banner from showing text
        // selection or the press vibration.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        view.setHapticFeedbackEnabled(false);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        // Exposes WebAppInterface to page scripts as window.Android, so the banner calls
        // Android.clickHandler with "action" or "close".
        view.addJavascriptInterface(new WebAppInterface(), CLICK_HANDLER_NAME);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                injectJavascript(view);
            }
        });
    }

    // Tells the loaded banner which language to display.
    private void injectJavascript(WebView view) {
        String script = "window._banner.setLocalization('" + getBannerLanguage() + "')";
        // evaluateJavascript exists from API 19; older versions run the same script through a
        // javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(script, null);
        } else {
            view.loadUrl("javascript:" + script);
        }
    }

    private static final String TAG = HtmlActivity.class.getSimpleName();

    private void setupHtmlBanner() {
        // Posting on the main looper runs the timeout on the UI thread and lets onReceive cancel
        // it with removeCallbacks on the same handler.
        Handler handler = new Handler(Looper.getMainLooper());
        // Closes the activity if the banner html is not received before the timeout.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "html not loaded due to timeout");
                finishWithResult(PromoActivity.ACTION_CLOSE);
            }
        };
        String htmlUrl = getIntent().getStringExtra("html_url");
        // BehaviorSubject replays its latest value, so the request starts at once if dependencies
        // were injected before onCreate, otherwise when injectDependencies is first called.
        loadingSubscription = getDependencies().subscribe(new Consumer<PromosDependencies>() {
            @Override
            public void accept(PromosDependencies dependencies) {
                dependencies.getHtmlPreCache().getHtml(htmlUrl, new HtmlPreCache.Callbacks() {
                    @Override
                    public void onReceive(String htmlSourceString) {
                        // Cancels the pending timeout so a banner that arrives in time is not
                        // closed.
                        handler.removeCallbacks(runnable);
                        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
                        bar.setVisibility(View.GONE);
                        // loadDataWithBaseURL takes the html as it is, so '#' and '%' in it are
                        // not read as URL syntax, and UTF-8 keeps non-ASCII banner text intact.
                        ((WebView) findViewById(R.id.webView)).loadDataWithBaseURL(null, htmlSourceString,
                                "text/html", Charsets.UTF_8.name(), null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch closes the same way a timeout does, with ACTION_CLOSE.
                        finishWithResult(PromoActivity.ACTION_CLOSE);
                    }
                });
            }
        });
        // The timeout extra is in whole seconds and defaults to 3; a value of 5 waits 5000 ms
        // before closing.
        handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(getIntent().getIntExtra("timeout", 3)));
    }

    /**
     * Opens the intent's redirect URL and then reports ACTION_CLICK to the caller.
     */
    private void onActionClick() {
        String redirectUrl = getIntent().getStringExtra("url_to_redirect");
        ActivityUtils.openViewUri(this, redirectUrl);
        finishWithResult(PromoActivity.ACTION_CLICK);
    }

    // Receives click events from the banner's JavaScript.
    public final class WebAppInterface {

        @JavascriptInterface
        public void clickHandler(String source) {
            // Each case rechecks equals against its constant, so only the exact strings "action"
            // and "close" act; any other string, including one sharing a hash, is ignored.
            switch (source.hashCode()) {
                case -1422950858:
                    if (source.equals(CLICK_SOURCE_ACTION)) onActionClick();
                    break;
                case 94756344:
                    if (source.equals(CLICK_SOURCE_CLOSE)) finishWithResult(PromoActivity.ACTION_CLOSE);
                    break;
            }
        }
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

    }
}
