/*
 * Draws shadow textures for bars, keys and sticks by filling a shape in an RGBA4444 pixmap and
 * blurring it with BlurUtils; it also builds single-color textures. Each method disposes every
 * pixmap it creates once the texture holds the image, and returns a texture the caller owns.
 */
package com.dradario.xylophone.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class TextureFactory {

    public static Texture createBarShadowTexture() {
        Pixmap source = new Pixmap(120, 240, Pixmap.Format.RGBA4444);
        source.setColor(16843258);
        // Two circles of radius 30, joined by a 61-pixel-wide rectangle spanning their centers,
        // form a rounded bar, with a margin left around it for the blur to spread into.
        source.fillCircle(60, 180, 30);
        source.fillCircle(60, 60, 30);
        source.fillRectangle(30, 60, 61, 120);
        // blurPixmap copies the RGBA4444 source to RGBA8888 and disposes the source itself, so
        // only the blurred pixmap is left to dispose.
        Pixmap blurred = BlurUtils.blurPixmap(source, 6, 6, true);
        Texture texture = new Texture(blurred);
        blurred.dispose();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    public static Texture createKeyShadowTexture() {
        Pixmap source = new Pixmap(120, 240, Pixmap.Format.RGBA4444);
        source.setColor(16843263);
        source.fillRectangle(30, 30, 68, 180);
        Pixmap blurred = BlurUtils.blurPixmap(source, 6, 5, true);
        Texture texture = new Texture(blurred);
        blurred.dispose();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    public static Texture createStickShadowTexture() {
        Pixmap source = new Pixmap(112, 404, Pixmap.Format.RGBA4444);
        source.setColor(16843232);
        source.fillCircle(56, 56, 30);
        source.fillRectangle(43, 82, 26, 292);
        Pixmap blurred = BlurUtils.blurPixmap(source, 6, 5, true);
        Texture texture = new Texture(blurred);
        blurred.dispose();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    public static Texture createSolidTexture(int width, int height, Color color, Texture.TextureFilter filter) {
        Pixmap px = new Pixmap(width, height, Pixmap.Format.RGBA4444);
        px.setColor(color);
        px.fill();
        Texture texture = new Texture(px);
        texture.setFilter(filter, filter);
        px.dispose();

        return texture;
    }
}
