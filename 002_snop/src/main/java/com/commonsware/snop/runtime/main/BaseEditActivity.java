/*
 * Base screen for editing one item, opened with an optional local ID. The view model made by the
 * subclass is kept across configuration changes through onRetainCustomNonConfigurationInstance and
 * picked up again in onCreate. Save and delete appear once the subclass reports it is ready, and
 * they run on new background threads while the screen finishes at once.
 */
package com.commonsware.snop.runtime.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.commonsware.cwac.crossport.design.widget.Snackbar;
import com.commonsware.snop.spike.runtime.androidarch.R;

public abstract class BaseEditActivity<VM> extends BaseActivity {
  protected static final String EXTRA_LOCAL_ID="localId";
  private MenuItem deleteItem;
  private MenuItem saveItem;
  protected VM viewModel;
  /**
   * True only when onCreate reuses a retained view model that already reports ready; a freshly
   * created view model leaves it false.
   */
  protected boolean skipFirstEvent=false;
  
  protected abstract VM createViewModel();
  protected abstract boolean isReady();
  protected abstract boolean isNew();
  protected abstract void delete();
  protected abstract void save();
  
  protected static void openOn(Context ctxt, String localId,
                                             Class klass) {
    ctxt.startActivity(new Intent(ctxt, klass).putExtra(EXTRA_LOCAL_ID, localId));
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getActionBar().setHomeButtonEnabled(true);
    getActionBar().setDisplayHomeAsUpEnabled(true);

    Drawable close=ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp);

    getActionBar().setHomeAsUpIndicator(tintify(close));

    // This is non-null only after a configuration change, when the object returned by
    // onRetainCustomNonConfigurationInstance is handed back; a first launch creates a new view
    // model.
    viewModel=(VM)getLastCustomNonConfigurationInstance();

    if (viewModel==null) {
      viewModel=createViewModel();
    }
    else if (isReady()) {
      skipFirstEvent=true;
    }
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    return(viewModel);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.actions_edit, menu);

    saveItem=menu.findItem(R.id.save);
    deleteItem=menu.findItem(R.id.delete);

    for (int i=0; i<menu.size(); i++) {
      MenuItem item=menu.getItem(i);

      item.setIcon(tintify(item.getIcon()));
    }

    updateActionBar();

    return(super.onCreateOptionsMenu(menu));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId()==android.R.id.home) {
      finish();

      return(true);
    } else if (item.getItemId()==R.id.save) {
      // Save runs off the main thread and is not awaited, because finish follows immediately.
      fork(new Runnable() {
        @Override
        public void run() {
          save();
        }
      });

      finish();

      return(true);
    }
    else if (item.getItemId()==R.id.delete) {
      // Delete asks first: only the Snackbar's OK action forks delete and closes the screen, and
      // letting the bar time out deletes nothing.
      final Snackbar bar=Snackbar.make(findViewById(android.R.id.content),
                                          R.string.confirm_delete,
                                          Snackbar.LENGTH_LONG);

      bar
              .setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  fork(new Runnable() {
                    @Override
                    public void run() {
                      delete();
                    }
                  });

                  bar.dismiss();

                  finish();
                }
              })
              .show();

      return(true);
    }

    return(super.onOptionsItemSelected(item));
  }

  protected void updateActionBar() {
    // saveItem is null until the menu is inflated. Items are only ever shown here, never hidden,
    // and delete appears only for an existing item.
    if (saveItem!=null && isReady()) {
      saveItem.setVisible(true);

      if (!isNew()) {
        deleteItem.setVisible(true);
      }
    }
  }

  protected String getLocalId(Intent i) {
    return(i.getStringExtra(EXTRA_LOCAL_ID));
  }

  protected void fork(Runnable r) {
    new Thread(r).start();
  }
}
