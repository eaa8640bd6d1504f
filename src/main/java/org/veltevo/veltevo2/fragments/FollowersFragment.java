/*
 * Lists the followers of the person whose id arrives in the host activity's "person_id" intent
 * extra, and titles a ModalActivity host with the follower count. The id is read in onResume, so
 * the populateData call from onCreateView does nothing and the first load happens on resume; every
 * later resume reloads. Progress is shown during the request and hidden on both success and
 * failure.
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
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.adapters.PersonListAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.PersonListItem;

public class FollowersFragment extends BaseFragment
{
    private ListView list;
    /**
     * Read from the intent once and kept across resumes.
     */
    private String personId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_follow, null);

        list = (ListView)root.findViewById(R.id.list);
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.em_wolf_grey)));
        list.setDividerHeight(1);

        populateData();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (personId == null) {
            personId = getActivity().getIntent().getStringExtra("person_id");
        }
        populateData();
    }

    private void populateData()
    {
        // Both checks are needed, because list is bound in onCreateView while personId is set only
        // in onResume.
        if (list != null && personId != null) {
            showProgress(true);
            VelteVoAPI.sharedAPI().getFollowers(getContext(), personId, new EMAPIResponseHandler()
            {
                @Override
                public void onSuccess (String response)
                {
                    ObjectMapper map = new ObjectMapper();
                    try {
                        PersonListItem[] followers = map.readValue(response, PersonListItem[].class);
                        final PersonListAdapter followerAdapter = new PersonListAdapter(followers);
                        String title;
                        // Exactly one follower uses the singular string; any other count is
                        // formatted into n_followers, so 0 and 12 both take that path.
                        if (followers.length == 1) {
                            title = list.getContext().getString(R.string.one_follower);
                        } else {
                            title = list.getContext().getString(R.string.n_followers);
                            title = String.format(title, followers.length);
                        }
                        // The title is set only when the host is a ModalActivity that is still
                        // attached.
                        if (getActivity() != null && (getActivity() instanceof ModalActivity)) {
                            getActivity().setTitle(title);
                        }
                        list.setAdapter(followerAdapter);
                    } catch (IOException e) {
                        Log.e("VelteVo", "Error parsing JSON response in FollowersFragment: " + e.getMessage());
                    }
                    // Progress is hidden even after a parse failure, which leaves the previous
                    // adapter in place.
                    showProgress(false);
                }

                @Override
                public void onFailure (Throwable e, String response)
                {
                    Log.e("VelteVo", "Failed to get followers in FollowersFragment: " + e.getMessage());
                    showProgress(false);
                }

            });
        }
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId)
    {}
}
