/*
 * Viewport that fits the world height to the screen and turns spare horizontal room into extra
 * world width. update swaps a portrait screen for a landscape world, derives the width surplus
 * from the screen ratio and hands a widened target width to the base update. The resulting
 * extraSpace feeds getCenterOffset and the camera x in apply, and overflow shifts the screen
 * bounds.
 */
package com.dradario.core.viewport;

public class HorizontalFitViewport extends ScaledFitViewport {

    private int overflow = 0;

    public HorizontalFitViewport(){
        super();
    }

    public HorizontalFitViewport(float worldWidth, float worldHeight) {
        super(worldWidth, worldHeight);
    }

    /**
     * Fits the world height to the screen; surplus world width is kept as extra space.
     */
    @Override
    public void update(int screenWidth, int screenHeight, boolean centerCamera) {
        int worldWidth = (int) getWorldWidth();
        int worldHeight = (int) getWorldHeight();
        if (worldWidth > worldHeight && screenWidth < screenHeight) {
            //swap params
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        scale = (float) screenWidth / screenHeight;

        // Example: world 1920x1080 on a 1600x1200 screen gives scale 1.333 and 1920 - 1440 = 480,
        // so extraSpace is 480 and targetWidth is 1200 * 1.778 = 2133.
        int widthDifference = (int) (worldWidth - worldHeight * scale);
        if (widthDifference > 0) {
            extraSpace = widthDifference;
            targetWidth = (int) (screenHeight * aspectRatio);
            overflow = 0;
        } else {
            overflow = Math.abs(extraSpace);
            extraSpace = 0;
            targetWidth = screenWidth;
        }
        super.update(targetWidth, screenHeight, centerCamera);
    }

    @Override
    public void setScreenBounds(int screenX, int screenY, int screenWidth, int screenHeight) {
        super.setScreenBounds(screenX, screenY, screenWidth, screenHeight);
        // A positive overflow moves the viewport right on screen after the base class has placed
        // it.
        if (overflow > 0) setScreenX(screenX + overflow);

    }

    @Override
    public float getCenterOffset() {
        return Math.abs(extraSpace * 0.5f);
    }

    @Override
    public void apply(boolean centerCamera) {
        super.apply(centerCamera);
        if (centerCamera){
            // With extraSpace 480 the camera x becomes (1920 + 480) / 2 = 1200, the middle of the
            // widened world.
            getCamera().position.x = (getWorldWidth() + getExtraSpace()) * 0.5f;
        }
    }
}
