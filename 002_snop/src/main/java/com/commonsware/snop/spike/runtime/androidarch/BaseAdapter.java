/*
 * Backs a RecyclerView adapter with one replaceable list; each replacement refreshes every row,
 * and subclasses read rows by position.
 */
package com.commonsware.snop.spike.runtime.androidarch;

import android.support.v7.widget.RecyclerView;

import java.util.List;

abstract public class BaseAdapter<T, VH extends RecyclerView.ViewHolder>
  extends RecyclerView.Adapter<VH> {
  private List<T> items;

  public void setItems(List<T> items) {
    this.items=items;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return(items == null ? 0 : items.size());
  }

  protected T getItem(int position) {
    return(items.get(position));
  }
}
