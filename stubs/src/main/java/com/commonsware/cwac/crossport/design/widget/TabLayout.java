/*
 * Stand-in for the crossport TabLayout, which no registry serves: only the members that the
 * date-and-time picker calls. A row of tabs, each showing its text; a click or select() selects a
 * tab, the first tab added starts selected, and each selection tells the listeners.
 */
package com.commonsware.cwac.crossport.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its tabs in order, selects the first tab added, and tells listeners of each selection,
 * unselection and reselection. Unlike the library's TabLayout, a HorizontalScrollView that holds a
 * single tab strip, this stub adds each tab's TextView as a direct child, so getChildAt(i) gives
 * tab i's label.
 */
public class TabLayout extends LinearLayout {
  private final List<Tab> tabs=new ArrayList<>();
  private final List<OnTabSelectedListener> listeners=new ArrayList<>();
  private Tab selected;

  public TabLayout(Context context) {
    super(context);
  }

  public TabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Tab newTab() {
    return(new Tab());
  }

  public void addTab(Tab tab) {
    tab.position=tabs.size();
    tabs.add(tab);
    addView(tab.view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

    if (selected == null) {
      tab.select();
    }
  }

  public int getTabCount() {
    return(tabs.size());
  }

  public Tab getTabAt(int index) {
    return(tabs.get(index));
  }

  public void addOnTabSelectedListener(OnTabSelectedListener listener) {
    listeners.add(listener);
  }

  private void selectTab(Tab tab) {
    Tab old=selected;

    if (old == tab) {
      for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
        listener.onTabReselected(tab);
      }

      return;
    }

    selected=tab;

    for (Tab each : tabs) {
      each.view.setSelected(each == tab);
      each.view.setBackgroundColor(each == tab ? Color.LTGRAY : Color.TRANSPARENT);
    }

    for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
      if (old != null) {
        listener.onTabUnselected(old);
      }

      listener.onTabSelected(tab);
    }
  }

  public class Tab {
    private final TextView view=new TextView(getContext());
    private int position=-1;

    private Tab() {
      view.setGravity(Gravity.CENTER);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          select();
        }
      });
    }

    public Tab setText(CharSequence text) {
      view.setText(text);

      return(this);
    }

    public int getPosition() {
      return(position);
    }

    public void select() {
      selectTab(this);
    }
  }

  public interface OnTabSelectedListener {
    void onTabSelected(Tab tab);
    void onTabUnselected(Tab tab);
    void onTabReselected(Tab tab);
  }
}
