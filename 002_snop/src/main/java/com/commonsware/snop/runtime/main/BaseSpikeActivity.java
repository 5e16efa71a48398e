/*
 * Base for activities that tint drawables with a color resource each subclass supplies.
 */
package com.commonsware.snop.runtime.main;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.commonsware.snop.spike.runtime.androidarch.SimpleLifecycleActivity;

public abstract class BaseSpikeActivity extends SimpleLifecycleActivity {
  /**
   * Looked up again on every tintify call, so it must be a valid color resource.
   */
  @ColorRes
  abstract protected int getIconTintResource();

  protected Drawable tintify(Drawable d) {
    int tint = ContextCompat.getColor(this, getIconTintResource());
    Drawable wrapped = DrawableCompat.wrap(d);

    DrawableCompat.setTint(wrapped, tint);

    // Callers must use this wrapper, not the original drawable, to see the tint.
    return(wrapped);
  }
}
