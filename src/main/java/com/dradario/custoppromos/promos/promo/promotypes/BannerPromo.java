/*
 * Banner promo that lets the base hook result handling, then opens its own banner activity. The
 * activity uses the orientation mapped for the host activity, and its results are matched under
 * request code 90.
 */
package com.dradario.custoppromos.promos.promo.promotypes;

import android.app.Activity;

import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.promos.activities.BannerActivityKt;
import com.dradario.custoppromos.promos.config.campaign.BannerPromoConfig;
import com.dradario.custoppromos.utils.ActivityUtils;

public class BannerPromo extends BaseActivityPromo<BannerPromoConfig> {

	public static final int SHOW_BANNER_ACTIVITY_CODE = 90;

	private final PromoOrientation orientation;

	public BannerPromo(BannerPromoConfig config, final PromoOrientation _orientation) {
		super(config);
		this.orientation = _orientation;
	}

	@Override
	protected void handleShow(Activity activity, int impressionsCount) {
		// Must run before the activity starts, so the result hook exists when the banner activity
		// returns.
		super.handleShow(activity, impressionsCount);
		BannerActivityKt.startBannerActivity(
				activity,
				config,
				ActivityUtils.mapOrientation(activity, orientation)
		);
	}

	@Override
	public int getActivityCode() {
		return SHOW_BANNER_ACTIVITY_CODE;
	}
}
