/*
 * Base for scene2d screens that creates a stage lazily and rebuilds its contents each time the
 * screen is shown. resume makes the stage once, then on every call adds a key listener and
 * registers the stage with the input multiplexer. show builds the actors and installs the
 * multiplexer as the input processor. pause clears the stage and the multiplexer, so the next
 * resume and show start fresh. Callers must resume before show, since show uses the stage.
 */
package com.dradario.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dradario.core.viewport.ViewportStage;

public abstract class BaseScreen<T extends BaseGame, G extends Viewport> implements Screen {
    protected T game;
    protected ViewportStage stage;
    protected G viewport;
    protected boolean needsInitialization;
    protected InputMultiplexer inputMultiplexer;
    private ScreenListener listener;

    public BaseScreen(T game, G viewport) {
        this.viewport = viewport;
        this.game = game;
        needsInitialization = true;
        inputMultiplexer = new InputMultiplexer();
    }

    @Override
    public void resume() {
        // The stage is created only here, on the first resume, and kept across pauses.
        if (needsInitialization) {
            needsInitialization = false;
            stage = createStage(viewport);
            initialize();
        }
        // Added on every resume; the stage.clear in pause removes it again, so listeners don't
        // pile up. BACK or DEL go to onBackPressed and MENU goes to onMenuPressed, only while the
        // root is touchable.
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (stage.getRoot().isTouchable()) {
                    if (Keys.BACK == keycode || Keys.DEL == keycode) {
                        return onBackPressed();
                    }
                    if (Keys.MENU == keycode) {
                        return onMenuPressed();
                    }
                }
                return false;
            }
        });
        inputMultiplexer.addProcessor(stage);
        if (listener != null) {
            listener.onResume();
        }
    }

    protected void initialize() {}

    @Override
    public void resize(int width, int height) {
        if (stage != null) {
            // true re-centres the camera on the viewport's world each time the window size
            // changes.
            stage.getViewport().update(width, height, true);
        }
    }

    @Override
    public void show() {
        buildStage(stage);
        setupInput();
    }

    public void setupInput() {
        Gdx.input.setInputProcessor(getInputMultiplexer());
        // Re-enables the root, which the back and menu key handling checks before acting.
        stage.getRoot().setTouchable(Touchable.enabled);
        if (listener != null) {
            listener.onShow();
        }
    }

    protected ViewportStage createStage(G viewport) {
        return new ViewportStage<>(viewport);
    }

    @Override
    public void render(float delta) {
        // Only the colour buffer is cleared each frame, before the stage updates by delta and
        // draws.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (stage != null) {
            stage.act(delta);
            stage.draw();
        }
    }

    @Override
    public void hide() {
        if (listener != null) {
            listener.onHide();
        }
    }

    @Override
    public void pause() {
        if (stage != null) {
            // Clearing removes the actors built by buildStage and the key listener, and the
            // multiplexer loses the stage, so input stops until the next resume and show.
            stage.clear();
        }
        inputMultiplexer.clear();
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void dispose() {
        if (stage != null) {
            stage.dispose();
        }
        if (listener != null) {
            listener.onDispose();
        }
    }

    protected abstract void buildStage(Stage stage);

    protected boolean onMenuPressed() {
        return false;
    }

    protected boolean onBackPressed() {
        return false;
    }

    public InputMultiplexer getInputMultiplexer() {
        return inputMultiplexer;
    }
}
