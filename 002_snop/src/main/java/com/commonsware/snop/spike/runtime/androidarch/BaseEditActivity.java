/*
 * Provides an edit screen base that keeps its view model across configuration changes, shows
 * tinted save and delete actions once the subclass is ready, and runs save or confirmed delete on
 * a background thread before closing. openOn passes the local ID that getLocalId later reads.
 */
package com.commonsware.snop.spike.runtime.androidarch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.commonsware.cwac.crossport.design.widget.Snackbar;

abstract public class BaseEditActivity<VM> extends BaseSpikeActivity {
  protected VM viewModel;
  protected static final String EXTRA_LOCAL_ID="localId";
  protected boolean skipFirstEvent=false;
  private MenuItem saveItem, deleteItem;
  abstract protected VM createViewModel();
  abstract protected void save();
  abstract protected void delete();
  abstract protected boolean isReady();
  abstract protected boolean isNew();

  static protected void openOn(Context ctxt, String localId, Class klass) {
    ctxt.startActivity(new Intent(ctxt, klass).putExtra(EXTRA_LOCAL_ID, localId));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getActionBar().setHomeButtonEnabled(true);
    getActionBar().setDisplayHomeAsUpEnabled(true);

    Drawable close=ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp);

    getActionBar().setHomeAsUpIndicator(tintify(close));
    // A view model handed back from onRetainNonConfigurationInstance survives a rotation; only
    // when none exists is a fresh one created.
    viewModel=(VM)getLastNonConfigurationInstance();

    if (viewModel == null) {
      viewModel=createViewModel();
    }
    else if (isReady()) {
      // Set only for a retained view model that is already ready; a freshly created one leaves it
      // false.
      skipFirstEvent=true;
    }
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    return(viewModel);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.actions_edit, menu);
    saveItem=menu.findItem(R.id.save);
    deleteItem=menu.findItem(R.id.delete);

    for (int i=0; i < menu.size(); i++) {
      MenuItem item=menu.getItem(i);

      item.setIcon(tintify(item.getIcon()));
    }

    updateActionBar();

    return(super.onCreateOptionsMenu(menu));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();

      return(true);
    }
    else if (item.getItemId() == R.id.save) {
      // The save runs on its own thread and the activity finishes at once without waiting for it.
      fork(new Runnable() {
        @Override
        public void run() {
          save();
        }
      });
      finish();

      return(true);
    }
    else if (item.getItemId() == R.id.delete) {
      // Delete waits for the snackbar's OK action; letting it time out deletes nothing.
      Snackbar bar=Snackbar.make(findViewById(android.R.id.content),
        R.string.confirm_delete,
        Snackbar.LENGTH_LONG);

      bar.setAction(android.R.string.ok,
        new View.OnClickListener() {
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
      }).show();

      return(true);
    }

    return(super.onOptionsItemSelected(item));
  }

  protected void updateActionBar() {
    // Items are only ever shown, never hidden here; before the menu is inflated saveItem is null
    // and this does nothing. Delete appears only for an existing entity.
    if (saveItem != null && isReady()) {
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
    // Each call starts a new unpooled thread.
    new Thread(r).start();
  }
}
