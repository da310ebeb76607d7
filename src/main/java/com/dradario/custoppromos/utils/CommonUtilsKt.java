/*
 * Small helpers: Boolean null-defaulting, a per-install user UUID kept in the options
 * SharedPreferences, the app's version name, a readable device name and a case-insensitive enum
 * lookup. The UUID is created on the first request and reused afterwards.
 */
package com.dradario.custoppromos.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import kotlin.text.StringsKt;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class CommonUtilsKt
{
	private static final String DEFAULT_USER_UUID_VALUE = "default_user_uuid_value";
	private static final String USER_UUID_KEY = "user_uuid";

	private static final <E extends Enum<E>> E ignoreCaseValueOf(String name) throws Throwable {
		Intrinsics.reifiedOperationMarker(5, "E");
		Enum[] values = new Enum[0];
		Enum found = null;
		for (Enum candidate : values) {
			if (StringsKt.equals(name, candidate.name(), true)) {
				found = candidate;
				break;
			}
		}
		if (found == null) {
			Intrinsics.reifiedOperationMarker(4, "E");
			throw new IllegalStateException(name + " not found in " + Enum.class.getSimpleName());
		}
		return (E) found;
	}

	/**
	 * Null gives the default: orTrue(null) is true, orFalse(null) is false, and a non-null value
	 * passes through unchanged.
	 */
	private static final boolean or(Boolean value, boolean defaultBooleanValue) {
		return value == null?defaultBooleanValue:value.booleanValue();
	}

	public static final boolean orTrue(Boolean value) {
		return or(value, true);
	}

	public static final boolean orFalse(Boolean value) {
		return or(value, false);
	}

	private static final SharedPreferences getSharedPref(Context context) {
		return UserOptionsUtil.getSharedPreferences(context);
	}

	/**
	 * The sentinel default marks a missing key. The first call generates a random UUID and writes
	 * it with commit, so it is stored before returning; later calls parse the stored string. A
	 * stored value that is not a valid UUID string makes UUID.fromString throw
	 * IllegalArgumentException.
	 */
	@SuppressLint({"ApplySharedPref"})
	public static final UUID getUserUUID(Context context) {
		Intrinsics.checkParameterIsNotNull(context, "receiver$0");
		String uuidString;
		if (Intrinsics.areEqual(uuidString = getSharedPref(context).getString(USER_UUID_KEY, DEFAULT_USER_UUID_VALUE), DEFAULT_USER_UUID_VALUE)) {
			UUID uuid = UUID.randomUUID();
			getSharedPref(context).edit().putString(USER_UUID_KEY, uuid.toString()).commit();
			Intrinsics.checkExpressionValueIsNotNull(uuid, "uuid");
			return uuid;
		} else {
			UUID uuid = UUID.fromString(uuidString);
			Intrinsics.checkExpressionValueIsNotNull(uuid, "UUID.fromString(uuidString)");
			return uuid;
		}
	}

	public static final String getAppVersion(Context context) {
		Intrinsics.checkParameterIsNotNull(context, "receiver$0");

		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			Intrinsics.checkExpressionValueIsNotNull(versionName, "packageManager.getPackag…ckageName, 0).versionName");
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found yields the literal "undefined" instead of an
			// exception.
			versionName = "undefined";
		}

		return versionName;
	}

	public static final String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model;
		Intrinsics.checkExpressionValueIsNotNull(model = Build.MODEL, "model");
		Intrinsics.checkExpressionValueIsNotNull(manufacturer, "manufacturer");
		// The case-sensitive prefix check avoids repeating the maker: manufacturer "Foo" with
		// model "Foo 10" gives "Foo 10", with model "10" also gives "Foo 10", and with model "foo
		// 10" gives "Foo foo 10".
		return !StringsKt.startsWith(model, manufacturer, false)?manufacturer + " " + model:model;
	}
}
