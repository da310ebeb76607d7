/*
 * Exposes the more-apps host alongside the inherited bundle access.
 */
package com.dradario.xylophone;

import com.dradario.core.settings.BundleProvider;
import com.dradario.moreapps.MoreAppsHost;

public interface XylophoneGame extends BundleProvider {
    MoreAppsHost getMoreApps();
}
