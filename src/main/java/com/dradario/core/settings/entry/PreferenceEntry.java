/*
 * Holds a key and a typed value, compared by concrete class, key and value.
 */
package com.dradario.core.settings.entry;

public abstract class PreferenceEntry<T> {

    public String key;
    private T value;

    public T getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PreferenceEntry that = (PreferenceEntry) o;

        // Key comparison is case-sensitive, unlike PreferenceStore.getEntry, and a null key throws
        // NullPointerException; a null value equals only another null.
        if (!key.equals(that.key)) return false;
        return !(value != null ? !value.equals(that.value) : that.value != null);

    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal entries share a hash.
        int result = key.hashCode();
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
