/*
 * Shows a drawable as an image whose touch area reaches 25 units beyond each edge, and lets
 * callers attach click actions.
 */
package com.dradario.moreapps.fonts;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppCard extends Image {
  public static final Companion Companion = new Companion();

  // Extra touch area around the card
  private final Vector2 padding = new Vector2(25, 25);
  
  public AppCard(@NotNull Drawable drawable) {
    super(drawable);
  }
  
  @Override
  @Nullable
  public Actor hit(float x, float y, boolean touchable) {
    // scene2d calls hit with local coordinates, so the padded test lets touches a little outside
    // the drawn card still land on it.
    return hitTestCard(x, y, touchable);
  }
  
  @Nullable
  public AppCard hitTestCard(float x, float y, boolean touchable) {
    // Returns null when the call respects touchability and touch is disabled on the card, so the
    // event passes to actors below.
    return ((!touchable || this.isTouchable()) && this.isWithinPaddedBounds(x, y) ? this : null);
  }
  
  /**
   * Each call adds another ClickListener; earlier actions stay attached, and all of them run on a
   * click.
   */
  public final void setOnClick(@NotNull final Function0<Unit> action) {
    this.addListener(new ClickListener(){
            @Override
            public void clicked(@NotNull InputEvent event, float x, float y) {
              action.invoke();
            }
          });
  }
  
  /**
   * Example: a card 100 wide accepts x from −25 to 125, and the same 25 applies to y against the
   * height.
   */
  private boolean isWithinPaddedBounds(float x, float y) {
    return (x >= -this.padding.x && x <= this.getWidth() + this.padding.x && y >= -this.padding.y && y <= this.getHeight() + this.padding.y);
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
