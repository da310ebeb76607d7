package com.dradario.custoppromos.loader.fastnetworking.reactive;

import java.util.Map;

/**
 * An HTTP answer: code, headers and body (headers and body are null unless the code is 200).
 */
public class LoaderResult {
    public final int code;
    public final Map<String, String> headers;
    public final String body;

    public LoaderResult(int code, Map<String, String> headers, String body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }
}
