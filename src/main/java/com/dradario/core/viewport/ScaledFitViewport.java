/*
 * Base FitViewport that keeps aspectRatio (world width over world height) in step with every
 * world-size setter. It also holds the scale, target width and extra space that subclasses compute
 * in update, and exposes the extra space through getExtraSpace and getCenterOffset.
 */
package com.dradario.core.viewport;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class ScaledFitViewport extends FitViewport {

    protected float aspectRatio;
    protected float scale;
    protected int targetWidth;
    protected int extraSpace;

    public ScaledFitViewport() {
        super(1, 1);
    }

    public ScaledFitViewport(float worldWidth, float worldHeight) {
        super(worldWidth, worldHeight);
    }

    @Override
    public Vector2 unproject(Vector2 screenCoords) {
        return super.unproject(screenCoords);
    }

    @Override
    public void setWorldSize(float worldWidth, float worldHeight) {
        super.setWorldSize(worldWidth, worldHeight);
        // The ratio is refreshed after the base setter, so subclasses that size their target from
        // it see the new world size.
        updateAspectRatio(worldWidth, worldHeight);
    }

    @Override
    public void setWorldWidth(float worldWidth) {
        super.setWorldWidth(worldWidth);
        updateAspectRatio(worldWidth, getWorldHeight());
    }

    @Override
    public void setWorldHeight(float worldHeight) {
        super.setWorldHeight(worldHeight);
        updateAspectRatio(getWorldWidth(), worldHeight);
    }

    /**
     * Method to update aspect ratio with current world width and height
     */
    protected void updateAspectRatio(float worldWidth, float worldHeight) {
        // Float division, so a zero height gives infinity or NaN rather than an exception;
        // 1920x1080 gives 1.778.
        this.aspectRatio = worldWidth / worldHeight;
    }

    public int getExtraSpace() {
        return extraSpace;
    }

    /**
     * Offset applied on the camera to center the world
     */
    public float getCenterOffset() {
        // Half of the extra space, for example 240 for 480.
        return getExtraSpace() * 0.5f;
    }

}
