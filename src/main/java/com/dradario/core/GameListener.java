/*
 * Callbacks that BaseGame calls after its own create, pause, resume and dispose work.
 */
package com.dradario.core;

public interface GameListener {
	void onCreate();

	void onPause();

	void onResume();

	void onDispose();
}
