package com.dradario.custoppromos.loader.fastnetworking.reactive;

import a.b.l;
import a.b.n;
import a.b.o;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Turns one OkHttp request into a reactive source.
 */
public class LoaderOnSubscribe implements o<LoaderResult> {

    private Request mRequest;
    private OkHttpClient mClient;

    LoaderOnSubscribe(Request request, OkHttpClient client) {
        this.mRequest = request;
        this.mClient = client;
    }

    /**
     * defer builds a new source for each subscription, so every subscriber gets its own adapter
     * and Call.
     */
    public static l<LoaderResult> deferObservable(final Request request, final OkHttpClient client) {
        return l.defer(new Callable<l<LoaderResult>>() {
            @Override
            public l<LoaderResult> call() throws Exception {
                return l.create(new LoaderOnSubscribe(request, client));
            }
        });

    }

    @Override
    public void subscribe(n<LoaderResult> emitter) throws Exception {
        LoaderRxAdapter adapter =
                new LoaderRxAdapter(mRequest, mClient, emitter);
        emitter.a(adapter);
        // The call runs synchronously, blocking the subscribing thread until the response is
        // handled.
        adapter.load();
    }
}
