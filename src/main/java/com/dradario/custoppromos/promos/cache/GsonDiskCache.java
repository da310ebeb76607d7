/*
 * Stores values as Gson JSON in files under the app's cache directory, one file per name, so each
 * name must be usable as a file name. get and put are synchronized on the instance. hasCache and
 * clean only look at whether the file exists.
 */
package com.dradario.custoppromos.promos.cache;

import android.content.Context;

import com.dradario.custoppromos.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Implementation of Cache with Gson
 */
public class GsonDiskCache implements Cache {

    private Gson mGson;
    private Context context;
    private Logger mLogger;
    private static final String TAG = "GsonDiskCache";

    public GsonDiskCache(Context context, Logger logger) {
        this.mGson = new Gson();
        this.context = context;
        this.mLogger = logger;
    }

    @Override
    public synchronized <T> T get(String name, Class<T> clazz) {
        // A missing file yields null instead of an exception.
        if (!hasCache(name)) {
            mLogger.d(TAG, "cache doesn't contain value for name : " + name);
            return null;
        }
        File file = new File(context.getCacheDir(), name);
        try (FileReader fr = new FileReader(file)) {
            T result;
            result = mGson.fromJson(fr, clazz);
            mLogger.d(TAG, "received from cache result : " + result);
            return result;
        } catch (IOException | JsonParseException e) {
            // A file left unreadable, such as by a failed write, counts as no entry.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public synchronized <T> boolean put(String name, T value) {
        File file;

        try {

            file = new File(context.getCacheDir(), name);
            if (!file.exists()) {
                file.createNewFile();
            }

            // FileWriter truncates an existing file, so put replaces the previous value rather
            // than appending to it.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write(mGson.toJson(value));
            bw.close();
            mLogger.d(TAG, "data saved in cache with name : " + name);
            return true;
        } catch (IOException e) {
            mLogger.e(TAG, "can't write cache in file with name : " + name);
            return false;
        }
    }

    @Override
    public boolean hasCache(String name) {
        // Only existence is checked, so an empty or half-written file still counts as cached, and
        // get may then return null.
        boolean contains = new File(context.getCacheDir(), name).exists();
        mLogger.d(TAG, "contains key : " + name + " result : " + contains);
        return contains;
    }

    @Override
    public void clean(String name) {
        // A name with no file is a no-op.
        if(!hasCache(name))
            return;
        new File(context.getCacheDir(), name).delete();
    }
}
