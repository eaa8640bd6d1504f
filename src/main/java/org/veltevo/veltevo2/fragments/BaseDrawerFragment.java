/*
 * Provides a base for fragments that fill a DrawerLayout drawer with a ListView and open, close
 * and track it through an ActionBarDrawerToggle. A subclass sets mResourceId before the view is
 * created. The host then calls setUp with the drawer container id, the DrawerLayout and the
 * gravity, which stores them and installs the toggle as the drawer listener. Open and close events
 * refresh the options menu and then reach the subclass through onDrawerOpened and onDrawerClosed.
 * selectItem checks a list row, tells the registered FragmentItemClicked listener and closes the
 * drawer.
 */
package org.veltevo.veltevo2.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.veltevo.veltevo2.R;

public abstract class BaseDrawerFragment extends Fragment {

    /**
     * Layout resource inflated in onCreateView; its root must be a ListView, and a subclass must
     * set it before the view is created.
     */
    int mResourceId;
    /**
     * Edge this drawer opens from, used by openDrawer, closeDrawer and closeOtherDrawerIfOpen;
     * setUp overwrites this LEFT default.
     */
    int mGravity = Gravity.LEFT;
    DrawerLayout mDrawerLayout;
    ListView mDrawerListView;
    /**
     * Reference to the {@link android.support.v4.app.ActionBarDrawerToggle}.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Listener notified when a drawer item is selected.
     */
    private FragmentItemClicked clicker;
    /**
     * The {@link android.view.View} for this fragment in the Activity's layout.
     */
    private View mFragmentContainerView;
    /**
     * Callback for selectItem, receiving the checked position and the tag passed to it.
     */
    public interface FragmentItemClicked {
        public void onItemClicked(int id, String fragmentTag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onOptionsItemSelected is not invoked for menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(
                mResourceId, container, false);
        return mDrawerListView;
    }

    /**
     * Returns false until setUp has assigned both the layout and the container view.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mFragmentContainerView != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, int gravity) {
        // Looks the container up in the activity, so the activity's content view must already be
        // set; isDrawerOpen, openDrawer, closeDrawer and onConfigurationChanged all depend on
        // fields assigned here.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mGravity = gravity;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity()
                // would return null.
                if (!isAdded()) {
                    return;
                }
                // Rebuilds the options menu so it can reflect the drawer's new state before the
                // subclass hook runs.
                getActivity().invalidateOptionsMenu();
                BaseDrawerFragment.this.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu();
                BaseDrawerFragment.this.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View v, float slideOffset) {
                super.onDrawerSlide(v, slideOffset);
                // Fade the drawer background in as it slides open
                int alpha = (int) (slideOffset * 216.0);
                // slideOffset runs from 0 when closed to 1 when open, so alpha reaches 216 of 255
                // when fully open; half open gives 108.
                v.getBackground().setAlpha(alpha);
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle routes open, close and slide events to the overrides above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void selectItem(int position, String tag) {
        // The listener is told only when the list view exists; the drawer is closed regardless.
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
            if(clicker!=null) clicker.onItemClicked(position, tag);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Only exact LEFT or RIGHT gravities are handled; with any other value, such as START, nothing
     * is closed.
     */
    void closeOtherDrawerIfOpen() {
        if (mGravity == Gravity.LEFT && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (mGravity == Gravity.RIGHT && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    void openDrawer() {
        mDrawerLayout.openDrawer(mGravity);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mGravity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnFragmentItemClicked(FragmentItemClicked click){
        clicker = click;
    }

    /**
     * Subclass hooks, called after the options menu is invalidated and only while the fragment is
     * added.
     */
    abstract void onDrawerClosed(View drawerView);

    abstract void onDrawerOpened(View drawerView);

}
