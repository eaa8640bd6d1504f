package org.veltevo.veltevo2.activities;

import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.fragments.BaseDrawerFragment;
import org.veltevo.veltevo2.fragments.NotificationDrawerFragment;

/**
 * Activity that owns the navigation drawers: the notification drawer on the right edge of the
 * DrawerLayout, opened from the notifications item of the options menu built here. A tapped
 * notification is opened through navigateToRoute.
 */
public abstract class BaseNavDrawerActivity extends BaseActivity implements BaseDrawerFragment.FragmentItemClicked {

    private NotificationDrawerFragment notificationDrawer;

    /**
     * Must be called after setContentView, with a layout whose DrawerLayout holds the
     * notification drawer fragment.
     */
    protected void initNavDrawers() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        notificationDrawer = (NotificationDrawerFragment) getFragmentManager().findFragmentById(R.id.notification_drawer);
        notificationDrawer.setUp(R.id.notification_drawer, drawerLayout);
        notificationDrawer.setOnFragmentItemClicked(this);
    }

    public int getNumberUnreadNotifications() {
        return notificationDrawer.getNumberUnreadNotifications();
    }

    /**
     * The notifications item comes first; subclasses read it as menu.getItem(0).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_drawer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A drawer row was tapped; fragmentTag is its route. Rows without a route only close the
     * drawer.
     */
    @Override
    public void onItemClicked(int id, String fragmentTag) {
        if (!TextUtils.isEmpty(fragmentTag))
            navigateToRoute(fragmentTag);
    }

    public abstract void navigateToRoute(String route);
}
