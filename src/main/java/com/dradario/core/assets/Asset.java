/*
 * Base for a loadable resource identified by a file path and a target class, with lifecycle hooks
 * that do nothing by default. The static folder and extension strings are shared and mutable, and
 * subclasses join them into paths such as gfx/name.png.
 */
package com.dradario.core.assets;

public abstract class Asset<T> {

	public static String imageDir = "gfx/";
	public static String soundDir = "sfx/";
	public static String fontDir = "fonts/";

	public static String pngExt = ".png";
	public static String jpgExt = ".jpg";
	public static String oggExt = ".ogg";
	public static String wavExt = ".wav";
	public static String mp3Ext = ".mp3";

	public static String fntExt = ".fnt";

	public static String packExt = ".pack";

	public static String etc1Ext = ".etc1";

	protected boolean loaded;
	protected final Class<T> type;
	protected final String path;

	public Asset(final String path, final Class<T> type) {
		this.type = type;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void load() {
	}

	public void configure() {
	}

	public void release() {
	}

	public void unload() {
	}
}
