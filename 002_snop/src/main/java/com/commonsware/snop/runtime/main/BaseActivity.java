/*
 * Gives every subclass one way to tint icons, using a color the subclass names as a resource.
 */
package com.commonsware.snop.runtime.main;

import android.arch.lifecycle.LifecycleActivity;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public abstract class BaseActivity extends LifecycleActivity {
  @ColorRes
  protected abstract int getIconTintResource();

  protected Drawable tintify(Drawable icon) {
    int tint=ContextCompat.getColor(this, getIconTintResource());
    // The tint is applied to the compat wrapper, and the wrapper is what gets returned, so callers
    // must use the result.
    Drawable wrapped=DrawableCompat.wrap(icon);

    DrawableCompat.setTint(wrapped, tint);

    return(wrapped);
  }
}
