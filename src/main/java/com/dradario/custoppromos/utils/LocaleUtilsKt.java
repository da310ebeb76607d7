/*
 * Reports whether the default locale is Chinese with a Taiwan or Hong Kong region: zh_TW and zh_HK
 * give true, while zh_CN and en_HK give false. Only language and country are read, not the script.
 */
package com.dradario.custoppromos.utils;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class LocaleUtilsKt
{
	private static final String TAIWAN_REGION = "TW";
	private static final String HONG_KONG_REGION = "HK";

	public static final boolean isChineseTraditionLocale() {
		Locale defaultLocale = Locale.getDefault();
		Intrinsics.checkExpressionValueIsNotNull(defaultLocale, "Locale.getDefault()");
		String language = defaultLocale.getLanguage();
		Locale currentLocale = Locale.getDefault();
		Intrinsics.checkExpressionValueIsNotNull(currentLocale, "Locale.getDefault()");
		String country = currentLocale.getCountry();
		Locale chinese = Locale.CHINESE;
		Intrinsics.checkExpressionValueIsNotNull(chinese, "CHINESE");
		return Intrinsics.areEqual(language, chinese.getLanguage()) && (Intrinsics.areEqual(country, TAIWAN_REGION) || Intrinsics.areEqual(country, HONG_KONG_REGION));
	}
}
