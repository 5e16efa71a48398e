/*
 * LiveData that already holds the given item when it is created.
 */
package com.commonsware.snop.runtime.main;

import android.arch.lifecycle.MutableLiveData;

public class LiveEntity<T> extends MutableLiveData<T> {
  public LiveEntity(T item) {
    setValue(item);
  }
}
