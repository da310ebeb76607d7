/*
 * Wraps libGDX texture regions as scene2d drawables, either stretched whole or as a nine-patch
 * with fixed borders.
 */
package com.dradario.core.drawables;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class DrawableFactory {

    public static TextureRegionDrawable toDrawable(TextureRegion textureRegion) {
        return new TextureRegionDrawable(textureRegion);
    }

    /**
     * left, right, top and bottom are the pixel widths of the border strips that are not
     * stretched; the min sizes set afterwards replace the minimum the drawable takes from the
     * nine-patch.
     */
    public static NinePatchDrawable toNinePatchDrawable(TextureRegion textureRegion, int left, int right, int top, int bottom, float minWidth, float minHeight) {
        NinePatch ninePatch = new NinePatch(textureRegion, left, right, top, bottom);
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(ninePatch);
        ninePatchDrawable.setMinWidth(minWidth);
        ninePatchDrawable.setMinHeight(minHeight);
        return ninePatchDrawable;
    }
}
