/*
 * Subclasses get a toolbar action bar with an Up arrow. onCreate wires the toolbar only after the
 * base activity has run its own onCreate. onOptionsItemSelected sends the home item to
 * onBackPressed. Each subclass's layout is expected to hold R.id.toolbar.
 */
package com.calvonor.customer.Activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.calvonor.customer.R;

/**
 * Base activity whose layout holds a toolbar (R.id.toolbar). The toolbar is set as the action bar
 * with getActionBarTitle() as its title and an Up arrow that goes back.
 */
public abstract class BackButtonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set by super, so the toolbar can be looked up right after.
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The guard skips the title and the Up arrow when no action bar is present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getActionBarTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * @return title shown in the toolbar, by default the activity's own title (its label).
     */
    protected String getActionBarTitle() {
        // getTitle() is a CharSequence and may be null, and String.valueOf turns null into the
        // text "null". Override this to show any other title.
        return String.valueOf(getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the item as handled, so the super implementation does not also
            // run for it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
