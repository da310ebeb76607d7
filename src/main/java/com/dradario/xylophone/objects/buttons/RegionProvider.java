/*
 * Maps an index to one of four named regions in an atlas. The region is looked up on every call
 * and never cached; the slide button asks for indices 0 to 3 in order.
 */
package com.dradario.xylophone.objects.buttons;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dradario.core.assets.loaders.AtlasAsset;

/** This class represents a set of regions the {@link SlideButton} uses.
 *
 */
public final class RegionProvider {
    private final AtlasAsset atlas;

    public RegionProvider(AtlasAsset atlas) {
        super();

        this.atlas = atlas;
    }

    public TextureRegion getRegion(int index) {
        switch(index) {
            case 0:
                return atlas.findRegion("m");
            case 1:
                return atlas.findRegion("e");
            case 2:
                return atlas.findRegion("n");
            case 3:
                return atlas.findRegion("u");
            // Any other index, negative ones included, gets the same region as index 3.
            default:
                return atlas.findRegion("u");
        }
    }
}
