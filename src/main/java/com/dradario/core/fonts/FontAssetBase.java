package com.dradario.core.fonts;

import com.dradario.core.assets.Asset;

public abstract class FontAssetBase<T> extends Asset<T> {

    public FontAssetBase(String path, Class<T> type) {
        super(path, type);
    }
}
