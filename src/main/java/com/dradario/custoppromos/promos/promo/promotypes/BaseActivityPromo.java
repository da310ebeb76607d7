/*
 * Base for promos shown in a separate activity. Before a subclass starts that activity, it hooks
 * the host's activity-result callback, so results come back as click or cancel events on the
 * promo's listener chain. Each subclass supplies the request code its promo activity reports
 * under.
 */
package com.dradario.custoppromos.promos.promo.promotypes;

import android.app.Activity;
import android.content.Intent;

import com.dradario.custoppromos.compat.ActivityResultHandler;
import com.dradario.custoppromos.promos.activities.PromoActivity;
import com.dradario.custoppromos.promos.config.PromoConfig;
import com.dradario.custoppromos.promos.promo.BasePromo;

public abstract class BaseActivityPromo<T extends PromoConfig> extends BasePromo<T> {
	public BaseActivityPromo(T config) {
		super(config);
	}

	private ActivityResultHandler activityResultHandler;

	public final ActivityResultHandler getActivityResultHandler() {
		return activityResultHandler;
	}

	public final void setActivityResultHandler(ActivityResultHandler activityResultHandler) {
		this.activityResultHandler = activityResultHandler;
	}

	public abstract int getActivityCode();

	@Override
	protected void handleShow(Activity activity, int impressionsCount) {
		// Only hosts that implement ActivityResultHandler get the hook; with other hosts, no
		// result from the promo activity reaches the listeners. Subclasses call this before
		// starting their activity, so the hook is in place first.
		if (activity instanceof ActivityResultHandler) {
			setActivityResultHandler((ActivityResultHandler) activity);
			if (getActivityResultHandler() != null) {
				getActivityResultHandler().setOnActivityResultListener(new ActivityResultHandlerImpl());
			}
		}
	}

	/**
	 * Returns true when it consumed the result, and false so the host can handle other request
	 * codes itself.
	 */
	protected final class ActivityResultHandlerImpl implements ActivityResultHandler.OnActivityResultListener {

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			// RESULT_OK for VIEW_REQUEST counts as a click and leaves the listener installed.
			if (requestCode == PromoActivity.VIEW_REQUEST && resultCode == Activity.RESULT_OK) {
				listeners.onClick(getPromoConfig());
				return true;
			} else if (requestCode == getActivityCode() && data != null) {
				// ACTION_CLOSE is reported as a cancel and ACTION_CLICK as a click; a missing extra
				// reads as -1 and reports nothing. In every case the listener is removed afterwards.
				final int action = data.getIntExtra(PromoActivity.Companion.getACTION_KEY(), -1);
				switch (action) {
					case PromoActivity.ACTION_CLOSE:
						listeners.onCancel(getPromoConfig());
						break;
					case PromoActivity.ACTION_CLICK:
						listeners.onClick(getPromoConfig());
						break;
				}
				if (getActivityResultHandler() != null) {
					getActivityResultHandler().setOnActivityResultListener(null);
				}
				return true;
			}
			return false;
		}
	}
}
