/*
 * Gives activities a way to tint icon drawables with a color resource that each subclass chooses;
 * the edit screen uses it for its menu and close icons.
 */
package com.commonsware.snop.spike.runtime.androidarch;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

abstract public class BaseSpikeActivity extends SimpleLifecycleActivity {
  @ColorRes
  abstract protected int getIconTintResource();

  protected Drawable tintify(Drawable d) {
    int tint=ContextCompat.getColor(this, getIconTintResource());
    Drawable wrapped=DrawableCompat.wrap(d);

    DrawableCompat.setTint(wrapped, tint);

    return(wrapped);
  }
}
