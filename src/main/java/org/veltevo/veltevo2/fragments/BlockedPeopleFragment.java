/*
 * Shows the signed-in person's blocked people in a list, with each row flagged for unblocking.
 * populateData fetches the list from onCreateView and again on every onResume. It does nothing
 * until the ListView exists and personId has been taken from MainActivity.person, so the first
 * fetch usually happens on resume. Each successful response replaces the adapter; parse and
 * network errors are only logged.
 */
package org.veltevo.veltevo2.fragments;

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
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.adapters.PersonListAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.PersonListItem;

public class BlockedPeopleFragment extends BaseFragment {

    private ListView list;

    /**
     * Only gates populateData; it is not sent with the request.
     */
    private String personId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the XML root are not resolved against
        // a container.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_follow, null);

        list = (ListView) root.findViewById(R.id.list);
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.em_wolf_grey)));
        list.setDividerHeight(1);

        populateData();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Filled once from the global person and then kept across resumes.
        if (personId == null && MainActivity.person != null)
            personId = MainActivity.person.getPersonId();

        populateData();
    }

    private void populateData() {

        if (list != null && personId != null) {

            VelteVoAPI.sharedAPI().getBlockedPeople(getContext(), new EMAPIResponseHandler() {

                @Override
                public void onSuccess(String response) {

                    ObjectMapper map = new ObjectMapper();

                    try {
                        PersonListItem[] following = map.readValue(response, PersonListItem[].class);

                        for (PersonListItem p : following) {
                            // Marks every row for the adapter's unblock option.
                            p.showUnblock = true;
                        }

                        list.setAdapter(new PersonListAdapter(following));
                    } catch (IOException e) {
                        Log.e("VelteVo", "Error parsing JSON response in BlockedPeopleFragment: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    Log.e("VelteVo", "Failed to get followers in BlockedPeopleFragment: " + e.getMessage());
                }
            });
        }
    }

    /**
     * Data-change notifications are ignored; the list refreshes only when populateData runs.
     */
    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }
}
