/*
 * Viewport that fits the world width to the screen and turns spare vertical room into extra world
 * height. update swaps a landscape screen for a portrait world, compares the world height with the
 * height implied by the screen ratio and hands a possibly taller target to the base update. apply
 * then sets the camera y from extraHeight and yScale on every call, whatever centerCamera is.
 */
package com.dradario.core.viewport;

import com.badlogic.gdx.math.Vector2;

public class VerticalFitViewport extends ScaledFitViewport {

    protected float heightToWidth;
    protected float scaleFactor;
    protected int targetHeight;
    protected int extraHeight;

    private int overflow = 0;
    protected float yScale;

    /**
     * yScale weights the camera y in apply; both shorter constructors pass 0.5, which puts the
     * camera at the middle of the enlarged height.
     */
    public VerticalFitViewport(float worldWidth, float worldHeight, float yScale) {
        super(worldWidth, worldHeight);
        this.yScale = yScale;
    }

    public VerticalFitViewport() {
        this(1, 1);
    }

    public VerticalFitViewport(float worldWidth, float worldHeight) {
        this(worldWidth, worldHeight, 0.5f);
    }

    /**
     * Fits the world width to the screen; surplus world height is kept as extra height.
     */
    @Override
    public void update(int screenWidth, int screenHeight, boolean centerCamera) {
        int worldWidth = (int) getWorldWidth();
        int worldHeight = (int) getWorldHeight();
        if (worldWidth < worldHeight && screenWidth > screenHeight) {
            //swap params
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        scaleFactor = (float) screenHeight / screenWidth;

        // Example: world 1080x1920 on a 1200x1600 screen gives factor 1.333 and 1920 - 1440 = 480,
        // so targetHeight is 1200 * 1.778 = 2133 and the camera y becomes (1920 + 480) * 0.5 =
        // 1200.
        int heightDifference = (int) (worldHeight - worldWidth * scaleFactor);
        if (heightDifference > 0) {
            extraHeight = heightDifference;
            // extraSpace mirrors extraHeight so the inherited getExtraSpace reports the vertical
            // surplus too.
            extraSpace = heightDifference;
            targetHeight = (int) (screenWidth * heightToWidth);
            overflow = 0;
        } else {
            overflow = Math.abs(heightDifference);
            extraHeight = 0;
            extraSpace = 0;
            targetHeight = screenHeight;
        }
        super.update(screenWidth, targetHeight, centerCamera);
    }

    @Override
    public float getCenterOffset() {
        return extraHeight * 0.5f;
    }

    @Override
    public void apply(boolean centerCamera) {
        super.apply(centerCamera);
        getCamera().position.y = (getWorldHeight() + extraHeight) * yScale;
    }

    @Override
    public Vector2 unproject(Vector2 screenCoords) {
        return super.unproject(screenCoords);
    }

    @Override
    protected void updateAspectRatio(float worldWidth, float worldHeight) {
        // Stores height over width in heightToWidth, the ratio update uses for the target height,
        // instead of the base aspectRatio.
        this.heightToWidth = worldHeight / worldWidth;
    }
}
