/*
 * Stage that keeps its viewport under its concrete type, so getViewport returns T without a cast.
 */
package com.dradario.core.viewport;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

public class ViewportStage<T extends Viewport> extends Stage {
    private T viewport;

    public ViewportStage(T viewport) {
        super(viewport);
        this.viewport = viewport;
    }

    @Override
    public T getViewport() {
        return viewport;
    }
}
