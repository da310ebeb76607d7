/*
 * Executes one OkHttp call synchronously and turns its outcome into emissions on an RxJava
 * emitter. A 2xx or 304 answer gives one LoaderResult followed by completion, other codes give a
 * LoaderError, and a thrown exception is passed on as the error. The inherited AtomicBoolean
 * records whether load has started, while the disposal state comes from the call's cancellation
 * flag.
 */
package com.dradario.custoppromos.loader.fastnetworking.reactive;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;

import android.util.Log;

import okio.Okio;

import com.dradario.custoppromos.loader.LoaderError;
import com.dradario.custoppromos.utils.OkHttpHeadersUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class LoaderRxAdapter extends AtomicBoolean implements Disposable {
    private final Call call;
    private final ObservableEmitter<? super LoaderResult> emitter;

    /**
     * The Call is created up front so that dispose can cancel it whether or not load has run.
     */
    LoaderRxAdapter(Request request, OkHttpClient client, ObservableEmitter<LoaderResult> emitter) {
        this.call = client.newCall(request);
        this.emitter = emitter;
    }

    /**
     * Uses the response body text as the error message and keeps Undefined error if reading fails;
     * the HTTP code travels with it.
     */
    private Throwable createError(Response response) {
        String body = "Undefined error";
        try {
            body = Okio.buffer(response.body().source()).readUtf8();
        } catch (IOException e) {
        }
        return new LoaderError(body, response.code());
    }

    private void closeResponse(Response response) {
        if (response != null) {
            if (response.body() != null) {
                if (response.body().source() != null) {
                    try {
                        response.body().source().close();
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
    }

    public void load() {
        // The request is executed only once
        if (!compareAndSet(false, true)) {
            return;
        }

        Response response = null;

        try {
            response = call.execute();
            int responseCode = response.code();
            // Codes 400 and up fail; below that, isSuccessful covers 200 to 299 and 304 is
            // admitted explicitly, while other 3xx codes fall to the error branch.
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                if (!emitter.isDisposed()) {
                    emitter.onError(createError(response));
                }
            } else if (response.isSuccessful() || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                if (!emitter.isDisposed()) {
                    // Only code 200 reads headers and body; for example, 204 or 304 yields a
                    // result with the code only and null headers and body.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Map<String, String> headers = OkHttpHeadersUtils.transformToMap(response.headers());
                        // string() reads the whole body into memory and can throw, which the catch
                        // below turns into onError.
                        String body = response.body().string();
                        emitter.onNext(new LoaderResult(responseCode, headers, body));
                    } else {
                        emitter.onNext(new LoaderResult(responseCode, null, null));
                    }
                    emitter.onComplete();
                }
            } else {
                if (!emitter.isDisposed()) {
                    emitter.onError(createError(response));
                }
            }
            // Every answer's body is closed once it has been handled.
            closeResponse(response);
        } catch (Exception e) {
            log("exception in handling of response  : " + e);
            closeResponse(response);
            // Fatal errors are rethrown instead of being delivered, and the emitter is only
            // signalled while it is still subscribed.
            io.reactivex.exceptions.Exceptions.throwIfFatal(e);
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

    private void log(String msg) {
        Log.d("LoaderRxAdapter", msg);
    }

    @Override
    public void dispose() {
        log("unsubscribe");
        call.cancel();
    }

    @Override
    public boolean isDisposed() {
        return call.isCanceled();
    }
}
