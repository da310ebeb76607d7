/*
 * Wraps a single ShaderLabel in a group that resizes itself to the label whenever the text, origin
 * or scale changes, so scaling pivots on the label's current bounds.
 */
package com.dradario.xylophone.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class ScaledLabel extends Group {
	private ShaderLabel label;

	public ScaledLabel(CharSequence text, ShaderLabel.ShaderLabelStyle labelStyle) {
		label = new ShaderLabel(text, labelStyle);
		addActor(label);
		setOrigin(Align.center);
	}

	/**
	 * Putting the label at the group's corner makes the group's bounds and the label's bounds the
	 * same rectangle.
	 */
	private void fitToLabel() {
		setSize(label.getWidth(), label.getHeight());
		label.setPosition(0, 0);
	}

	public void setText(String text) {
		label.setText(text);
		fitToLabel();
	}

	public void setAlignment(int align) {
		label.setAlignment(align, align);
	}

	@Override
	public void setOrigin(int align) {
		// Sized first, so the origin is taken from the label's bounds.
		fitToLabel();
		super.setOrigin(align);
	}

	@Override
	public void setScale(float scale) {
		// Resized first, so the scale applies to the label's current size.
		fitToLabel();
		super.setScale(scale);
	}
}
