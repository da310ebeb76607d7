/*
 * Builds FontAsset fonts whose glyph set is only the characters of the given text, optionally
 * loading and configuring them at once.
 */
package com.dradario.moreapps.fonts

import com.badlogic.gdx.graphics.Texture
import com.dradario.core.fonts.FontAsset

// Concatenates all strings into one; throws on an empty list
fun List<String>.joinStrings(): String {
    // The character fold rebuilds the same joined string.
    return this.reduce { acc, s -> acc + s }.toCharArray().toList().fold("") { acc, c -> acc + c }
}

fun String.createFont(fontName: String, size: Int): FontAsset =
        FontAsset.factory.newBuilder(fontName).options().addCharacters(this, true).setFilter(Texture.TextureFilter.Linear).setSize(size).build()

fun List<String>.createFontFromList(fontName: String, size: Int): FontAsset =
        this.joinStrings().replace(" ", "").createFont(fontName, size)

fun List<String>.buildFontFromList(fontName: String, size: Int) =
        this.createFontFromList(fontName, size).apply { load(); configure() }

fun String.buildFont(fontName: String, size: Int) =
        this.createFont(fontName, size).apply { load(); configure() }
