/*
 * Builds an OkHttp client whose connect, read and write timeouts share one value in seconds, and
 * which stamps each outgoing request with a caller-chosen User-Agent through an application
 * interceptor.
 */
package com.dradario.custoppromos.loader.fastnetworking;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpClientBuilderKt {

    private static final String USER_AGENT = "User-Agent";

    /**
     * The timeout is read as seconds, so a value of 10 gives each of the three phases ten seconds;
     * userAgent must not be null, because the Kotlin intrinsic check throws on null.
     */
    public static final OkHttpClient buildHttpClient(final String userAgent, final long timeout) {
        Intrinsics.checkParameterIsNotNull(userAgent, "userAgent");
        return new OkHttpClient()
                .newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    // Replaces the default User-Agent header with the given one
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request newRequest = request
                                .newBuilder()
                                .removeHeader(USER_AGENT)
                                .addHeader(USER_AGENT, userAgent)
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();
    }
}
