/*
 * Wraps another Logger and forwards each call only when the configured LogLevel allows it,
 * dropping the rest silently.
 */
package com.dradario.custoppromos.compat;

import com.dradario.custoppromos.campaign.configsettings.LogLevel;
import com.dradario.custoppromos.logger.Logger;

/**
 * Just Logger, which behaves differently according to assigned mode
 * */

public final class LoggerWithMode implements Logger {
    private final LogLevel logLevel;

    private final Logger wrappedLogger;

    @Override
    public void d(String tag, String msg) {
        // Debug output needs an exact DEBUG match, unlike the other methods, which compare
        // ordinals.
        if (this.logLevel == LogLevel.DEBUG) {
            this.wrappedLogger.d(tag, msg);
        }

    }

    @Override
    public void v(String tag, String msg) {
        // Levels declared at or before VERBOSE in LogLevel let verbose messages through, so a
        // level declared later suppresses them.
        if (this.logLevel.ordinal() <= LogLevel.VERBOSE.ordinal()) {
            this.wrappedLogger.v(tag, msg);
        }

    }

    @Override
    public void e(String tag, String msg) {
        // Same ordinal rule with ERROR as the cut-off, shared by both error overloads.
        if (this.logLevel.ordinal() <= LogLevel.ERROR.ordinal()) {
            this.wrappedLogger.e(tag, msg);
        }
    }

    @Override
    public void e(String tag, Throwable throwable) {
        if (this.logLevel.ordinal() <= LogLevel.ERROR.ordinal()) {
            this.wrappedLogger.e(tag, throwable);
        }
    }

    public LoggerWithMode(LogLevel logLevel, Logger wrappedLogger) {
        super();
        this.logLevel = logLevel;
        this.wrappedLogger = wrappedLogger;
    }
}
