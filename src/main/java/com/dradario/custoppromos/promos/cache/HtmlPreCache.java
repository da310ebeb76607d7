/*
 * Contract for downloading HTML by url ahead of use and returning it as text, or an error, through
 * Callbacks.
 */
package com.dradario.custoppromos.promos.cache;

import java.util.List;

public interface HtmlPreCache {
    void addToQueue(String url);

    void addToQueue(List<String> urls);

    boolean isCached(String url);

    void getHtml(String url, Callbacks callbacks);
	
	interface Callbacks {
        void onReceive(String html);

        void onError(Throwable e);
    }
}
