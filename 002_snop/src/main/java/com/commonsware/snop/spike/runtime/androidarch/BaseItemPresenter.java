/*
 * Lets item presenters show dialog fragments through the FragmentManager passed at construction,
 * under the caller's tag.
 */
package com.commonsware.snop.spike.runtime.androidarch;

import android.app.DialogFragment;
import android.app.FragmentManager;

public class BaseItemPresenter {
  private final FragmentManager fragmentManager;

  protected BaseItemPresenter(FragmentManager fragmentManager) {
    this.fragmentManager=fragmentManager;
  }

  protected void showDialogFragment(DialogFragment frag, String tag) {
    frag.show(fragmentManager, tag);
  }
}
