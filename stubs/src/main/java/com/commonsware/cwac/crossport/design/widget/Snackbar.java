/*
 * Stand-in for the crossport Snackbar, which no registry serves: only the members that the edit
 * screens call. show() puts a bar with the message and one action button at the bottom of the
 * view handed to make(); the button calls the action's listener; dismiss() takes the bar away, and
 * a LENGTH_LONG bar takes itself away once its time is up.
 */
package com.commonsware.cwac.crossport.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
  public static final int LENGTH_LONG=0;
  private static final long LONG_MILLIS=2750;
  private final ViewGroup parent;
  private final LinearLayout bar;
  private final Runnable timeout=new Runnable() {
    @Override
    public void run() {
      dismiss();
    }
  };

  private Snackbar(ViewGroup parent, int textRes) {
    this.parent=parent;
    bar=new LinearLayout(parent.getContext());
    bar.setBackgroundColor(Color.DKGRAY);

    TextView message=new TextView(parent.getContext());

    message.setText(textRes);
    message.setTextColor(Color.WHITE);
    bar.addView(message, new LinearLayout.LayoutParams(0,
      ViewGroup.LayoutParams.WRAP_CONTENT, 1));
  }

  public static Snackbar make(View view, int textRes, int duration) {
    return(new Snackbar((ViewGroup)view, textRes));
  }

  public Snackbar setAction(int textRes, final View.OnClickListener listener) {
    Button action=new Button(parent.getContext());

    action.setText(textRes);
    action.setOnClickListener(listener);
    bar.addView(action);

    return(this);
  }

  public void show() {
    parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    bar.postDelayed(timeout, LONG_MILLIS);
  }

  public void dismiss() {
    bar.removeCallbacks(timeout);
    parent.removeView(bar);
  }
}
