/*
 * Draws a background stretched over the whole area, with a second image on top at its own minimum
 * size, pinned to the top-left corner. The minimum size is the larger of the two images in each
 * direction.
 */
package com.dradario.moreapps.cards;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import org.jetbrains.annotations.NotNull;

public final class LayeredDrawable extends BaseDrawable {

    private final Drawable background;
    private Drawable foreground;

    public LayeredDrawable(@NotNull Drawable bg, @NotNull Drawable image) {
        this.background = bg;
        this.foreground = image;
        // These minimums are worked out only here; setForeground leaves them as they are.
        setMinWidth(Math.max(foreground.getMinWidth(), background.getMinWidth()));
        setMinHeight(Math.max(foreground.getMinHeight(), background.getMinHeight()));
    }

    public final void setForeground(@NotNull Drawable foreground) {
        this.foreground = foreground;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        background.draw(batch, x, y, width, height);

        // In libGDX y grows upward, so this lines up the foreground's top edge with the top of the
        // area.
        float bottomY = y + height - foreground.getMinHeight();
        foreground.draw(batch, x, bottomY, foreground.getMinWidth(), foreground.getMinHeight());
    }
}
