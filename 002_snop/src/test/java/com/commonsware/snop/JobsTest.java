/*
 * One test a job of 002_snop, each run on both copies of a class: runtime.main and
 * spike.runtime.androidarch. The nested classes are what a caller would write.
 */
package com.commonsware.snop;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.ViewGroup;

import com.commonsware.snop.spike.runtime.androidarch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each job of the runtime against both copies of a class, runtime.main and
 * spike.runtime.androidarch, through the nested subclasses below, which are written the way a
 * caller would write them. Robolectric creates the screens itself, so tests pass settings to them
 * through the static fields ready and isNew, and screens report what they ran back through the
 * queue ran. Each test loops over the two copies, or lists both, and asserts the same outcome for
 * each. assertDrawsIn renders a drawable to a bitmap and checks its opaque pixels against a colour
 * resource.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
  // Each screen tints in its own colour: icons loaded from one resource share their tint.
  private static final int MAIN_TINT=android.R.color.holo_red_dark;
  private static final int SPIKE_TINT=android.R.color.holo_blue_dark;
  private static final int MAIN_SPIKE_TINT=android.R.color.holo_green_dark;
  /**
   * The two edit screens that the edit tests loop over, one subclass of each copy's
   * BaseEditActivity.
   */
  private static final List<Class<? extends Activity>> EDITS=
    Arrays.<Class<? extends Activity>>asList(MainEdit.class, SpikeEdit.class);
  /**
   * Filled by record() from whatever thread save() or delete() runs on, so a test can wait with
   * poll() for work that finishes after the click returns.
   */
  private static final LinkedBlockingQueue<String> ran=new LinkedBlockingQueue<>();
  /**
   * Read by isReady() in MainEdit and SpikeEdit; a test sets it before building a screen because
   * it can't reach the instance before it is made.
   */
  private static boolean ready;
  /**
   * Read by isNew() in the edit screens, which the menu test uses to decide whether delete is
   * visible.
   */
  private static boolean isNew;

  @Before
  public void reset() {
    // Statics outlive a test, so a leftover entry in ran or a leftover ready flag would leak into
    // the next test without this reset.
    ran.clear();
    ready=false;
    isNew=false;
  }

  @Test
  public void tintifyReturnsAnIconThatDrawsInTheNamedColour() {
    // Each tinter is a different activity class with its own tint resource, so a pass shows that
    // tintify uses the subclass's getIconTintResource.
    assertDrawsIn(tinter(MainEdit.class).tint(new ColorDrawable(Color.WHITE)), MAIN_TINT);
    assertDrawsIn(tinter(SpikeEdit.class).tint(new ColorDrawable(Color.WHITE)), SPIKE_TINT);
    assertDrawsIn(tinter(MainSpike.class).tint(new ColorDrawable(Color.WHITE)), MAIN_SPIKE_TINT);
  }

  @Test
  public void adapterCountsNoRowsUntilItemsAreSetThenNotifiesAndReadsRows() {
    for (Rows adapter : Arrays.asList(new MainAdapter(), new SpikeAdapter())) {
      // A one-element array, because the anonymous observer can change an element of a final local
      // but can't reassign the local itself.
      final int[] changes={0};

      ((RecyclerView.Adapter<?>)adapter).registerAdapterDataObserver(
        new RecyclerView.AdapterDataObserver() {
          @Override
          public void onChanged() {
            changes[0]++;
          }
        });
      // Before any setItems, the adapter must report zero rows.
      assertEquals(0, adapter.getItemCount());
      adapter.setItems(Arrays.asList("a", "b"));
      assertEquals(2, adapter.getItemCount());
      assertEquals("b", adapter.row(1));
      adapter.setItems(Collections.singletonList("c"));
      assertEquals(1, adapter.getItemCount());
      assertEquals("c", adapter.row(0));
      // Two setItems calls and two onChanged calls: each call notifies exactly once, and the first
      // call notifies even though the list was empty before.
      assertEquals(2, changes[0]);
    }
  }

  @Test
  public void bindableCreatesAnEntityWithoutALocalIdAndBuildsOneAroundIt() {
    assertEquals("created", new MainBindable(null).toEntity());
    assertTrue(new MainBindable(null).isNew());
    assertEquals("entity 7", new MainBindable("7").toEntity());
    assertFalse(new MainBindable("7").isNew());
    assertEquals("created", new SpikeBindable(null).toEntity());
    assertTrue(new SpikeBindable(null).isNew());
    assertEquals("entity 7", new SpikeBindable("7").toEntity());
    assertFalse(new SpikeBindable("7").isNew());
  }

  @Test
  public void liveEntityHandsItsItemToObserversWhileTheOwnerIsStarted() {
    // Created but not started, so LiveData observed with this owner must hold back its value until
    // start().
    ActivityController<MainSpike> owner=Robolectric.buildActivity(MainSpike.class).create();
    List<LiveData<String>> entities=Arrays.<LiveData<String>>asList(
      new com.commonsware.snop.runtime.main.LiveEntity<>("item"),
      new com.commonsware.snop.spike.runtime.androidarch.LiveEntity<>("item"));
    final List<String> seen=new ArrayList<>();

    for (LiveData<String> entity : entities) {
      entity.observe(owner.get(), new Observer<String>() {
        @Override
        public void onChanged(String item) {
          seen.add(item);
        }
      });
    }

    // While the owner is only created, neither LiveEntity may deliver.
    assertEquals(Collections.emptyList(), seen);
    owner.start();
    // Starting the owner delivers the item once from each of the two entities, hence two entries.
    assertEquals(Arrays.asList("item", "item"), seen);
    // After destroy, both entities must have dropped the observer.
    owner.stop().destroy();

    for (LiveData<String> entity : entities) {
      assertFalse(entity.hasObservers());
    }
  }

  @Test
  public void presenterShowsADialogUnderItsTag() {
    // setup() takes the activity to resumed, so its FragmentManager can commit transactions.
    FragmentManager fm=Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager();
    DialogFragment main=new DialogFragment();
    DialogFragment spike=new DialogFragment();

    new MainPresenter(fm).show(main, "main");
    new SpikePresenter(fm).show(spike, "spike");
    // Fragment transactions commit later; without this, findFragmentByTag would find nothing yet.
    fm.executePendingTransactions();
    assertSame(main, fm.findFragmentByTag("main"));
    assertSame(spike, fm.findFragmentByTag("spike"));
  }

  @Test
  public void openOnStartsTheEditScreenWithTheLocalIdThatItReads() {
    for (Class<? extends Activity> klass : EDITS) {
      // A plain screen with no extras; only the screen started from it carries a local id.
      Activity first=Robolectric.buildActivity(klass).setup().get();

      ((Edit)first).open("42");

      // Builds the next screen from the Intent that open() asked to start, as the system would.
      Activity opened=Robolectric.buildActivity(klass,
        shadowOf(first).getNextStartedActivity()).setup().get();

      assertEquals("42", ((Edit)opened).localId());
    }
  }

  @Test
  public void viewModelIsMadeOnceAndKeptAcrossAConfigurationChange() {
    for (Class<? extends Activity> klass : EDITS) {
      // Cleared at the top of each pass, because the previous class's pass leaves it true.
      ready=false;

      ActivityController<? extends Activity> screen=Robolectric.buildActivity(klass).setup();
      Object viewModel=((Edit)screen.get()).viewModel();

      assertNotNull(viewModel);
      // While isReady() is false, the screen must not skip its first event.
      assertFalse(((Edit)screen.get()).skipFirstEvent());
      screen.recreate();
      // recreate() is a configuration change: the test expects the same view model object, not a
      // fresh createViewModel().
      assertSame(viewModel, ((Edit)screen.get()).viewModel());
      assertFalse(((Edit)screen.get()).skipFirstEvent());
      ready=true;
      screen.recreate();
      assertSame(viewModel, ((Edit)screen.get()).viewModel());
      // Only a recreate while ready is true makes the new instance skip its first event, so the
      // second recreate flips the result.
      assertTrue(((Edit)screen.get()).skipFirstEvent());
    }
  }

  @Test
  public void saveAndDeleteShowWhenReadyDeleteOnlyForAnExistingItemAndHomeFinishes() {
    for (Class<? extends Activity> klass : EDITS) {
      // Not ready: neither item shows, whatever isNew says.
      assertEquals("[false, false]", visible(klass, false, false));
      // Ready and new: save shows but delete doesn't, since there is nothing stored yet to delete.
      assertEquals("[true, false]", visible(klass, true, true));
      // Ready and not new: both save and delete show.
      assertEquals("[true, true]", visible(klass, true, false));

      Activity screen=Robolectric.buildActivity(klass).setup().get();
      Menu menu=shadowOf(screen).getOptionsMenu();

      // The screen's own tint, chosen to match getIconTintResource in each edit subclass.
      int tint=klass == MainEdit.class ? MAIN_TINT : SPIKE_TINT;

      assertDrawsIn(menu.findItem(R.id.save).getIcon(), tint);
      assertDrawsIn(menu.findItem(R.id.delete).getIcon(), tint);
      // Home acts as up, and the test expects it to finish the screen.
      shadowOf(screen).clickMenuItem(android.R.id.home);
      assertTrue(screen.isFinishing());
    }
  }

  @Test
  public void saveRunsOffTheMainThreadAndFinishes() throws InterruptedException {
    ready=true;

    for (Class<? extends Activity> klass : EDITS) {
      Activity screen=Robolectric.buildActivity(klass).setup().get();

      // clickMenuItem returns whether the screen handled the click; false would mean save was
      // hidden or not wired.
      assertTrue(shadowOf(screen).clickMenuItem(R.id.save));
      // Waits up to five seconds, because save runs off the main thread; "off" in the text is how
      // record() tells the two threads apart.
      assertEquals("save off the main thread", ran.poll(5, TimeUnit.SECONDS));
      assertTrue(screen.isFinishing());
    }
  }

  @Test
  public void deleteRunsOnlyOnTheBarsOkOffTheMainThreadAndFinishes() throws InterruptedException {
    ready=true;

    for (Class<? extends Activity> klass : EDITS) {
      Activity screen=Robolectric.buildActivity(klass).setup().get();
      ViewGroup content=screen.findViewById(android.R.id.content);

      // Delete first shows a confirmation bar in the content view instead of deleting.
      shadowOf(screen).clickMenuItem(R.id.delete);
      assertEquals(1, content.getChildCount());
      // Five seconds of looper time passes the bar's 2750 ms timeout in the Snackbar stub, so the
      // bar removes itself.
      ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
      assertEquals(0, content.getChildCount());
      // The bar timed out without its action being pressed, so no delete may have run and the
      // screen stays open.
      assertNull(ran.poll(100, TimeUnit.MILLISECONDS));
      assertFalse(screen.isFinishing());

      shadowOf(screen).clickMenuItem(R.id.delete);
      ((ViewGroup)content.getChildAt(0)).getChildAt(1).performClick();
      assertEquals("delete off the main thread", ran.poll(5, TimeUnit.SECONDS));
      // Once the action has run, the bar is gone and the screen has finished.
      assertEquals(0, content.getChildCount());
      assertTrue(screen.isFinishing());
    }
  }

  /**
   * Sets both statics before building, because the screen reads them while its options menu is
   * created during setup(). It returns the visibility of save and delete, such as "[true, false]".
   */
  private static String visible(Class<? extends Activity> klass, boolean ready, boolean isNew) {
    JobsTest.ready=ready;
    JobsTest.isNew=isNew;

    Menu menu=shadowOf(Robolectric.buildActivity(klass).setup().get()).getOptionsMenu();

    return(Arrays.asList(menu.findItem(R.id.save).isVisible(),
      menu.findItem(R.id.delete).isVisible()).toString());
  }

  /** Every mostly opaque pixel of the drawable is the tint colour, and there is at least one. */
  private static void assertDrawsIn(Drawable drawable, int colourRes) {
    // A ColorDrawable has no intrinsic size and reports -1, so the floor of 1 gives a one-pixel
    // bitmap rather than a zero-sized one.
    int width=Math.max(1, drawable.getIntrinsicWidth());
    int height=Math.max(1, drawable.getIntrinsicHeight());
    Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // Resolves the resource id to the actual colour value, which is what the pixels are compared
    // with.
    int tint=RuntimeEnvironment.getApplication().getColor(colourRes);
    int opaque=0;

    drawable.setBounds(0, 0, width, height);
    drawable.draw(new Canvas(bitmap));

    for (int pixel : pixels(bitmap)) {
      // Pixels below half alpha, such as antialiased icon edges, are skipped, and channels may
      // differ by 3 to allow for blending.
      if (Color.alpha(pixel) >= 128) {
        assertEquals(Color.red(tint), Color.red(pixel), 3);
        assertEquals(Color.green(tint), Color.green(pixel), 3);
        assertEquals(Color.blue(tint), Color.blue(pixel), 3);
        opaque++;
      }
    }

    // Without this, a drawable that drew nothing would pass, since no pixel would be checked.
    assertTrue(opaque > 0);
  }

  private static Tinter tinter(Class<? extends Activity> klass) {
    return((Tinter)Robolectric.buildActivity(klass).setup().get());
  }

  /**
   * Row-major ARGB pixels, with the stride equal to the width so rows are packed with no gaps.
   */
  private static int[] pixels(Bitmap bitmap) {
    int[] result=new int[bitmap.getWidth() * bitmap.getHeight()];

    bitmap.getPixels(result, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

    return(result);
  }

  /**
   * Notes the job and whether it ran on the main looper, for example "save off the main thread".
   */
  private static void record(String job) {
    ran.add(job + (Looper.myLooper() == Looper.getMainLooper() ? " on" : " off")
      + " the main thread");
  }

  interface Tinter {
    Drawable tint(Drawable icon);
  }

  /** What the test reads of an edit screen; each copy's test screen answers it the same way. */
  interface Edit extends Tinter {
    Object viewModel();
    boolean skipFirstEvent();
    String localId();
    void open(String localId);
  }

  /**
   * What the adapter test reads of either adapter copy; row() exposes the protected getItem.
   */
  interface Rows {
    void setItems(List<String> items);
    int getItemCount();
    String row(int position);
  }

  /**
   * The test screen for the runtime.main copy; each override either feeds the base class a test
   * setting or exposes a protected member through Edit.
   */
  public static class MainEdit extends com.commonsware.snop.runtime.main.BaseEditActivity<Object>
    implements Edit {
    @Override protected Object createViewModel() { return(new Object()); }
    @Override protected boolean isReady() { return(ready); }
    @Override protected boolean isNew() { return(isNew); }
    @Override protected void save() { record("save"); }
    @Override protected void delete() { record("delete"); }
    @Override protected int getIconTintResource() { return(MAIN_TINT); }
    @Override public Drawable tint(Drawable icon) { return(tintify(icon)); }
    @Override public Object viewModel() { return(viewModel); }
    @Override public boolean skipFirstEvent() { return(skipFirstEvent); }
    /**
     * Reads the local id back from this screen's own Intent, which openOn filled when it started
     * the screen.
     */
    @Override public String localId() { return(getLocalId(getIntent())); }
    @Override public void open(String localId) { openOn(this, localId, getClass()); }
  }

  /**
   * The same screen as MainEdit, built on the spike copy and tinted with its own colour.
   */
  public static class SpikeEdit
    extends com.commonsware.snop.spike.runtime.androidarch.BaseEditActivity<Object>
    implements Edit {
    @Override protected Object createViewModel() { return(new Object()); }
    @Override protected boolean isReady() { return(ready); }
    @Override protected boolean isNew() { return(isNew); }
    @Override protected void save() { record("save"); }
    @Override protected void delete() { record("delete"); }
    @Override protected int getIconTintResource() { return(SPIKE_TINT); }
    @Override public Drawable tint(Drawable icon) { return(tintify(icon)); }
    @Override public Object viewModel() { return(viewModel); }
    @Override public boolean skipFirstEvent() { return(skipFirstEvent); }
    @Override public String localId() { return(getLocalId(getIntent())); }
    @Override public void open(String localId) { openOn(this, localId, getClass()); }
  }

  /**
   * Only the tint differs from the base class, so tintify can be checked on the plain spike
   * activity as well.
   */
  public static class MainSpike extends com.commonsware.snop.runtime.main.BaseSpikeActivity
    implements Tinter {
    @Override protected int getIconTintResource() { return(MAIN_SPIKE_TINT); }
    @Override public Drawable tint(Drawable icon) { return(tintify(icon)); }
  }

  /**
   * The view holder methods are never called, because the adapter is never attached to a
   * RecyclerView, so they return null or do nothing.
   */
  static class MainAdapter
    extends com.commonsware.snop.runtime.main.BaseAdapter<String, RecyclerView.ViewHolder>
    implements Rows {
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return(null); }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
    @Override public String row(int position) { return(getItem(position)); }
  }

  static class SpikeAdapter
    extends com.commonsware.snop.spike.runtime.androidarch.BaseAdapter<String, RecyclerView.ViewHolder>
    implements Rows {
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return(null); }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
    @Override public String row(int position) { return(getItem(position)); }
  }

  /**
   * The bindable test expects toEntity() to call createEntity() for a null local id, and to wrap
   * that id with newEntity() otherwise.
   */
  static class MainBindable extends com.commonsware.snop.runtime.main.BaseBindable<String> {
    MainBindable(String localId) { super(localId); }
    @Override protected void applyEntity(String entity) {}
    @Override protected String newEntity(String localId) { return("entity " + localId); }
    @Override protected String createEntity() { return("created"); }
  }

  static class SpikeBindable extends com.commonsware.snop.spike.runtime.androidarch.BaseBindable<String> {
    SpikeBindable(String localId) { super(localId); }
    @Override protected void applyEntity(String entity) {}
    @Override protected String newEntity(String localId) { return("entity " + localId); }
    @Override protected String createEntity() { return("created"); }
  }

  /**
   * Subclassed only to make the protected showDialogFragment callable from the test.
   */
  static class MainPresenter extends com.commonsware.snop.runtime.main.BaseItemPresenter {
    MainPresenter(FragmentManager fm) { super(fm); }
    void show(DialogFragment frag, String tag) { showDialogFragment(frag, tag); }
  }

  static class SpikePresenter extends com.commonsware.snop.spike.runtime.androidarch.BaseItemPresenter {
    SpikePresenter(FragmentManager fm) { super(fm); }
    void show(DialogFragment frag, String tag) { showDialogFragment(frag, tag); }
  }
}
