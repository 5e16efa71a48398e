/*
 * Job 7: the date-and-time picker, shown by a host as a caller would write it.
 */
package com.commonsware.snop.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.databinding.Observable;
import android.databinding.ObservableField;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.commonsware.cwac.crossport.design.widget.TabLayout;
import com.commonsware.snop.runtime.common.Contracts;
import com.commonsware.snop.runtime.main.BaseItemPresenter;
import com.commonsware.snop.spike.pickers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * Shows the date-and-time picker from a host activity the way a caller would, then drives its two
 * tabs and its pager. The host gets the picked value through Contracts.Observables: the test
 * expects the picker to write into the field that findObservable returns for the picker's tag.
 * Values are compared through their formatted date and time labels, which makes the check
 * minute-precise.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {
  /**
   * Used as both the fragment tag and the observable name, so the picker's result goes to
   * Host.due.
   */
  private static final String TAG="due";

  @Test
  public void pickerEditsTheDateAndTimeKeepsThemAcrossAChangeAndHandsThemToTheHostOnOk() {
    ActivityController<Host> host=Robolectric.buildActivity(Host.class).setup();
    AlertDialog dialog=show(host.get(), new GregorianCalendar(2020, Calendar.MARCH, 4, 5, 6));
    TabLayout tabs=dialog.findViewById(R.id.tabs);
    RecyclerView pager=dialog.findViewById(R.id.pager);

    // One tab for the date and one for the time.
    assertEquals(2, tabs.getTabCount());
    // The tab texts are the formatted date, then the formatted time, of the value the picker was
    // given.
    assertEquals(labels(host.get(), new GregorianCalendar(2020, Calendar.MARCH, 4, 5, 6)),
      labels(tabs));

    ((DatePicker)page(pager, 0)).updateDate(2021, Calendar.JULY, 8);
    // Selecting tab 1 moves the pager; idling lets it lay out page 1, because findViewByPosition
    // returns null for a page that isn't laid out.
    tabs.getTabAt(1).select();
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    ((TimePicker)page(pager, 1)).setHour(9);
    ((TimePicker)page(pager, 1)).setMinute(10);

    Calendar edited=new GregorianCalendar(2021, Calendar.JULY, 8, 9, 10);

    // Changes in the pickers show in the tab labels at once, before OK is pressed.
    assertEquals(labels(host.get(), edited), labels(tabs));

    // Moving the pager back must select the first tab, so the pager and the tabs stay in step.
    pager.scrollToPosition(0);
    ShadowLooper.idleMainLooper();
    assertTrue(tabs.getChildAt(0).isSelected());

    // A configuration change rebuilds the fragment and its dialog, so the dialog is looked up
    // again by tag, and it must still hold the edited values.
    host.recreate();
    dialog=(AlertDialog)((DateTimePickerDialogFragment)host.get().getFragmentManager()
      .findFragmentByTag(TAG)).getDialog();
    assertEquals(labels(host.get(), edited), labels((TabLayout)dialog.findViewById(R.id.tabs)));
    click(dialog, DialogInterface.BUTTON_POSITIVE);
    // Only OK hands the value to the host.
    assertEquals(labels(host.get(), edited), labels(host.get(), host.get().due.get()));
  }

  @Test
  public void cancelLeavesTheHostAloneAndNoValueStartsAtThePresentMoment() {
    Host host=Robolectric.buildActivity(Host.class).setup().get();

    click(show(host, null), DialogInterface.BUTTON_NEGATIVE);
    // Cancel must not write anything, so due stays null.
    assertNull(host.due.get());

    // With no starting value the picker uses the current time, so the picked time must fall
    // between these two clock readings.
    long before=System.currentTimeMillis();

    click(show(host, null), DialogInterface.BUTTON_POSITIVE);
    assertTrue(host.due.get().getTimeInMillis() >= before);
    assertTrue(host.due.get().getTimeInMillis() <= System.currentTimeMillis());
  }

  private static AlertDialog show(Host host, Calendar dateTime) {
    new Presenter(host.getFragmentManager()).pick(dateTime);
    // Commits the show transaction, and the idle then lets the dialog's views be created before
    // they are read.
    host.getFragmentManager().executePendingTransactions();
    ShadowLooper.idleMainLooper();

    return((AlertDialog)((DateTimePickerDialogFragment)host.getFragmentManager()
      .findFragmentByTag(TAG)).getDialog());
  }

  private static void click(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    ShadowLooper.idleMainLooper();
  }

  private static View page(RecyclerView pager, int position) {
    return(((LinearLayoutManager)pager.getLayoutManager()).findViewByPosition(position));
  }

  private static String labels(TabLayout tabs) {
    // Works only because each tab's TextView is a direct child of the TabLayout stub.
    return(((TextView)tabs.getChildAt(0)).getText() + " / " + ((TextView)tabs.getChildAt(1)).getText());
  }

  private static String labels(Activity activity, Calendar dateTime) {
    return(DateUtils.formatDateTime(activity, dateTime.getTimeInMillis(),
      DateUtils.FORMAT_ABBREV_RELATIVE) + " / " + DateUtils.formatDateTime(activity,
      dateTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
  }

  public static class Host extends Activity implements Contracts.Observables {
    final ObservableField<Calendar> due=new ObservableField<>();

    @Override
    public Observable findObservable(String name) {
      return(TAG.equals(name) ? due : null);
    }
  }

  static class Presenter extends BaseItemPresenter {
    Presenter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    void pick(Calendar dateTime) {
      showDialogFragment(DateTimePickerDialogFragment.newInstance(dateTime), TAG);
    }
  }
}
