/*
 * Contract for positioning the more-apps screen's widgets inside a viewport; layoutFor chooses the
 * portrait or landscape implementation.
 */
package com.dradario.moreapps.ui.layout;

import com.dradario.core.viewport.ScaledFitViewport;

public interface LayoutStrategy {
    void layout(ScaledFitViewport viewport);
}
