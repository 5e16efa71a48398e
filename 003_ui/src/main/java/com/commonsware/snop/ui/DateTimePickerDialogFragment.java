/*
 * Shows a dialog in which the user edits one date-time on two horizontally paged, snapping pages,
 * a DatePicker and a TimePicker, with a tab strip kept in step with the pager. Edits from either
 * picker go into a ViewModel that holds a LiveData Calendar, and its observer relabels the tabs
 * after each change. The value comes from saved state when there is one, otherwise from the
 * fragment arguments. Only on OK is it written into the ObservableField that the hosting activity
 * returns for this fragment's tag.
 */
package com.commonsware.snop.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.databinding.ObservableField;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.commonsware.cwac.crossport.design.widget.TabLayout;
import com.commonsware.snop.runtime.common.Contracts;
import com.commonsware.snop.spike.pickers.R;

import java.util.Calendar;

public class DateTimePickerDialogFragment extends LifecycleDialogFragment {
  private static final String ARG_TAG = "tag";
  private static final String ARG_DATETIME = "datetime";
  private static final String STATE_DATETIME = "_" + ARG_DATETIME;
  private ViewModel vm;

  public static DateTimePickerDialogFragment newInstance(Calendar dateTime) {
    DateTimePickerDialogFragment result = new DateTimePickerDialogFragment();
    Bundle args = new Bundle();

    // A null dateTime becomes the current time, so getInitialDateTime always finds a Calendar in
    // the arguments on first creation.
    args.putSerializable(ARG_DATETIME, dateTime == null
      ? Calendar.getInstance()
      : dateTime);
    result.setArguments(args);

    return result;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // onCreate runs before onCreateDialog, so vm exists by the time the pages bind to it; saved
    // state wins over the arguments, so edits survive recreation.
    vm = new ViewModel(getInitialDateTime(savedInstanceState));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return(new AlertDialog.Builder(getActivity())
      .setView(onCreateDialogView())
      .setPositiveButton(android.R.string.ok,
        new Dialog.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // The host activity must implement Contracts.Observables and return an
            // ObservableField<Calendar> for this fragment's tag.
            Contracts.Observables observablesSource=
              (Contracts.Observables)getActivity();
            ObservableField<Calendar> masterVM=
              (ObservableField<Calendar>)observablesSource.findObservable(getTag());

            // Only this button pushes the value out; Cancel or dismissal leaves the host's field
            // untouched.
            masterVM.set(vm.datetime.getValue());
          }
        }
      )
      .setNegativeButton(android.R.string.cancel,
        new Dialog.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // only exists for the button
          }
        }
      )
      .create());
  }

  private View onCreateDialogView() {
    SnapHelper snapHelper = new PagerSnapHelper();
    View root = getActivity().getLayoutInflater()
      .inflate(R.layout.picker_datetime, null);
    final RecyclerView pager = root.findViewById(R.id.pager);
    final LinearLayoutManager layoutManager =
      new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL,
        false);

    pager.setLayoutManager(layoutManager);

    // PagerSnapHelper settles the pager on one whole page after a fling, which lets the scroll
    // listener below find a completely visible page.
    snapHelper.attachToRecyclerView(pager);

    final TabLayout tabs=root.findViewById(R.id.tabs);
    final TabLayout.Tab dateTab=tabs.newTab();
    final TabLayout.Tab timeTab=tabs.newTab();

    tabs.addTab(dateTab);
    tabs.addTab(timeTab);

    tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions match adapter positions: 0 is the date page and 1 is the time page.
        pager.smoothScrollToPosition(tab.getPosition());
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {}

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {}
    });

    pager.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // While neither page is fully visible this returns RecyclerView.NO_POSITION (-1), which
        // the range check skips.
        int tab=layoutManager.findFirstCompletelyVisibleItemPosition();

        if (tab >= 0 && tab < tabs.getTabCount()) {
          tabs.getTabAt(tab).select();
        }
      }
    });

    pager.setAdapter(new TabAdapter(getActivity().getLayoutInflater(), vm));

    // With the fragment as lifecycle owner, the current value is delivered once the fragment is
    // started, so the tabs get their first labels without a separate call.
    vm.datetime.observe(this, new Observer<Calendar>() {
      @Override
      public void onChanged(@Nullable Calendar calendar) {
        dateTab.setText(DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(),
          DateUtils.FORMAT_ABBREV_RELATIVE));
        timeTab.setText(DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(),
          DateUtils.FORMAT_SHOW_TIME));
      }
    });

    return(root);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putSerializable(STATE_DATETIME, vm.datetime.getValue());
  }

  /**
   * Saved state is tried first; if it is absent or holds no value, the argument written by
   * newInstance is used.
   */
  private Calendar getInitialDateTime(Bundle state) {
    Calendar result=null;

    if (state != null) {
      result=(Calendar)state.getSerializable(STATE_DATETIME);
    }

    if (result == null) {
      result=(Calendar)getArguments().getSerializable(ARG_DATETIME);
    }

    return(result);
  }

  private static class ViewModel {
    LiveCalendar datetime=new LiveCalendar();

    private ViewModel(Calendar initialDateTime) {
      datetime.setValue(initialDateTime);
    }

    void updateDate(int year, int month, int dayOfMonth) {
      // A new Calendar carrying the same instant is built instead of mutating the current one, so
      // the object already held by observers does not change. Fields not set here keep their
      // value: picking day 15 keeps an existing 09:30 time.
      Calendar update=Calendar.getInstance();

      update.setTimeInMillis(datetime.getValue().getTimeInMillis());
      update.set(Calendar.YEAR, year);
      update.set(Calendar.MONTH, month);
      update.set(Calendar.DAY_OF_MONTH, dayOfMonth);
      datetime.setValue(update);
    }

    void updateTime(int hourOfDay, int minute) {
      Calendar update=Calendar.getInstance();

      update.setTimeInMillis(datetime.getValue().getTimeInMillis());
      update.set(Calendar.HOUR_OF_DAY, hourOfDay);
      update.set(Calendar.MINUTE, minute);
      datetime.setValue(update);
    }
  }

  /**
   * Serves exactly two pages, a date picker at position 0 and a time picker at position 1, both
   * bound to the shared ViewModel.
   */
  private static class TabAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final ViewModel vm;

    private TabAdapter(LayoutInflater inflater, ViewModel vm) {
      this.inflater=inflater;
      this.vm=vm;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
      // The view type is the layout resource id returned by getItemViewType, so each type inflates
      // its own layout.
      if (viewType == R.layout.picker_date) {
        return(new DatePickerHolder(inflater.inflate(R.layout.picker_date,
          parent, false)));
      }

      return(new TimePickerHolder(inflater.inflate(R.layout.picker_time,
        parent, false)));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
      // These casts hold because getItemViewType maps position 0 to the date layout and every
      // other position to the time layout.
      if (position == 0) {
        ((DatePickerHolder)holder).bind(vm);
      }
      else {
        ((TimePickerHolder)holder).bind(vm);
      }
    }

    @Override
    public int getItemViewType(int position) {
      if (position == 0) {
        return(R.layout.picker_date);
      }

      return(R.layout.picker_time);
    }

    @Override
    public int getItemCount() {
      // Two pages, matching the two tabs added in onCreateDialogView.
      return(2);
    }
  }

  private static class DatePickerHolder
    extends RecyclerView.ViewHolder {
    private DatePicker picker;

    private DatePickerHolder(View itemView) {
      super(itemView);

      this.picker=itemView.findViewById(R.id.picker);
    }

    void bind(final ViewModel vm) {
      Calendar initial=vm.datetime.getValue();

      // DatePicker months are zero-based like Calendar.MONTH, so the values pass through to
      // updateDate unchanged.
      picker.init(initial.get(Calendar.YEAR),
        initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH),
        new DatePicker.OnDateChangedListener() {
          @Override
          public void onDateChanged(DatePicker view, int year,
                                    int monthOfYear, int dayOfMonth) {
            vm.updateDate(year, monthOfYear, dayOfMonth);
          }
        });
    }
  }

  private static class TimePickerHolder
    extends RecyclerView.ViewHolder {
    private TimePicker picker;

    private TimePickerHolder(View itemView) {
      super(itemView);

      this.picker=itemView.findViewById(R.id.picker);
    }

    void bind(final ViewModel vm) {
      Calendar initial=vm.datetime.getValue();

      picker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
      picker.setCurrentMinute(initial.get(Calendar.MINUTE));
      // The listener is attached after the initial hour and minute are set, so loading them does
      // not call updateTime through this listener.
      picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
          vm.updateTime(hourOfDay, minute);
        }
      });
    }
  }

  /**
   * LiveData's setValue is protected; overriding it as public lets ViewModel push new values.
   */
  private static class LiveCalendar extends LiveData<Calendar> {
    @Override
    public void setValue(Calendar datetime) {
      super.setValue(datetime);
    }
  }
}
