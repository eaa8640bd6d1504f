package org.veltevo.veltevo2.fragments;

import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.adapters.NotificationItemAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.Notification;
import org.veltevo.veltevo2.models.NotificationItemModel;
import org.veltevo.veltevo2.util.StringUtil;

/**
 * Right-edge drawer listing only unread notifications and keeping a count of them from the last
 * successful fetch.
 */
public class NotificationDrawerFragment extends BaseDrawerFragment {
    /**
     * Holds the unread count from the latest parsed response; it becomes zero after a fetch made
     * with markRead.
     */
    private int numberUnreadNotifications = 0;

    public NotificationDrawerFragment() {
        mResourceId = R.layout.fragment_notification_drawer;
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param drawerLayout   The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The drawer is bound to the right edge; later calls reach that edge through mGravity or
        // Gravity.RIGHT.
        super.setUp(fragmentId, drawerLayout, Gravity.RIGHT);
        // The first load does not mark anything read, so the count reflects unread items before
        // the user opens the drawer.
        populateNotifications(false, true);
    }

    /**
     * Shorthand for refreshes after setup, with initialize false.
     */
    private void populateNotifications(boolean markRead) {
        populateNotifications(markRead, false);
    }

    private void populateNotifications(boolean markRead, boolean initialize) {
        EMAPIResponseHandler handler = new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    List<Notification> notifications = mapper.readValue(response, new TypeReference<List<Notification>>() {
                    });
                    // The count is reset only after readValue succeeds, so bad JSON leaves the
                    // previous count and list in place. The reset keeps a repeat fetch from adding
                    // to the old total.
                    numberUnreadNotifications = 0;
                    List<NotificationItemModel> items = new ArrayList<>();
                    for (int i = 0; i < notifications.size(); i++) {
                        Notification n = notifications.get(i);
                        // Only items with no local read date are shown and counted; the rest are
                        // removed below.
                        if (n.getDateReadOnAppLocal() == null) {
                            numberUnreadNotifications++;
                            Integer primaryActionType = n.getPrimaryActionType();
                            Integer secondaryActionType = n.getSecondaryActionType();
                            // Only when both action types are 3 does the item carry the two action
                            // texts.
                            if (primaryActionType == 3 && secondaryActionType == 3) {
                                items.add(new NotificationItemModel(
                                        StringUtil.stripTags(n.getMessage()).trim(),
                                        n.getDeepLink(),
                                        n.getSubject() != null ? n.getSubject().getAvatarLink() : null,
                                        n.getDateCreated(),
                                        n.getNotificationItemId(),
                                        n.getPrimaryActionText(),
                                        n.getSecondaryActionText()
                                ));
                            } else {
                                items.add(new NotificationItemModel(
                                        StringUtil.stripTags(n.getMessage()).trim(),
                                        n.getDeepLink(),
                                        n.getSubject() != null ? n.getSubject().getAvatarLink() : null,
                                        n.getDateCreated(),
                                        n.getNotificationItemId()
                                ));
                            }
                        } else {
                            // Drop read notifications and revisit the same index
                            notifications.remove(i);
                            // remove shifts later items down by one, so stepping back keeps the
                            // next item from being skipped. For example, removing index 2 of 5
                            // moves old index 3 to index 2.
                            i--;
                        }
                    }
                    // Each fetch installs a new adapter, replacing whatever list was shown.
                    NotificationItemAdapter adapter = new NotificationItemAdapter(getActionBar().getThemedContext(), NotificationDrawerFragment.this, items);
                    mDrawerListView.setAdapter(adapter);
                    // The count is zeroed only after the list is built, so the drawer still shows
                    // the unread items it just counted.
                    if (markRead) {
                        numberUnreadNotifications = 0;
                    }
                } catch (JsonParseException e) {
                    Log.e("VelteVo", "Error parsing notifications json");
                } catch (JsonMappingException e) {
                    Log.e("VelteVo", "Error mapping notifications json");
                } catch (IOException e) {
                    Log.e("VelteVo", "IO Error parsing notifications json");
                }
            }

            @Override
            public void onFailure(Throwable t, String response) {

            }
        };
        // The handler runs when the response arrives, not before this method returns.
        VelteVoAPI.sharedAPI().getNotifications(getActivity(), handler);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == R.id.action_notifications) {
                // The menu action toggles the drawer. Opening consumes the event, while closing
                // falls through to the superclass.
                if (!mDrawerLayout.isDrawerOpen(mGravity)) {
                    // The other drawer is closed first so both are never open together.
                    closeOtherDrawerIfOpen();
                    openDrawer();
                    return true;
                } else {
                    mDrawerLayout.closeDrawer(mGravity);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onDrawerOpened(View drawerView) {
        // Both branches refresh and zero the count. Only a right drawer that is actually open also
        // clears the activity's new-notification indicator.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            MainActivity act = (MainActivity) getActivity();
            // getActivity can be null once the fragment is detached.
            if (act != null) {
             act.clearNewNotifications();
            }
            populateNotifications(true);
        } else {
            populateNotifications(true);
        }
    }

    @Override
    void onDrawerClosed(View drawerView) {
    }

    /**
     * Reflects the last fetch and reads zero after the drawer has been opened.
     */
    public int getNumberUnreadNotifications() {
        return numberUnreadNotifications;
    }
}
