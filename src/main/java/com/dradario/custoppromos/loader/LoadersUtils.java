package com.dradario.custoppromos.loader;

import io.reactivex.functions.Consumer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Loaders utils class.
 */
public class LoadersUtils {

    private LoadersUtils() {
    }

    /**
     * Try to detect is network available via application context.
     *
     * @param context application context
     * @return is network available
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Get string from input stream
     *
     * @param stream input stream
     * @return string payload of stream
     * @throws IOException if reading the stream fails
     */
    public static String getString(InputStream stream) throws IOException {
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder builder = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line gets '\n', so "\r\n" endings become "\n" and a non-empty result
                // always ends with '\n'. An empty stream gives "".
                builder.append(line).append('\n');
            }
        } finally {
            try {
                // A failed close is ignored so it cannot hide a read error or discard the text
                // already read.
                reader.close();
            } catch (Exception e) {
                // ignored
            }
        }

        return builder.toString();
    }

    public static void ensureMainLooper() {
        // Any thread other than main fails, even one with its own looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Method should be started from main looper");
        }
    }

    /**
     * Runs the callable on a new thread and posts its result to the callback through the handler.
     */
    public static <T> void runInThread(final Handler callbackHandler, final Callable<T> callable, final Consumer<T> callback) {
        // One new thread per call. If the callable throws, the trace is printed and the callback
        // never runs. The callback may be null, and its exceptions are swallowed on the handler
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = callable.call();
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                try {
                                    callback.accept(result);
                                } catch (Exception e) {
                                    // callback errors are ignored
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
