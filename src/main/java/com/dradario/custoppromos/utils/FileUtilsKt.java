/*
 * Strips the directory and the last extension from a path: "a/b/photo.tar.gz" gives "photo.tar",
 * "readme" stays "readme", and ".hidden" gives an empty string.
 */
package com.dradario.custoppromos.utils;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class FileUtilsKt
{
	public static final String getFileName(String path) {
		Intrinsics.checkParameterIsNotNull(path, "path");
		String name = StringsKt.substringAfterLast(path, "/", path);
		return StringsKt.substringBeforeLast(name, ".", name);
	}
}
