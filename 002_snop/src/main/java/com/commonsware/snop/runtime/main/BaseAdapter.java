/*
 * Holds a RecyclerView adapter's item list and redraws every row whenever the list is replaced.
 */
package com.commonsware.snop.runtime.main;

import android.support.v7.widget.RecyclerView;

import java.util.List;

abstract public class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  private List<T> items=null;
  
  public void setItems(List<T> items) {
    this.items=items;
    
    notifyDataSetChanged();
  }

  public int getItemCount() {
    // A null list, which is the state before setItems is first called, counts as zero rows.
    return(items==null ? 0 : items.size());
  }

  protected T getItem(int position) {
    return(items.get(position));
  }
}
