/*
 * Wraps a texture atlas region in an AtlasSprite, then in a SpriteDrawable that scene2d widgets
 * can draw.
 */
package com.dradario.moreapps;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

public final class AtlasDrawables {
    public static final SpriteDrawable toSpriteDrawable(TextureAtlas.AtlasRegion region) {
        return new SpriteDrawable(new TextureAtlas.AtlasSprite(region));
    }
}
