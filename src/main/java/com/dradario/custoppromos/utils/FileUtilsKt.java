package com.dradario.custoppromos.utils;

import text.search.f;

import kotlin.jvm.internal.Intrinsics;

public final class FileUtilsKt
{
	public static final String getFileName(String path) {
		// Fails fast on a null path before any processing.
		Intrinsics.checkParameterIsNotNull(path, "path");
		return f.a(f.b(path, "/", null, 2, null), ".", null, 2, null);
	}
}
