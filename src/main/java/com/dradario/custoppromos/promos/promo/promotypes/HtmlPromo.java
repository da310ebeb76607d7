/*
 * HTML promo that lets the base hook result handling, then opens an HTML activity in the mapped
 * orientation. Its results are matched under request code 91.
 */
package com.dradario.custoppromos.promos.promo.promotypes;

import android.app.Activity;

import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.promos.activities.HtmlActivityKt;
import com.dradario.custoppromos.promos.config.campaign.HtmlPromoConfig;
import com.dradario.custoppromos.utils.ActivityUtils;

public final class HtmlPromo extends BaseActivityPromo<HtmlPromoConfig> {

	public static final int SHOW_HTML_ACTIVITY_CODE = 91;

	private final PromoOrientation orientation;

	public HtmlPromo(HtmlPromoConfig config, final PromoOrientation _orientation) {
		super(config);
		this.orientation = _orientation;
	}

	@Override
	public int getActivityCode() {
		return SHOW_HTML_ACTIVITY_CODE;
	}

	@Override
	protected void handleShow(Activity activity, int impressionsCount) {
		// The hook must be installed before the activity starts, or the HTML activity's result
		// would go unmatched.
		super.handleShow(activity, impressionsCount);
		HtmlActivityKt.startHtmlActivity(
				activity,
				config,
				ActivityUtils.mapOrientation(activity, orientation)
		);
	}
}
