/*
 * Generates a bitmap font at runtime from a TrueType file with FreeType, choosing the file that
 * best fits the requested style and the device's default language. A FontBuilder, obtained through
 * the static factory, collects the name, resolver and FreeType parameters. Its FontOptions sets
 * size, filters and characters, then builds the asset, whose constructor resolves the file path
 * once. load generates the font, configure reapplies the texture filters, and release disposes the
 * font so a later load generates it again.
 */
package com.dradario.core.fonts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class FontAsset extends FontAssetBase<BitmapFont> {

    private final FileHandleResolver resolver;
    private final String fontPath;
    private final FreeTypeFontParameter parameters;
    private BitmapFont font;

    private FontAsset(FontBuilder builder) {
        // The path is resolved once here, so a later change of default locale isn't picked up by
        // this asset.
        super(builder.getName(), BitmapFont.class);
        fontPath = findFontPath(builder.getStyle());
        resolver = builder.getResolver();
        parameters = builder.getParameters();
    }

    @Override
    public void load() {
        if (!loaded) {
            FreeTypeFontGenerator generator;
            // A given resolver decides where fontPath is read from; without one, the file is read
            // as an internal file.
            if (resolver != null) {
                generator = new FreeTypeFontGenerator(resolver.resolve(fontPath));
            } else {
                generator = new FreeTypeFontGenerator(Gdx.files.internal(fontPath));
            }
            font = generator.generateFont(parameters);
            // The generator is needed only while generating, so it is disposed straight away; the
            // font keeps its own texture.
            generator.dispose();
            loaded = true;
        }
    }

    public BitmapFont getFont() {
        // font is set only by load, so this throws until the first load.
        if (font == null) {
            throw new IllegalStateException("You must call load() method before call get()");
        }
        return font;
    }

    @Override
    public void release() {
        if (loaded) {
            // Clearing loaded lets a later load generate a fresh font; the disposed font object
            // stays referenced until then.
            loaded = false;
            if (font != null) {
                font.dispose();
            }
        }
    }

    @Override
    public void configure() {
        // Applies filters only once a font with a texture exists, so calling this before load does
        // nothing.
        if (loaded && font != null && font.getRegion() != null && font.getRegion().getTexture() != null) {
            font.getRegion().getTexture().setFilter(parameters.minFilter, parameters.magFilter);
        }
    }

    // Prefers a file matching both style and locale, then locale only, then the exact name, then the style, then the last font file.
    private String findFontPath(FontStyle style) {
        Locale defaultLocale = Locale.getDefault();
        // Language code with a leading underscore, e.g. _en for an English default locale.
        final String locale = "_" + defaultLocale.getLanguage();
        String fontStyle = style.getModifier();
        // Lists the font folder for files that start with the asset's path prefix and end in .ttf,
        // ignoring case.
        FileHandle[] fonts = Gdx.files.internal(fontDir).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return startsWithIgnoreCase(name, path) && endsWithIgnoreCase(name, factory.getFontExtension());
            }
        });
        FileHandle font = null;
        for (FileHandle file : fonts) {
            // With the DEFAULT style the modifier is empty, and containsIgnoreCase matches an
            // empty part in any name. This pass therefore picks the first file that has the
            // locale, e.g. roboto_en.ttf over roboto.ttf. The later passes keep the last match
            // instead.
            if (containsIgnoreCase(file.name(), fontStyle) && containsIgnoreCase(file.name(), locale)) {
                font = file;
                break;
            }
        }
        if (font != null) {
            return fontDir + font.name();
        } else {
            List<FileHandle> fontsWithLocale = new ArrayList<>();
            for (FileHandle file : fonts) {
                if (containsIgnoreCase(file.name(), locale)) {
                    fontsWithLocale.add(file);
                }
            }

            if (fontsWithLocale.isEmpty()) {
                List<FileHandle> fontWithNameOnly = new ArrayList<>();
                for (FileHandle file : fonts) {
                    // Looks for the exact name plus style modifier plus extension, e.g.
                    // roboto-bold.ttf for path roboto and style BOLD.
                    if (containsIgnoreCase(file.name(), path + fontStyle + factory.getFontExtension())) {
                        fontWithNameOnly.add(file);
                    }
                }
                if (!fontWithNameOnly.isEmpty()) {
                    return fontDir + fontWithNameOnly.get(fontWithNameOnly.size() - 1).name();
                } else {
                    // With no style requested, the -regular modifier is tried here instead.
                    if (fontStyle.isEmpty()) {
                        fontStyle = FontStyle.REGULAR.getModifier();
                    }
                    List<FileHandle> matchingFonts = new ArrayList<>();
                    for (FileHandle file : fonts) {
                        if (containsIgnoreCase(file.name(), fontStyle)) {
                            matchingFonts.add(file);
                        }
                    }
                    if (!matchingFonts.isEmpty()) {
                        return fontDir + matchingFonts.get(matchingFonts.size() - 1).name();
                    } else {
                        return fontDir + fonts[fonts.length - 1].name();
                    }
                }
            } else {
                return fontDir + fontsWithLocale.get(fontsWithLocale.size() - 1).name();
            }
        }
    }

    private static boolean startsWithIgnoreCase(String text, String prefix) {
        return text.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    private static boolean endsWithIgnoreCase(String text, String suffix) {
        // A suffix longer than the text gives a negative offset, for which regionMatches returns
        // false.
        return text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    private static boolean containsIgnoreCase(String text, String part) {
        // Tries each start position. A part longer than the text makes the loop run zero times,
        // and an empty part matches at position 0.
        for (int i = 0; i <= text.length() - part.length(); i++) {
            if (text.regionMatches(true, i, part, 0, part.length())) {
                return true;
            }
        }
        return false;
    }

    private static String fontExt;

    public static final FontFactory factory;

    static {
        fontExt = ".ttf";
        factory = new FontFactory();
    }

    public static final class FontBuilder {
        private FileHandleResolver resolver;
        private FreeTypeFontParameter parameters;
        private FontStyle style;
        private final String name;

        public final class FontOptions {

            public final FontOptions addCharacters(final String characters, boolean exact) {
                if (characters != null && characters.length() != 0) {
                    // exact replaces the character set; otherwise the new characters are appended
                    // to the current set. Null or empty input leaves the set unchanged.
                    getParameters().characters = exact ? characters : (getParameters().characters + characters);
                }
                return this;
            }

            private TextureFilter minFilter = TextureFilter.Linear;
            private TextureFilter magFilter = TextureFilter.Linear;
            private int size = 48;

            public final FontOptions setSize(int size) {
                this.size = size;
                return this;
            }

            public final FontOptions setFilter(TextureFilter minFilter, TextureFilter magFilter) {
                this.minFilter = minFilter;
                this.magFilter = magFilter;
                return this;
            }

            public final FontOptions setFilter(TextureFilter minMagFilter) {
                return setFilter(minMagFilter, minMagFilter);
            }

            public final FontAsset build() {
                // Copies the options into the shared parameters only at build, so calling
                // FontBuilder.build directly keeps whatever the parameters already hold.
                getParameters().size = size;
                getParameters().magFilter = magFilter;
                getParameters().minFilter = minFilter;
                return FontAsset.FontBuilder.this.build();
            }

        }

        public FontBuilder(String name) {
            this.name = name;

            parameters = new FreeTypeFontParameter();
            style = FontStyle.DEFAULT;
        }

        public final String getName() {
            return name;
        }

        public final FileHandleResolver getResolver() {
            return resolver;
        }

        public final FreeTypeFontParameter getParameters() {
            return parameters;
        }

        public final FontStyle getStyle() {
            return style;
        }

        public final FontOptions options() {
            // Each call returns fresh options with default size and filters, but all of them write
            // into this builder's single parameters object.
            return new FontOptions();
        }

        public final FontAsset build() {
            return new FontAsset(this);
        }

    }

    public static final class FontFactory {

        private FontFactory() {
        }

        private String getFontExtension() {
            return fontExt;
        }

        public final FontAsset.FontBuilder newBuilder(String name) {
            return new FontAsset.FontBuilder(name);
        }

    }

    public enum FontStyle {

        DEFAULT(""),
        REGULAR("-regular"),
        BOLD("-bold"),
        ITALIC("-italic"),
        /**
         * Joins two earlier constants' modifiers into -bold-italic; both are already built when
         * this one is constructed.
         */
        BOLD_ITALIC(BOLD.modifier + ITALIC.modifier);

        private final String modifier;

        FontStyle(final String modifier) {
            this.modifier = modifier;
        }

        public final String getModifier() {
            return modifier;
        }
    }
}
