package com.dradario.custoppromos.logger;

/**
 * Logger interface used to translate library errors and warnings.
 * {@link DefaultAndroidLogger} writes to the Android log with the "PromoLib" tag prefix.
 */
public interface Logger {

    void d(String withTag, String text);
    void v(String withTag, String text);
    void e(String withTag, String text);
    /**
     * Callers may pass a null throwable. DefaultAndroidLogger logs nothing in that case.
     */
    void e(String withTag, Throwable throwable);

}
