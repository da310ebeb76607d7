package com.dradario.custoppromos.promos.cache;

/**
 * Named values kept between runs.
 */
public interface Cache {

    /**
     * Null when nothing is stored under the name.
     */
    <T> T get(String name, Class<T> clazz);

    <T> boolean put(String name, T value);

    boolean hasCache(String name);

    void clean(String name);
}
