/*
 * Lets the user pick friends to invite to a challenge event. An empty query loads the event's
 * friend list through the challenge module endpoint. A typed query, delivered by a timed text
 * watcher, searches all users for that event instead. Both paths install an adapter that records
 * selection per event. When the friend list comes back empty, the invite section is swapped for a
 * no-friends section whose button opens the friends screen. The watcher is cancelled when the view
 * is destroyed.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.adapters.GoalsFriendAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.GoalInviteFriendsModel;
import org.veltevo.veltevo2.util.CustomActionBar;
import org.veltevo.veltevo2.util.TimedTextWatcher;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalInviteFragment extends BaseFragment {
    private String eventId;
    /**
     * Last search text delivered by the watcher.
     */
    private String query;
    private TimedTextWatcher searchWatcher;

    /**
     * Each resume reloads the unfiltered friend list, whatever text is in the search box.
     */
    @Override
    public void onResume() {
        super.onResume();
        View v = getView();
        if (v != null) {
            ListView entries = (ListView) getView().findViewById(R.id.goal_invite_entries);
            searchAll("", entries);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the "eventId" entry of the base fragment's arguments is used.
        this.eventId = (String) obtainArgs("eventId").get("eventId");
        View invite = inflater.inflate(R.layout.fragment_invite_goal, container, false);
        final ListView entries = (ListView) invite.findViewById(R.id.goal_invite_entries);

        // Casts the host to a modal activity and hides its right action button on this screen.
        CustomActionBar.Builder.ActionBarry barry = ((ModalActivity) getActivity()).getActionBarry();
        barry.getView(CustomActionBar.Text.RIGHT).setVisibility(View.INVISIBLE);

        entries.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        // Clicks go to the adapter, which marks the row as selected for this event.
        entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                GoalsFriendAdapter adapter = (GoalsFriendAdapter) entries.getAdapter();
                adapter.setSelected(position, eventId);
            }
        });
        EditText search = (EditText) invite.findViewById(R.id.goal_invite_search);
        // The watcher fires after its timer, so the search is posted to the UI thread before it
        // touches the list. It is skipped once the fragment is detached.
        searchWatcher = new TimedTextWatcher() {
            @Override
            public void onTextUpdate(final Editable editable) {
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            query = editable.toString();
                            searchAll(query, entries);
                        }
                    });
                }
            }
        };
        search.addTextChangedListener(searchWatcher);
        return invite;
    }

    @Override
    public void onDestroyView() {
        // The search box goes with the view, and so does its timer.
        searchWatcher.cancel();
        super.onDestroyView();
    }

    /**
     * Chooses the endpoint by query: null or empty loads the event's friends, and anything else
     * searches users. Each path holds the progress indicator until its callback finishes.
     */
    private void searchAll(final String query, final ListView list) {
        if (query == null || query.isEmpty()) {
            showProgress(true);
            VelteVoAPI.sharedAPI().getChallengeEventsByModule(getContext(), "true", "GOALS/INVITEGOALFRIENDS", eventId, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);

                    try {
                        JSONObject jObj = new JSONObject(response);
                        // The friends array sits under ViewModels, INVITEGOALFRIENDS, Friends; a
                        // missing key throws JSONException and leaves the list as it was.
                        JSONArray jArr = jObj.getJSONObject("ViewModels").getJSONObject("INVITEGOALFRIENDS").getJSONArray("Friends");
                        ObjectMapper map = new ObjectMapper();
                        // The array is serialized back to text so Jackson can bind it to the
                        // models.
                        GoalInviteFriendsModel[] friends = map.readValue(jArr.toString(), GoalInviteFriendsModel[].class);

                        // An empty result shows the no-friends section and the add button.
                        if (friends != null && friends.length > 0) {
                            list.setAdapter(new GoalsFriendAdapter(getContext(), friends));
                        }
                        showNoFriends(friends == null || friends.length == 0);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }

                    // Also reached after a caught error, so the indicator is released.
                    showProgress(false);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    super.onFailure(e, response);
                    showProgress(false);
                }
            });
        } else {
            showProgress(true);
            VelteVoAPI.sharedAPI().searchAllUsers(getContext(), query, eventId, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        ObjectMapper map = new ObjectMapper();
                        // The search response is a bare JSON array, unlike the nested friend-list
                        // response.
                        GoalInviteFriendsModel[] friends = map.readValue(response, GoalInviteFriendsModel[].class);
                        // A non-empty result replaces the adapter; an empty result leaves the
                        // previous rows in place.
                        if (friends != null && friends.length > 0) {
                            list.setAdapter(new GoalsFriendAdapter(getContext(), friends));
                        } else if (query.isEmpty()) {
                            showNoFriends(true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showProgress(false);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Shows the no-friends section and its add button in place of the invite list, or the list
     * again.
     */
    private void showNoFriends(boolean none) {
        // Null once the view is gone, for example when a response arrives after onDestroyView;
        // nothing changes then.
        View tempv = getView();
        if (tempv != null) {
            tempv.findViewById(R.id.invite_section).setVisibility(none ? View.GONE : View.VISIBLE);
            View v = tempv.findViewById(R.id.no_friends_section);
            v.setVisibility(none ? View.VISIBLE : View.GONE);
            // The click listener is set again on every call, replacing the previous one.
            v.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = Router.getIntentForRoute("/friends/:personId");
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }
}
