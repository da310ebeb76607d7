/*
 * Reads instrument layout styles from data/styles.json once into a name-keyed map and an ordered
 * name list, shared through a lazily created singleton. getStyle(InstrumentType) picks a style by
 * its position in the file, so the file's order decides which style each instrument gets.
 */
package com.dradario.xylophone.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

public class StyleRepository {
    private static volatile StyleRepository instance;

    private Array<String> styleNames;
    private HashMap<String, Style> styles;

    public StyleRepository() {
        loadStyles();
    }

    public static StyleRepository getInstance() {
        StyleRepository localInstance = instance;

        if (localInstance == null) {
            synchronized (StyleRepository.class) {
                localInstance = instance;

                if (localInstance == null) {
                    instance = localInstance = new StyleRepository();
                }
            }
        }

        return localInstance;
    }

    private void loadStyles() {
        styleNames = new Array<String>();
        styles = new HashMap<String, Style>();
        JsonReader reader = new JsonReader();
        JsonValue root = reader.parse(Gdx.files.internal("data/styles.json"));
        for (int i = 0; i < root.size; i++) {
            JsonValue jStyle = root.get(i);
            Style style = new Style();
            style.name = jStyle.getString("name");
            style.hasTop = jStyle.getBoolean("hasTop");
            style.noteCount = jStyle.getInt("notes");
            style.boltsAlign = jStyle.getInt("boltsAlign");
            // keysOffset is read as a float, while boltsOffset and keysDelta are read as ints and
            // widened into float fields.
            style.keysOffset = jStyle.getFloat("keysOffset");
            style.shape = jStyle.getInt("shape");
            style.boltsOffset = jStyle.getInt("boltsOffset");
            style.keysDelta = jStyle.getInt("keysDelta");
            // A later style with the same name replaces the earlier one in the map, but both names
            // stay in the list.
            styles.put(style.name, style);
            styleNames.add(style.name);
        }
        // The extra Coming Soon entry is listed after all loaded styles but has no map entry, so
        // getStyle on that name returns null.
        styleNames.add("Coming Soon");
    }

    public Style getStyle(InstrumentType type) {
        String styleName;
        // Positions 0 to 4 follow InstrumentType's declaration order, TOY through MARIMBA, so the
        // first five entries of styles.json are the instruments' styles in that order.
        switch (type) {
            case XYLOPHONE:
                styleName = styleNames.get(1);
                break;
            case VIBRAPHONE:
                styleName = styleNames.get(2);
                break;
            case GLOCKENSPIEL:
                styleName = styleNames.get(3);
                break;
            case MARIMBA:
                styleName = styleNames.get(4);
                break;
            default:
                styleName = styleNames.get(0);
                break;
        }
        return getStyle(styleName);
    }

    public Array<String> getStyleNames() {
        return styleNames;
    }

    public Style getStyle(String styleName) {
        return styles.get(styleName);
    }

    public class Style {
        public String name;
        public boolean hasTop;
        public int noteCount;
        public int boltsAlign;
        public int shape;
        public float keysOffset;
        public float boltsOffset;
        public float keysDelta;
    }

    public enum InstrumentType {
        TOY, XYLOPHONE, VIBRAPHONE, GLOCKENSPIEL, MARIMBA
    }
}
