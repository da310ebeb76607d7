/*
 * Wraps one OkHttp request in an RxJava Observable: deferObservable builds a fresh
 * LoaderOnSubscribe for each subscription, and each subscription hands its emitter to a
 * LoaderRxAdapter that runs the call.
 */
package com.dradario.custoppromos.loader.fastnetworking.reactive;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class LoaderOnSubscribe implements ObservableOnSubscribe<LoaderResult> {

    private Request mRequest;
    private OkHttpClient mClient;

    LoaderOnSubscribe(Request request, OkHttpClient client) {
        this.mRequest = request;
        this.mClient = client;
    }

    public static Observable<LoaderResult> deferObservable(final Request request, final OkHttpClient client) {
        return Observable.defer(new Callable<Observable<LoaderResult>>() {
            @Override
            public Observable<LoaderResult> call() throws Exception {
                return Observable.create(new LoaderOnSubscribe(request, client));
            }
        });

    }

    @Override
    public void subscribe(ObservableEmitter<LoaderResult> emitter) throws Exception {
        LoaderRxAdapter adapter =
                new LoaderRxAdapter(mRequest, mClient, emitter);
        emitter.setDisposable(adapter);
        adapter.load();
    }
}
