/*
 * Shows a single fragment, named by the fragment_id extra, in a modal screen with its own action
 * bar. It depends on MainActivity.person: when that static field is empty, as after a process
 * restart, it opens the stream route instead of building its screen, both on create and on state
 * restore.
 */
package org.veltevo.veltevo2.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.fragments.StreamItemFragment;
import org.veltevo.veltevo2.models.Person;
import org.veltevo.veltevo2.util.CustomActionBar;

public class ModalActivity extends BaseActivity implements CustomActionBar {
    protected Fragment fragment;
    private Builder.ActionBarry barry;
    protected Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MainActivity.person == null) {
            Intent intent = Router.getIntentForRoute("/stream");
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_modal);
            onActionBarryCreated(new CustomActionBar.Builder());

            // The whole extras bundle becomes the fragment's arguments, so callers pass the
            // fragment's parameters alongside fragment_id.
            Bundle bundy = getIntent().getExtras();
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setIcon(getResources().getDrawable(R.drawable.transparent));
                ab.setHomeButtonEnabled(false);
            }
            // With no fragment to show, the screen backs out at once.
            if (bundy.getString("fragment_id") == null) {
                onBackPressed();
            } else {
                fragment = getFragmentFromName(bundy.getString("fragment_id"));
                fragment.setArguments(bundy);
                // Adding the fragment is deferred by 100 ms through a post on the modal container.
                findViewById(R.id.activity_modal_container).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFragmentManager().beginTransaction().add(R.id.a_container, fragment).commitAllowingStateLoss();
                    }
                }, 100);
            }

            // About 1.5 s later, a stream item whose type is not 1, 2 or 10 loses the edit menu
            // item; nothing changes while the item has not loaded.
            if (fragment instanceof StreamItemFragment) {
                findViewById(R.id.a_container).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StreamItemFragment sif = (StreamItemFragment)fragment;
                        if (sif.getItemBase() != null &&
                                (sif.getItemBase().type != 1 &&
                                sif.getItemBase().type != 10 &&
                                sif.getItemBase().type != 2)) {
                            showMenuItem(R.id.menu_item_edit, false);
                        }
                    }
                }, 1500);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (barry != null)
            barry.offsetMenu(this, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    private Fragment getFragmentFromName(String name) {
        return Fragment.instantiate(this, name);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles go to the custom action bar; the CharSequence is turned into a String first, and
        // nothing happens before the bar exists.
        if (barry != null)
            barry.setTitle(title + "");
    }

    @Override
    public void setTitle(int titleId) {
        if (barry != null)
            barry.setTitle(titleId);
    }

    /**
     * Does nothing while menu is null or has no item with this id.
     */
    private void showMenuItem(int id, boolean b) {
        if (menu != null && menu.findItem(id) != null)
            menu.findItem(id).setVisible(b);
    }

    public Person getPerson() {
        return MainActivity.person;
    }

    /**
     * Modal screens ignore data-change notices.
     */
    @Override
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
    }

    public Builder.ActionBarry getActionBarry() {
        return barry;
    }

    @Override
    public void onActionBarryCreated(Builder builder) {
        barry = builder.initialize(this);
        // Fills the action bar from this activity's intent extras.
        barry.pullBundleData(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When the static person is gone after restoring, the user is sent to the stream in a new
        // task.
        if (MainActivity.person == null) {
            Intent intent = Router.getIntentForRoute("/stream");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
