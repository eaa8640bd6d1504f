/*
 * Builds the "more" navigation list from the signed-in person in MainActivity.person and sends
 * taps through Router. With no person, it starts the stream route and returns the bare layout
 * without filling the list. Otherwise it adds menu items in a fixed order, and three of them
 * appear only when the person's data allows. The same array feeds both the adapter and the click
 * listener, so a row position maps straight to its item.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.adapters.MoreNavAdapter;
import org.veltevo.veltevo2.models.MembershipModel;
import org.veltevo.veltevo2.models.MenuItemModel;
import org.veltevo.veltevo2.util.NavigationHelper;

public class MoreNavFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_more_nav, container, false);

        // This check runs on every view creation. When it triggers, no menu items or click
        // listener are set on the list.
        if(MainActivity.person == null) {
            Intent intent = Router.getIntentForRoute("/stream");
            startActivity(intent);
        }
        else {
            // The presence of a type-1 membership decides whether the employer entry is added. The
            // membership is looked up again at tap time.
            MembershipModel employerMembership = MainActivity.person.getMembershipOfType(1);

            ArrayList<MenuItemModel> menuitems = new ArrayList<>();

            // The "Move It!" entry is listed first, and only when SpecialChallengeId is non-null
            // and non-empty.
            if (MainActivity.person.SpecialChallengeId != null && MainActivity.person.SpecialChallengeId.length() > 0) {
                menuitems.add(new MenuItemModel("Move It!", "Move It! Challenge", "/challengespecial", R.drawable.more_rewards));
            }
            menuitems.add(new MenuItemModel("Find Friends", getString(R.string.friends_more_sub), "/friends", R.drawable.more_friends));
            menuitems.add(new MenuItemModel("Dashboard", getString(R.string.dashboard_more_sub), "/dashboard", R.drawable.more_dashboard));
            menuitems.add(new MenuItemModel("Leaderboard", getString(R.string.leaderboard_more_sub), "/leaderboard", R.drawable.more_leaderboard));

            if (employerMembership != null) {
                String title = "Company Profile";
                // A non-empty NameEntered replaces the default "Company Profile" title.
                if (employerMembership.NameEntered != null && !employerMembership.NameEntered.isEmpty()) {
                    title = employerMembership.NameEntered;
                }
                // "EMPLOYER_PROFILE" is a marker that the click listener checks for, not a route
                // passed to Router.
                menuitems.add(new MenuItemModel(title, "Get moving with coworkers", "EMPLOYER_PROFILE", R.drawable.more_work));
            }

            menuitems.add(new MenuItemModel("Memberships", getString(R.string.memberships_more_sub), "/memberships", R.drawable.more_memberships));
            // The Rewards entry appears only when getShowRewards() returns true.
            if (MainActivity.person.getShowRewards()) {
                menuitems.add(new MenuItemModel("Rewards", getString(R.string.rewards_more_sub), "/rewards", R.drawable.more_rewards));
            }
            menuitems.add(new MenuItemModel("Apps & Devices", getString(R.string.apd_more_sub), "/networks", R.drawable.more_appsdevices));
            menuitems.add(new MenuItemModel("Settings", getString(R.string.setting_more_sub), "/settings", R.drawable.more_settings));


            ListView navList = (ListView) root.findViewById(R.id.nav_list);
            // The array is final so the anonymous listener can read it. Because it is the
            // adapter's own array and the list has no header, index i matches the tapped row.
            final MenuItemModel[] models = menuitems.toArray(new MenuItemModel[menuitems.size()]);
            navList.setAdapter(new MoreNavAdapter((BaseActivity) getActivity(), models));

            navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (models[i].getRoute().equals("/friends")) {
                        // The friends entry builds its intent through NavigationHelper, which adds
                        // the person id, instead of calling Router directly.
                        Intent friendsIntent = NavigationHelper.injectPersonId(getActivity(), "/friends");
                        getActivity().startActivity(friendsIntent);
                    } else if (models[i].getRoute().equals("EMPLOYER_PROFILE")) {
                        // The membership is fetched again at tap time; if it is gone by then, the
                        // tap does nothing.
                        MembershipModel employerMembership = MainActivity.person.getMembershipOfType(1);
                        if (employerMembership != null) {
                            // Opens the person route in a new task, with an empty "person_id" and
                            // the membership's PartnerId as "partnerid".
                            Intent intent = Router.getIntentForRoute("/persons/:personId");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("person_id", "");
                            intent.putExtra("partnerid", employerMembership.PartnerId);
                            getActivity().startActivity(intent);
                        }
                    } else {
                        // Every other entry passes its own route straight to Router.
                        getActivity().startActivity(Router.getIntentForRoute(models[i].getRoute()));
                    }
                }
            });
        }
        return root;
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
    }
}
