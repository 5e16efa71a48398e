/*
 * Keeps the FragmentManager it is given, so subclasses can show dialog fragments under a tag
 * without each holding its own reference.
 */
package com.commonsware.snop.runtime.main;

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
