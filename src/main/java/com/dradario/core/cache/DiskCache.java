package com.dradario.core.cache;

import java.io.File;

/**
 * Files stored under a key, such as the URL they were downloaded from.
 */
public interface DiskCache {

    /**
     * Null when nothing is stored under the key.
     */
    File get(String key);

    void put(String key, Writer writer);

    interface Writer {
        /**
         * Writes the content into the file; false when it could not be written.
         */
        boolean write(File file);
    }
}
