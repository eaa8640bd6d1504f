/*
 * Shows the list of people a given person follows. The list is fetched from the API and parsed
 * from JSON into person list items. The person id comes from the hosting activity's intent on the
 * first resume and is kept after that, and every resume reloads the list. When the viewed person
 * is the signed-in user and the host is a modal activity, the action bar gets an add button that
 * routes to the friends screen. onCreateView must run before any load, because populateData does
 * nothing while the list view is unset.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.adapters.PersonListAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.PersonListItem;
import org.veltevo.veltevo2.util.CustomActionBar;

public class FollowingFragment extends BaseFragment {

    /**
     * Set in onCreateView; populateData checks it for null, so a load never targets a missing
     * view.
     */
    private ListView list;
    /**
     * Read once from the "person_id" intent extra; if that extra is absent it stays null and
     * nothing loads.
     */
    private String personId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_follow, null);

        list = (ListView) root.findViewById(R.id.list);
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.em_wolf_grey)));
        // Draws a one-pixel grey divider between rows.
        list.setDividerHeight(1);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume reads the intent; later resumes reuse the stored id.
        if (personId == null) {
            personId = getActivity().getIntent().getStringExtra("person_id");
        }

        // The add action is offered only on the signed-in user's own following list; with no
        // signed-in person this block is skipped.
        if (MainActivity.person != null && MainActivity.person.getPersonId().equals(personId)) {
            if (getActivity() != null) {
                if (getActivity() instanceof ModalActivity) {
                    CustomActionBar.Builder.ActionBarry ab = ((ModalActivity) getActivity()).getActionBarry();
                    ab.setRightText(R.string.add);
                    ab.setRightHandler(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = Router.getIntentForRoute("/friends/:personId");
                            startActivity(intent);
                        }
                    });
                }
            }
        }

        populateData();
    }

    /**
     * Loads the list asynchronously, and is skipped when the view or the person id is missing. The
     * progress indicator goes up before the call and comes down on both success and failure.
     */
    private void populateData() {
        if (list != null && personId != null) {
            showProgress(true);
            VelteVoAPI.sharedAPI().getFollowing(getContext(), personId, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    ObjectMapper map = new ObjectMapper();
                    PersonListItem[] following;

                    try {
                        // Expects a bare JSON array; a parse error jumps to the catch and leaves
                        // the previous adapter and title in place.
                        following = map.readValue(response, PersonListItem[].class);

                        String title = list.getContext().getString(R.string.following_n);
                        // The result count fills the format string, so three results put 3 into
                        // the localized title.
                        title = String.format(title, following.length);

                        // getActivity is null if the fragment was detached before the response
                        // arrived, so the title is set only while attached to a modal host.
                        if (getActivity() != null) {
                            if (getActivity() instanceof ModalActivity) {
                                getActivity().setTitle(title);
                            }
                        }

                        list.setAdapter(new PersonListAdapter(following));
                    } catch (IOException e) {
                        Log.e("VelteVo", "Error parsing JSON response in FollowersFragment: " + e.getMessage());
                    }

                    // Reached after a parse error too, so the indicator does not stay up.
                    showProgress(false);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    Log.e("VelteVo", "Failed to get followers in FollowersFragment: " + e.getMessage());
                    showProgress(false);
                }
            });
        }
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }
}
