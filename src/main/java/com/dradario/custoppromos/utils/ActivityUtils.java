/*
 * Static helpers for promo activities: detecting a finishing or destroyed activity, switching a
 * window to full screen, hiding the system bars, opening a URI in another app, and mapping a
 * PromoOrientation to an ActivityInfo screen-orientation constant. The two window helpers first
 * call isFinishingOrDestroyed and return quietly when it is true, so callers need not check.
 */
package com.dradario.custoppromos.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityUtils
{
	/**
	 * Must run before the activity sets its content view, because Android rejects
	 * requestWindowFeature once content has been added. FLAG_FULLSCREEN is set and
	 * FLAG_FORCE_NOT_FULLSCREEN is cleared, so the latter cannot override it.
	 */
	public static final void hideStatusBar(Activity activity)
	{
		if (isFinishingOrDestroyed(activity) || activity == null) {
			return;
		}

		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window;
		if ((window = activity.getWindow()) != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	/**
	 * A null activity counts as finishing. Below API 17, where isDestroyed does not exist, only
	 * isFinishing is consulted, so a destroyed activity on such a device returns false.
	 */
	public static final boolean isFinishingOrDestroyed(Activity activity)
	{
		boolean isDestroyed = false;

		if (activity == null || activity.isFinishing()) {
			return true;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isDestroyed = activity.isDestroyed();
		}

		return isDestroyed;
	}

	public static final void hideNavigation(Activity activity)
	{
		if (isFinishingOrDestroyed(activity) || activity == null) {
			return;
		}

		// Flags build up by API level: below 16 only the navigation bar is hidden; from 16 the
		// status bar is hidden too; from 19 immersive sticky is added, so after a swipe the bars
		// show only briefly.
		int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			flags = View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		Window window;
		if ((window = activity.getWindow()) != null) {
			View decorView;
			if ((decorView = window.getDecorView()) != null) {
				decorView.setSystemUiVisibility(flags);
			}
		}
	}

	/**
	 * When no installed app handles the URI, the exception is printed and the call returns
	 * normally, so the caller gets no signal of failure.
	 */
	public static final void openViewUri(Activity activity, String uri) {
		Intrinsics.checkParameterIsNotNull(activity, "receiver$0");
		Intrinsics.checkParameterIsNotNull(uri, "uri");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));

		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static final int mapOrientation(Context context, PromoOrientation promoOrientation) {
		Intrinsics.checkParameterIsNotNull(context, "receiver$0");
		Intrinsics.checkParameterIsNotNull(promoOrientation, "promoOrientation");
		int orientation;
		// The promo activities read 1 (portrait) as sensor portrait and any other value as sensor
		// landscape.
		switch (promoOrientation) {
			case PORTRAIT:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case LANDSCAPE:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			default:
				// Any other value follows the current configuration, mapped to the matching screen
				// orientation constant
				Resources resources = context.getResources();
				Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
				// Example: a device currently held sideways reports ORIENTATION_LANDSCAPE and
				// yields SCREEN_ORIENTATION_LANDSCAPE; any value other than portrait, such as
				// undefined, also maps to landscape.
				orientation = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
						? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
		}

		return orientation;
	}
}
