package com.dradario.core.cache;

import java.io.File;

/**
 * DiskCache keeping one file per key in the given directory, which is made on the first put.
 */
public class DefaultFontCache implements DiskCache {

    private final File directory;

    public DefaultFontCache(String path) {
        this.directory = new File(path);
    }

    @Override
    public File get(String key) {
        File file = fileFor(key);
        return file.exists() ? file : null;
    }

    @Override
    public void put(String key, Writer writer) {
        directory.mkdirs();
        File file = fileFor(key);
        if (!writer.write(file)) {
            file.delete();
        }
    }

    private File fileFor(String key) {
        return new File(directory, Integer.toHexString(key.hashCode()));
    }
}
