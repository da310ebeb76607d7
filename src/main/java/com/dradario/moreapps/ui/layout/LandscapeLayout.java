/*
 * Places the widgets of the more-apps screen for landscape orientation, moving only the back
 * button. The viewport's center offset is added to the button's x position.
 */
package com.dradario.moreapps.ui.layout;

import kotlin.jvm.internal.Intrinsics;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dradario.core.viewport.ScaledFitViewport;
import com.dradario.moreapps.screen.MoreAppsScreen;

public final class LandscapeLayout implements LayoutStrategy {
    public LandscapeLayout(MoreAppsScreen screen) {
        Intrinsics.checkParameterIsNotNull(screen, "screen");
        this.screen = screen;
    }

    @Override
    public void layout(ScaledFitViewport viewport) {
        Intrinsics.checkParameterIsNotNull(viewport, "viewport");
        Image image = screen.getBackButton();
        if (image != null) {
            // Example: with a world height of 720 and a 60-unit-high button, y = 720 - (70 - 30) =
            // 680. x is 25 shifted right by the center offset.
            image.setPosition(25f + viewport.getCenterOffset(), viewport.getWorldHeight() - (70 - (image.getHeight() * .5f)));
        }
    }

    private final MoreAppsScreen screen;
}
