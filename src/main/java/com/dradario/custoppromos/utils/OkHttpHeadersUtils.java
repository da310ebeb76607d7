package com.dradario.custoppromos.utils;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;

public final class OkHttpHeadersUtils {

    private OkHttpHeadersUtils() {
    }

    /**
     * One value per header name (the last one); names are looked up ignoring case, as in HTTP.
     */
    public static Map<String, String> transformToMap(Headers headers) {
        Map<String, String> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < headers.size(); i++) {
            result.put(headers.name(i), headers.value(i));
        }
        return result;
    }
}
