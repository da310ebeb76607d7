/*
 * Ties an asset's lifecycle to a shared AssetManager. load queues the file, release unloads it
 * unless keepLoaded is set, and getAsset reads the finished object back. Loading completes only
 * when the manager is updated or finishLoading is called.
 */
package com.dradario.core.assets.loaders;

import com.badlogic.gdx.assets.AssetManager;
import com.dradario.core.assets.Asset;

public class ManagedAsset<T> extends Asset<T> {
	private final AssetManager manager;
	protected boolean keepLoaded;

	public ManagedAsset(final AssetManager manager, final String path, final Class<T> type) {
		super(path, type);
		this.manager = manager;
	}

	@Override
	public void load() {
		super.load();
		// Skips queueing a file the manager already holds, so repeated loads don't raise its
		// reference count.
		if (!isLoaded()) {
			manager.load(path, type);
		}
	}

	@Override
	public void release() {
		super.release();
		if (!keepLoaded) {
			unload();
		}
	}

	@Override
	public void unload() {
		super.unload();
		if (isLoaded()) {
			manager.unload(path);
		}
	}

	public T getAsset() {
		return manager.get(path, type);
	}

	public boolean isLoaded() {
		// Also refreshes the inherited loaded flag from the manager's state on each call.
		loaded = manager.isLoaded(path);
		return loaded;
	}
}
