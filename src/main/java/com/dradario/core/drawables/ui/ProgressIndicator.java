/*
 * Shows a row of equally spaced step images, 16 pixels apart, with one marker image that showStep
 * moves over the active step. The group is sized to fit the row.
 */
package com.dradario.core.drawables.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ProgressIndicator extends Group {


    private int markerIndex;
    private Image[] images;

    /**
     * markerIndex is the marker's slot, stepsCount, and never changes.
     */
    public ProgressIndicator(int stepsCount, TextureRegion selected, TextureRegion step) {

        markerIndex = stepsCount;
        images = new Image[stepsCount + 1];

        // the last slot holds the marker image placed over the active step
        Image marker = new Image(selected);
        float width = marker.getWidth();
        setHeight(marker.getHeight());
        float padding = 16f;
        // Every step image is taken to be as wide as the marker, e.g. three steps with a 20-pixel
        // marker give 20*3 + 16*2 = 92.
        setWidth(width * stepsCount + padding * (stepsCount - 1));

        // Hidden until the first showStep call.
        marker.setVisible(false);
        addActor(marker);

        images[stepsCount] = marker;

        for (int i = 0; i < stepsCount; i++) {

            Image image = new Image(step);
            // Step i starts at (width + padding) * i, so with width 20 step 2 starts at 72.
            image.setX((width + padding) * i);
            addActor(image);

            images[i] = image;
        }

        // Same value as before the loop, so adding the steps leaves the width unchanged.
        setWidth(width * stepsCount + padding * (stepsCount - 1));
    }

    public void showStep(int step) {

        // A negative step indexes outside the array and throws.
        if (step <= markerIndex) {

            Image marker = images[markerIndex];
            marker.setVisible(true);

            // The marker was added before the step images, so without this they would draw over
            // it.
            marker.toFront();
            marker.setX(images[step].getX());
        }
    }

}
