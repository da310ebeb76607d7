/*
 * A Label that draws its text through a distance-field shader and can draw a tinted, offset copy
 * of the same text beneath it as a shadow. When it gets a ShaderLabelStyle, setStyle swaps Label's
 * private font cache for a ShaderFontCache, whose constructor also stores the distance-field
 * singleton in this label's shader field. Each frame, draw tints and positions that one cache
 * twice, shadow first and text second. The cache's draw installs the shader around each pass.
 */
package com.dradario.xylophone.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dradario.xylophone.utils.DistanceFieldShader;

import java.lang.reflect.Field;

public class ShaderLabel extends Label {
	private DistanceFieldShader shader;
	private boolean shadowEnabled;
	private final Vector2 shadowOffset = new Vector2(0, -1);
	/**
	 * The scratch colors are shared by every instance, so draw must stay on the render thread.
	 */
	private final static Color tempColor = new Color();
	private final static Color tempShadowColor = new Color();

	public ShaderLabel(CharSequence text, LabelStyle style) {
		super(text, style);
	}

	@Override
	public void setStyle(LabelStyle style) {
		if (style == null) throw new IllegalArgumentException("style cannot be null.");
		if (style.font == null) throw new IllegalArgumentException("Missing LabelStyle font.");
		// If the reflective swap throws, this stays false and Label's own setStyle runs, so the
		// label still ends up with a style and a plain cache.
		boolean changedCache = false;
		if (style instanceof ShaderLabelStyle) {
			// Label keeps style and cache private, so they are replaced through reflection
			try {
				Field styleField = Label.class.getDeclaredField("style");
				styleField.setAccessible(true);
				styleField.set(this, style);
				Field cacheField = Label.class.getDeclaredField("cache");
				cacheField.setAccessible(true);
				// The cache copies the font's integer-position setting and gets a fixed smoothing
				// of 0.125 for the shader.
				cacheField.set(this, new ShaderFontCache(style.font, style.font.usesIntegerPositions(), 0.125f));
				// The new font can change the preferred size, so layout is redone.
				invalidateHierarchy();
				changedCache = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!changedCache) {
			super.setStyle(style);
		}
	}


	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Layout fills the cache with the current text before it is drawn.
		validate();
		Color color = tempColor.set(getColor());
		// The copy takes the parent's fade, e.g. actor alpha 0.8 under parent alpha 0.5 draws at
		// 0.4.
		color.a *= parentAlpha;

		LabelStyle style = getStyle();
		BitmapFontCache cache = getBitmapFontCache();

		if (style.background != null) {
			batch.setColor(color.r, color.g, color.b, color.a);
			style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
		}
		if (shadowEnabled) {
			// A copy, so the font's own color, shared by every label using it, stays as it is.
			Color temp = tempShadowColor.set(style.font.getColor());
			temp.a *= parentAlpha;

			// A ShaderLabelStyle's shadowColor is used even when null, which leaves the shadow in
			// the font's own color; a plain LabelStyle reuses fontColor.
			Color shadowColor;
			if (style instanceof ShaderLabelStyle) {
				shadowColor = ((ShaderLabelStyle) style).shadowColor;
			} else {
				shadowColor = style.fontColor;
			}
			if (shadowColor != null) {
				temp.mul(shadowColor);
			}
			cache.tint(temp);
			cache.setPosition(getX() + getShadowOffset().x, getY() + getShadowOffset().y);
			// temp.a already includes parentAlpha, so with actor, font and shadow alpha all 1
			// under parent 0.5 the shader gets 0.5.
			cache.draw(batch, getColor().a * temp.a);
		}
		if (style.fontColor != null) color.mul(style.fontColor);
		// The same cache is re-tinted and moved back to the label's position, so the text lands
		// over the shadow.
		cache.tint(color);
		cache.setPosition(getX(), getY());
		cache.draw(batch, color.a);
	}


	public void setShadowEnabled(boolean enabled) {
		shadowEnabled = enabled;
	}

	public Vector2 getShadowOffset() {
		return shadowOffset;
	}

	public void setShadowOffset(float x, float y) {
		shadowOffset.x = x;
		shadowOffset.y = y;
	}

	/**
	 * Adds a shadow tint to LabelStyle; only ShaderLabel reads it.
	 */
	public static class ShaderLabelStyle extends LabelStyle {
		public Color shadowColor;

		public ShaderLabelStyle() {
		}

		public ShaderLabelStyle(BitmapFont font, Color fontColor) {
			super(font, fontColor);
		}

		public ShaderLabelStyle(BitmapFont font, Color fontColor, Color shadowColor) {
			super(font, fontColor);
			this.shadowColor = shadowColor;
		}
	}

	/**
	 * Inner class, so each cache is tied to its label and reads that label's current shader on
	 * every draw.
	 */
	class ShaderFontCache extends BitmapFontCache {
		private float smoothing;

		public ShaderFontCache(BitmapFont font, boolean integer, float smoothing) {
			super(font, integer);
			setShader(DistanceFieldShader.getInstance());
			this.smoothing = smoothing;
		}

		@Override
		public void draw(Batch spriteBatch, float alpha) {
			if (shader != null) {
				// Sprites already queued under the previous shader must be rendered before the
				// switch.
				spriteBatch.flush();
				spriteBatch.setShader(shader);
				// The alpha goes to the shader, because super.draw takes its color from the tint
				// alone.
				shader.setAlpha(alpha);
				shader.setSmoothing(smoothing);
			}
			super.draw(spriteBatch);
			// The batch goes back to its default shader even when no shader was installed.
			spriteBatch.setShader(null);
		}
	}

	public void setShader(DistanceFieldShader shader) {
		this.shader = shader;
	}
}
