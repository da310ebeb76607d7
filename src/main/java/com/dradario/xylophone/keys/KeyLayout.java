package com.dradario.xylophone.keys;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dradario.xylophone.utils.GameSettings;
import com.dradario.xylophone.keys.KeyView.KeyColor;

/**
 * Drives two stick actors that fly to a touch point, bounce, then slide off below the scene.
 * Pointers 0 and 1 are served, one per stick.
 */
public class KeyLayout {

    public static class LayoutTextures {
        public TextureRegion whiteRegion;
        public TextureRegion redRegion;
    }

    private LayoutTextures textures;
    private Texture shadowTexture;
    private KeyActor leftStick;
    private KeyActor rightStick;

    private KeyColor currentColor;

    public KeyLayout(LayoutTextures textures, Texture shadowTexture) {
        this.textures = textures;
        this.shadowTexture = shadowTexture;

        leftStick = new KeyActor(true);
        rightStick = new KeyActor(false);

        currentColor = new GameSettings().getStickColor();
    }

    public void handleTouch(Stage stage, float x, float y, int pointer, boolean move) {
        // There are only two sticks, so a third or later finger is ignored.
        if(pointer >= 2) return;

        KeyActor stick = selectStick(x, pointer, move);
        stick.play(stage, x, y, pointer);
    }

    // Chooses which of the two sticks answers a touch; 568 is the horizontal middle of the scene
    private KeyActor selectStick(float x, int pointer, boolean move) {
        // On a touch down, a stick already bound to this pointer, or aimed at this exact x,
        // answers first. Otherwise the side of 568 decides, but a non-zero pointer goes to the
        // opposite stick if that one has no actions queued.
        if(!move) {
            if(pointer == leftStick.pointer || leftStick.targetX == x) return leftStick;
            if(pointer == rightStick.pointer || rightStick.targetX == x) return rightStick;

            if(x < 568) {
                if(pointer != 0 && rightStick.getActions().size == 0) return rightStick;
                return leftStick;
            }else {
                if(pointer != 0 && leftStick.getActions().size == 0) return leftStick;
                return rightStick;
            }
        }else {
            // For a move, the left stick keeps its own pointer. The right stick takes x left
            // of its last target only while its pointer is at least this one; an idle stick has
            // -1. Anything left of the left target goes left, the rest right.
            if(leftStick.pointer == pointer) return leftStick;
            if(rightStick.pointer >= pointer && x < rightStick.targetX) return rightStick;
            if(x < leftStick.targetX) return leftStick;
            return rightStick;
        }
    }

    public void setColor(KeyColor color) {
        currentColor = color;
        leftStick.applyColor(color);
        rightStick.applyColor(color);
    }

    private class KeyActor extends Group {
        private Image stickImage;
        private Image shadowImage;

        private float targetX;
        private float hiddenX;
        /**
         * -1 means no pointer is bound. ResetPointerAction restores it after the exit move.
         */
        private int pointer = -1;

        public KeyActor(boolean left) {
            KeyColor color = new GameSettings().getStickColor();
            stickImage = new Image(regionFor(color));
            shadowImage = new Image(shadowTexture);
            applyColor(color);
            setSize(stickImage.getWidth(), stickImage.getHeight());
            shadowImage.setPosition(-30, -45);
            setOrigin(Align.center);
            setTouchable(Touchable.disabled);

            // The rest x is mirrored about 568: 568 - width/2 - 250 on the left, 568 + width/2 +
            // 250 on the right. With width 100 that gives 268 and 868.
            hiddenX = 568 - (left ? getWidth()/2+250 : -getWidth()/2-250);
        }

        /**
         * Re-adding moves each child to the end, so the stick is always drawn above its shadow.
         */
        private void applyColor(KeyColor color) {
            addActor(shadowImage);
            addActor(stickImage);

            stickImage.setDrawable(new TextureRegionDrawable(regionFor(color)));
        }

        private void play(Stage stage, float x, float y, int pointer) {
            targetX = x;
            // Clearing actions makes a new touch restart the flight from the current spot instead
            // of queueing behind the old one.
            clearActions();
            this.pointer = pointer;

            // Each play re-parents the stick to the stage; removeActor at the end of the sequence
            // detaches it again.
            stage.addActor(this);
            // The tilt grows with distance from 568: x 808 gives -3 degrees, x 328 gives +3.
            float angle = -(x-568) / 80;
            setRotation(angle);
            // The moveTo and the first scaleTo have no duration, so they jump at once. Then come a
            // 0.05 s squeeze, a 0.3 s bounce back, a 0.3 s pause and a 0.6 s exit. The pointer
            // stays bound until the exit ends.
            addAction(sequence(
                    moveTo(x-getWidth()/2+angle*2, y-getHeight()+20),
                    scaleTo(1.1f, 1.1f),
                    scaleTo(.94f, .94f, 0.05f, Interpolation.pow2In),
                    scaleTo(1.0f, 1.0f, 0.3f, Interpolation.bounceOut),
                    delay(.3f, moveTo(hiddenX, (-getHeight() - 20), .6f)),
                    new ResetPointerAction(),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor()
            ));
        }

        private TextureRegion regionFor(KeyColor color) {
            switch (color) {
                case WHITE:
                    return textures.whiteRegion;
                default:
                    return textures.redRegion;
            }
        }

        private class ResetPointerAction extends Action {

            @Override
            public boolean act(float delta) {
                pointer = -1;
                return true;
            }
        }
    }
}
