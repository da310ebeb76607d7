/*
 * Contract for recording ad events by ad type, with a separate method that also receives the
 * error.
 */
package com.dradario.android.advt.logger;

import com.dradario.android.advt.AdvtError;
import com.dradario.android.advt.AdvtType;

public interface AdvtLogger {

    void logEvent(AdvtType advtType, AdvtEvent advtEvent);

    void logError(AdvtType advtType, AdvtEvent advtEvent, AdvtError error);

}
