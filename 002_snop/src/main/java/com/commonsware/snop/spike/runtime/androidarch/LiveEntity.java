/*
 * The constructor stores the initial entity with setValue, so it must run on the main thread.
 */
package com.commonsware.snop.spike.runtime.androidarch;

import android.arch.lifecycle.MutableLiveData;

/**
 * Holder for a single entity, wrapped in MutableLiveData,
 * so other components can be notified upon changes.
 */

public class LiveEntity<T> extends MutableLiveData<T> {
  public LiveEntity(T item) {
    setValue(item);
  }
}
