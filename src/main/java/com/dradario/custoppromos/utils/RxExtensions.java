/*
 * Calls a consumer and logs any Exception under the tag "CONSUMER" instead of propagating it;
 * Errors still escape, and value may be null.
 */
package com.dradario.custoppromos.utils;

import io.reactivex.functions.Consumer;

import com.dradario.custoppromos.logger.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class RxExtensions
{
	public static final <T> void safeAccept(Consumer<T> consumer, T value, Logger logger) {
		Intrinsics.checkParameterIsNotNull(consumer, "receiver$0");
		Intrinsics.checkParameterIsNotNull(logger, "logger");

		try {
			consumer.accept(value);
		} catch (Exception e) {
			logger.e("CONSUMER", e);
		}

	}
}
