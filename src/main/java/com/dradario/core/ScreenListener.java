/*
 * Callbacks that BaseScreen calls when the screen is shown, paused, resumed, hidden and disposed.
 */
package com.dradario.core;

public interface ScreenListener {
	void onShow();

	void onPause();

	void onResume();

	void onHide();

	void onDispose();
}
