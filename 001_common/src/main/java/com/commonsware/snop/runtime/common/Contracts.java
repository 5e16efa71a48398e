/*
 * Groups a nested interface whose implementers return a data-binding Observable for a given name.
 */
package com.commonsware.snop.runtime.common;

import android.databinding.Observable;

public class Contracts {
  public interface Observables {
    Observable findObservable(String name);
  }
}
