/*
 * Wires the four bottom navigation buttons in MainActivity's layout to routes and keeps one of
 * them drawn as selected. A real tap on an unselected button marks it, opens the activity Router
 * returns for its route with the current person's ID, and clears the other buttons. A soft click
 * only moves the highlight and does not navigate. checkRoute lets the host match the highlight to
 * a route it reached some other way.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.MainActivity;

public class BottomNavInjector {
    private final ArrayList<MenuItemModel> items;
    private final MainActivity activity;
    /**
     * Resource ID of the button last passed select(true); the tap handler uses it to find the one
     * button to keep selected.
     */
    private int cur = R.id.nav_feed;


    public BottomNavInjector(MainActivity activity) {
        this.activity = activity;

        items = new ArrayList<MenuItemModel>();
        items.add(new MenuItemModel(activity.getString(R.string.title_feed), "/stream", R.id.nav_feed, R.drawable.nav_news_on, R.drawable.nav_news));
        items.add(new MenuItemModel(activity.getString(R.string.title_profile), "/me", R.id.nav_me, R.drawable.nav_me_on, R.drawable.nav_me));
        items.add(new MenuItemModel(activity.getString(R.string.title_goals),"/challengeevents", R.id.nav_goals, R.drawable.nav_goals_on, R.drawable.nav_goals));
        items.add(new MenuItemModel(activity.getString(R.string.title_more), "/more", R.id.nav_more, R.drawable.nav_more_on, R.drawable.nav_more));

        // The feed button starts highlighted, which matches cur's starting value.
        items.get(0).select(true);
    }

    public void checkRoute(String route) {
        // Only exact matches count. For example, "/me" highlights index 1, while any other route,
        // such as "/more" or "/stream/5", highlights the More button at index 3.
        if(route.equals("/challengeevents") || route.equals("/stream") || route.equals("/me")) {
            if(route.equals("/stream")) {
                callOnSoftClick(0);
            } else if(route.equals("/me")) {
                callOnSoftClick(1);
            } else if(route.equals("/challengeevents")) {
                callOnSoftClick(2);
            }
        } else {
            callOnSoftClick(3);
        }

    }

    /**
     * Runs the button's real click handler, so it navigates unless that button is already
     * selected.
     */
    public void callOnClick(int index) {
        items.get(index).callOnClick();
    }

    public void callOnSoftClick(int index) {
        // Every button is cleared and redrawn first, so only the chosen index is left highlighted.
        deselectAll();
        // This sets the flag directly and does not update cur, which keeps the last value set by
        // select(true).
        items.get(index).callOnSoftClick();
        items.get(index).redraw();
    }

    private void deselectAll() {
        for(MenuItemModel model : items) {
            model.select(false);
        }
    }

    public class MenuItemModel {

        private final int res;
        private final int selId;
        private final int unselId;
        private final String title;
        private final View view;
        private boolean selected = false;

        public MenuItemModel(String title, final String route, int res, int selId, int unselId) {
            this.title = title;

            this.selId = selId;
            this.res = res;
            this.unselId = unselId;

            // The button must already exist in the activity's current layout; a null view would
            // make setOnClickListener below throw.
            this.view = activity.findViewById(res);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the button that is already selected do nothing, so its activity is
                    // not started a second time.
                    if (!selected) {
                        select(true);
                        Intent intent = Router.getIntentForRoute(route);
                        // MainActivity.person must be set before any button is tapped.
                        intent.putExtra("person_id", MainActivity.person.getPersonId());
                        activity.startActivity(intent);

                        // select(true) has just set cur to this button's res, so the loop clears
                        // every other button.
                        for (MenuItemModel m : items) {
                            if (m.res != cur)
                                m.select(false);
                        }
                    }
                }
            });

            // Draws the title and the unselected icon and colour straight away, because selected
            // starts false.
            redraw();
        }

        public void callOnClick() {
            view.callOnClick();
        }

        public void callOnSoftClick() {
            selected = true;
        }

        private void redraw() {
            ImageView icon = (ImageView)view.findViewById(R.id.nav_item_icon);
            TextView label = (TextView)view.findViewById(R.id.nav_item_label);

            label.setText(title);

            if(selected) {
                icon.setImageResource(selId);
                label.setTextColor(activity.getResources().getColor(R.color.em_blue));
            } else {
                icon.setImageResource(unselId);
                label.setTextColor(activity.getResources().getColor(R.color.em_dk_grey));
            }
        }

        public void select(boolean select) {
            if(select)
                cur = res;

            selected = select;
            redraw();
        }
    }
}
