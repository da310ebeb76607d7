/*
 * Downloads a URL through libGDX networking into a DiskCache and reports the outcome to an
 * optional callback. download builds the request and hands a DownloadListener to Gdx.net. The
 * listener receives the response, copies a 2xx body into the cache under the URL, then reads the
 * cached file back. Every callback call is posted with Gdx.app.postRunnable, so callbacks run on
 * the application thread, not on the network thread.
 */
package com.dradario.core.net;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.dradario.core.cache.DiskCache;
import com.dradario.core.cache.StreamWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class FileDownloader {
    private static final boolean ENABLED = true;
    private static final String CONTENT_LENGTH_HEADER = "Content-Length";
    private static int timeout = 10000;

    public static final FileDownloader INSTANCE = new FileDownloader();

    /**
     * Holds per-request state; file is set only after the cache write and is read later by the
     * posted runnables.
     */
    private static final class DownloadListener implements Net.HttpResponseListener {
        private final String url;
        private final DiskCache diskCache;
        private final DownloadCallback callback;
        private File file;

        @Override
        public void cancelled() {
            // Cancellation only notifies; no cached file is touched.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public final void run() {
                    DownloadCallback callback = DownloadListener.getCallback(DownloadListener.this);
                    if (callback != null) {
                        callback.onCancelled();
                    }
                }
            });
        }

        @Override
        public void failed(final Throwable throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "t");
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public final void run() {
                    // file is still null when failure comes before the cache write, e.g. from a
                    // non-2xx status, so nothing is deleted then.
                    File file = DownloadListener.getFile(DownloadListener.this);
                    if (file != null) {
                        file.delete();
                    }

                    DownloadCallback callback = DownloadListener.getCallback(DownloadListener.this);
                    if (callback != null) {
                        callback.onError(throwable);
                    }
                }
            });
        }

        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            Intrinsics.checkParameterIsNotNull(httpResponse, "httpResponse");
            int status = httpResponse.getStatus().getStatusCode();
            // Only statuses 200 to 299 count as success.
            if (status < 200 || status >= 300) {
                // An error answer is reported as a failure and its body is not cached.
                failed(new IOException("HTTP status " + status));
                return;
            }
            // The body is copied into the cache on the thread that delivered the response, before
            // anything is posted.
            InputStream inputStream = httpResponse.getResultAsStream();
            Intrinsics.checkExpressionValueIsNotNull(inputStream, "inputStream");
            diskCache.put(url, new StreamWriter(inputStream));
            // Assigned before posting, so the runnable sees it; it stays null if the cache returns
            // no file.
            file = diskCache.get(url);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public final void run() {
                    Unit unit;
                    // A found file with a callback gives onSuccess, and no file gives onError with
                    // FileNotFoundException; without a callback nothing happens either way.
                    File file = DownloadListener.getFile(DownloadListener.this);
                    if (file != null) {
                        DownloadCallback callback = DownloadListener.getCallback(DownloadListener.this);
                        if (callback != null) {
                            callback.onSuccess(file);
                            unit = Unit.INSTANCE;
                        } else {
                            unit = null;
                        }

                        if (unit != null) {
                            return;
                        }
                    }

                    DownloadCallback callback = DownloadListener.getCallback(DownloadListener.this);
                    if (callback != null) {
                        callback.onError(new FileNotFoundException());
                        unit = Unit.INSTANCE;
                    }

                }
            });
        }

        public DownloadListener(String url, DiskCache diskCache, DownloadCallback callback) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(diskCache, "diskCache");
            this.url = url;
            this.diskCache = diskCache;
            this.callback = callback;
        }

        public static final DownloadCallback getCallback(DownloadListener listener) {
            return listener.callback;
        }

        public static final File getFile(DownloadListener listener) {
            return listener.file;
        }
    }

    /**
     * Fills defaulted arguments from bits of defaults: 4 drops the callback, 8 forces GET, and 16
     * uses the shared 10000 ms timeout. E.g. defaults 24 sends a GET with a 10000 ms timeout and
     * keeps the callback; marker is ignored.
     */
    public static void download(FileDownloader downloader, String url, DiskCache diskCache, DownloadCallback callback, String method, int requestTimeout, int defaults, Object marker) {
        downloader.download(url, diskCache, (defaults & 4) != 0 ? null : callback, (defaults & 8) != 0 ? Net.HttpMethods.GET : method, (defaults & 16) != 0 ? timeout : requestTimeout);
    }

    /**
     * url, diskCache and method are rejected if null, but callback may be null; timeout goes to
     * setTimeOut as given, in milliseconds.
     */
    public final void download(String url, DiskCache diskCache, DownloadCallback callback, String method, int timeout) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(diskCache, "diskCache");
        Intrinsics.checkParameterIsNotNull(method, "method");
        Net.HttpRequest request = new Net.HttpRequest(method);
        request.setTimeOut(timeout);
        request.setUrl(url);
        Gdx.net.sendHttpRequest(request, new DownloadListener(url, diskCache, callback));
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private FileDownloader() {
    }

    public interface DownloadCallback {
        void onCancelled();

        void onSuccess(File file);

        void onError(Throwable throwable);

        public static final class CallbackDefaults {
            /**
             * Empty, so delegating to it makes cancellation a no-op.
             */
            public static void onCancelled(DownloadCallback callback) {
            }
        }
    }
}
