/*
 * Base for promo activities that show an HTML banner in a fullscreen WebView. onCreate builds the
 * WebView, makes it the content view and calls loadBanner. loadBanner waits for the dependencies,
 * then loads cached HTML keyed by the user's banner name, falls back to getDefaultUrl, or closes.
 * After each page finishes loading, script calls on window._banner pass it the language and the
 * subclass's product price. The page calls back through the "Android" interface: "buy" goes to the
 * subclass's onStartTrialClick and "close" finishes with ACTION_CLOSE.
 */
package com.dradario.custoppromos.promos.activities;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import com.dradario.custoppromos.promos.dependencies.PromosDependencies;
import com.dradario.custoppromos.utils.ActivityUtils;
import com.dradario.custoppromos.utils.LocaleUtilsKt;
import com.dradario.custoppromos.utils.UserOptionsUtil;

import java.util.Locale;

public abstract class BaseHtmlInAppPromoActivity extends PromoActivity {

    /**
     * Sent to the page instead of the Locale language when the device uses a traditional Chinese
     * locale.
     */
    private static final String TRADITIONAL_CHINESE_LANGUAGE_FOR_BANNER = "zh_Hant";
    private static final String CLICK_SOURCE_CLOSE = "close";
    private static final String CLICK_SOURCE_START_TRIAL = "buy";
    private static final String CLICK_HANDLER_NAME = "Android";
    public static final Companion Companion;
    private String defaultUrl;
    /**
     * Assigned in onCreate. getWebView throws an uninitialized-property exception if it is read
     * earlier.
     */
    protected WebView webView;
    private Disposable subscription;

    protected final WebView getWebView() {
        WebView webView = this.webView;
        if (this.webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
        }

        return webView;
    }

    protected final void setWebView(WebView webView) {
        Intrinsics.checkParameterIsNotNull(webView, "<set-?>");
        this.webView = webView;
    }

    /**
     * Read after every page load and inserted into the setParams script.
     */
    protected abstract String getProductPrice();

    protected abstract void setProductPrice(String price);

    /**
     * A null result makes loadFromDefaultUrlOrFinish close the activity instead of loading a page.
     */
    protected String getDefaultUrl() {
        return defaultUrl;
    }

    /**
     * Returns "zh_Hant" for a traditional Chinese locale and otherwise the default Locale's
     * language code, such as "en".
     */
    private final String getBannerLanguage() {
        String language;
        if (LocaleUtilsKt.isChineseTraditionLocale()) {
            language = TRADITIONAL_CHINESE_LANGUAGE_FOR_BANNER;
        } else {
            Locale locale = Locale.getDefault();
            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
            language = locale.getLanguage();
            Intrinsics.checkExpressionValueIsNotNull(language, "Locale.getDefault().language");
        }

        return language;
    }

    public abstract void onStartTrialClick();

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityUtils.hideStatusBar(this);
        ActivityUtils.hideNavigation(this);
        // The field must be set before loadBanner, whose callback loads content through
        // getWebView.
        webView = this.setupWebView();
        this.setContentView(this.webView);
        this.loadBanner();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ActivityUtils.hideNavigation(this);
        }

    }

    /**
     * Back first steps through the WebView history and consumes the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Back first steps through the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView webView = this.webView;
            if (this.webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
            }

            if (webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        }

        // Back with no history left closes with ACTION_CLOSE; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finishWithResult(ACTION_CLOSE);
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        // Ends the dependency subscription that loadBanner made.
        if (subscription != null) {
            subscription.dispose();
        }

        super.onDestroy();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private final WebView setupWebView() {
        WebView view = new WebView(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Long clicks are consumed so no selection or context menu shows up
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View view) {
                return true;
            }
        });
        // Turning off haptic feedback goes with the swallowed long clicks, so a long press gives
        // no vibration either.
        view.setHapticFeedbackEnabled(false);
        WebSettings settings = view.getSettings();
        Intrinsics.checkExpressionValueIsNotNull(settings, "settings");
        // JavaScript is needed both for the injected calls and for the page to reach the "Android"
        // interface.
        settings.setJavaScriptEnabled(true);
        // CLICK_HANDLER_NAME must match the name the page uses in its calls to clickHandler.
        view.addJavascriptInterface(new BaseHtmlInAppPromoActivity.WebAppInterface(), CLICK_HANDLER_NAME);
        view.setWebViewClient(new WebViewClient() {
            // Runs for every finished load, whether cached HTML or the default URL, so both get
            // the language first and then the price.
            public void onPageFinished(WebView view, String url) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                Intrinsics.checkParameterIsNotNull(url, "url");
                super.onPageFinished(view, url);
                BaseHtmlInAppPromoActivity.this.injectJavascriptLocale(view);
                BaseHtmlInAppPromoActivity.this.injectJavascriptPrice(view);
            }
        });
        return view;
    }

    private final void injectJavascriptLocale(WebView view) {
        // For an English locale this builds "window._banner.setLocalization('en')", so the page
        // must define window._banner.
        String script = "window._banner.setLocalization(\'" + this.getBannerLanguage() + "\')";
        // evaluateJavascript exists from KitKat on; older versions run the script as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(script, null);
        } else {
            view.loadUrl("javascript:" + script);
        }

    }

    protected final void injectJavascriptPrice(WebView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // For a price of "4.99" this builds "window._banner.setParams({price:'4.99'})".
        String script = "window._banner.setParams({price:\'" + this.getProductPrice() + "\'})";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(script, null);
        } else {
            view.loadUrl("javascript:" + script);
        }

    }

    private final void loadBanner() {
        subscription = this.getDependenciesObservable().subscribe(new Consumer<PromosDependencies>() {
            public final void accept(PromosDependencies dependencies) {
                // The banner name is the cache key. With no name, or nothing cached under it,
                // control falls through to the default URL.
                String bannerName = UserOptionsUtil.getHtmlBannerName(BaseHtmlInAppPromoActivity.this);
                if (bannerName != null) {
                    String cachedHtml = dependencies.getUpper().getCache().get(bannerName, String.class);
                    if (cachedHtml != null) {
                        // The HTML is loaded as UTF-8 with no base URL and no history URL.
                        BaseHtmlInAppPromoActivity.this.getWebView().loadDataWithBaseURL(null, cachedHtml, "text/html", Charsets.UTF_8.name(), null);
                        return;
                    }
                }

                BaseHtmlInAppPromoActivity.this.loadFromDefaultUrlOrFinish();
            }
        });
    }

    private final void loadFromDefaultUrlOrFinish() {
        String url = this.getDefaultUrl();
        if (url != null) {
            WebView webView = this.webView;
            if (this.webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
            }

            webView.loadUrl(url);
        } else {
            this.finishWithResult(ACTION_CLOSE);
        }

    }

    static {
        Companion = new Companion(null);
    }

    protected BaseHtmlInAppPromoActivity() {
    }

    public final class WebAppInterface {
        public WebAppInterface() {
        }

        @JavascriptInterface
        public final void clickHandler(String source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            // The hashCode switch narrows the choice and equals confirms the exact string; only
            // "buy" and "close" act, and any other source is ignored.
            switch (source.hashCode()) {
                case 97926:
                    if (source.equals("buy")) {
                        BaseHtmlInAppPromoActivity.this.onStartTrialClick();
                    }
                    break;
                case 94756344:
                    if (source.equals(CLICK_SOURCE_CLOSE)) {
                        BaseHtmlInAppPromoActivity.this.finishWithResult(ACTION_CLOSE);
                    }
            }

        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
