/*
 * Factory helpers for the more-apps screen. defaultViewport picks the fitting viewport type from
 * the game's design size, and layoutFor maps an orientation to a layout strategy bound to the
 * given screen.
 */
package com.dradario.moreapps.ui.layout;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import com.dradario.core.BaseGame;
import com.dradario.core.viewport.HorizontalFitViewport;
import com.dradario.core.viewport.ScaledFitViewport;
import com.dradario.core.viewport.VerticalFitViewport;
import com.dradario.moreapps.screen.MoreAppsScreen;

public final class LayoutsKt {
    public static final ScaledFitViewport defaultViewport() {
        final float worldWidth = BaseGame.designWidth;
        final float worldHeight = BaseGame.designHeight;
        // A design taller than it is wide, e.g. 720x1280, gets the vertical-fit viewport. Equal
        // width and height fall to the horizontal-fit one.
        return worldWidth < worldHeight
                ? new VerticalFitViewport(worldWidth, worldHeight)
                : new HorizontalFitViewport(worldWidth, worldHeight);
    }

    public static final LayoutStrategy layoutFor(Orientation orientation, MoreAppsScreen screen) {
        Intrinsics.checkParameterIsNotNull(orientation, "orientation");
        Intrinsics.checkParameterIsNotNull(screen, "screen");
        switch (orientation) {
            case PORTRAIT:
                return new PortraitLayout(screen);
            case LANDSCAPE:
                return new LandscapeLayout(screen);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
