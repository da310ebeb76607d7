/*
 * Shows the stick in its current colour, and each tap toggles the stick colour between WHITE and
 * RED in GameSettings. The tap unloads the stick asset, stores the new colour, loads the asset
 * again, swaps the image to the matching region and tells the listener.
 */
package com.dradario.xylophone.keys;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dradario.assets.AssetLoader;
import com.dradario.xylophone.utils.GameSettings;

public class KeyView extends Group {

    public enum KeyColor {
        WHITE, RED;
    }

    public static class KeyTextures {
        public TextureRegion redRegion, whiteRegion;
    }

    public interface ColorListener {
        void onColorChanged(KeyColor color);
    }

    Image image;
    private KeyTextures textures;
    private ColorListener colorListener;

    public KeyView(KeyTextures textures) {
        this.textures = textures;
        final GameSettings settings = new GameSettings();

        // The starting colour comes from settings at construction time.
        image = new Image(textureFor(settings.getStickColor()));
        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Release the current stick's asset, switch colour, then load the new one
                AssetLoader.getInstance().unload(settings.getStickTextureName());

                // WHITE becomes RED; any other colour becomes WHITE.
                KeyColor newColor = settings.getStickColor() == KeyColor.WHITE ? KeyColor.RED : KeyColor.WHITE;
                settings.setStickColor(newColor);

                // Runs after setStickColor, whereas the unload ran before it.
                AssetLoader.getInstance().load(settings.getStickTextureName(), true);

                image.setDrawable(new TextureRegionDrawable(textureFor(newColor)));

                if(colorListener != null) colorListener.onColorChanged(newColor);
            }
        });
        // The group takes the image's size, so its bounds, and so its tap area, match the texture.
        setSize(image.getWidth(), image.getHeight());

        addActor(image);
    }

    private TextureRegion textureFor(KeyColor color) {
        switch (color) {
            case WHITE:
                return textures.whiteRegion;
            // Any colour other than WHITE uses the red region.
            default:
                return textures.redRegion;
        }
    }

    /**
     * Only one listener is held; a null listener is allowed because tap checks for it.
     */
    public void setColorListener(ColorListener listener) {
        this.colorListener = listener;
    }
}
