/*
 * Holds one slot each for a boolean, an int and a string. A second put of the same type overwrites
 * the first, and puts return this for chaining.
 */
package com.dradario.core.settings;

import java.util.HashMap;

public class ParamBundle {
    private final HashMap<String, Object> values = new HashMap<String, Object>(3);

    public ParamBundle() {
    }

    public ParamBundle putBool(boolean value) {
        values.put("key_bool", new Boolean(value));
        return this;
    }

    public ParamBundle putInt(int value) {
        values.put("key_int", new Integer(value));
        return this;
    }

    public ParamBundle putString(String value) {
        values.put("key_string", value);
        return this;
    }

    /**
     * Unboxing throws NullPointerException if putInt was never called, and getBool does the same
     * for putBool; getString instead returns null.
     */
    public int getInt() {
        return (Integer) values.get("key_int");
    }

    public boolean getBool() {
        return (Boolean) values.get("key_bool");
    }

    public String getString() {
        return (String) values.get("key_string");
    }
}
