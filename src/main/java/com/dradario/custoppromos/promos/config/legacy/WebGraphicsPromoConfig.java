/*
 * Reads a rotator promo's web content from its JSON: a resource URL under src_url and inline HTML
 * under src_html, either of which may be absent and stored as null.
 */
package com.dradario.custoppromos.promos.config.legacy;

import com.dradario.custoppromos.ConfigManager;
import com.dradario.custoppromos.CounterFactory;

import org.json.JSONObject;

public class WebGraphicsPromoConfig extends BaseRotatorPromoConfig {
    private final static String URL_KEY = "src_url";
    private final static String HTML_KEY = "src_html";

    private String mResUrl;
    private String mHtml;

    public WebGraphicsPromoConfig(JSONObject promoJSON, CounterFactory counterFactory) {
        super(promoJSON, counterFactory);
        mResUrl = getStringWithDefault(promoJSON, URL_KEY, null);
        mHtml = getStringWithDefault(promoJSON, HTML_KEY, null);

        // Both sources missing is rejected only in verbose mode; otherwise the config is built and
        // both getters return null.
        if (mResUrl == null && mHtml == null && ConfigManager.isVerboseMode()) {
            throw new IllegalStateException("url and html can't be null");
        }
    }

    public String getResUrl() {
        return mResUrl;
    }

    public String getResHtml() {
        return mHtml;
    }
}
