package org.veltevo.veltevo2.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.PersonListAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.SearchEditText;
import org.veltevo.veltevo2.models.PersonListItem;
import org.veltevo.veltevo2.util.DelayedTextWatcher;

/**
 * Searches people to follow as the user types and shows the results in a list.
 */
public class SearchPeopleFragment extends BaseFragment {

    private ListView list;
    private SearchEditText searchBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_people, null);
        list = (ListView) root.findViewById(R.id.search_results);
        searchBox = (SearchEditText) root.findViewById(R.id.people_search);
        // The 500 ms delay makes the search run after typing pauses, not on every keystroke.
        searchBox.addTextChangedListener(new DelayedTextWatcher(500L) {
            @Override
            public void afterTextChangedDelayed(Editable s) {
                populateData(s.toString());
            }
        });
        return root;
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }

    private void populateData(final String searchTerm) {
        showProgress(true);
        // list is assigned in onCreateView, so no request is sent before the view exists.
        if (list != null) {
            VelteVoAPI.sharedAPI().searchForPeopleToFollow(getContext(), searchTerm, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // The progress indicator is hidden on both success and failure.
                    showProgress(false);
                    if (!searchTerm.equals(searchBox.getText().toString())) {
                        return;
                    }
                    ObjectMapper map = new ObjectMapper();
                    try {
                        // The response must be a JSON array of people. If it cannot be parsed, the
                        // previous results stay in the list.
                        PersonListItem[] suggestions = map.readValue(response, PersonListItem[].class);
                        list.setAdapter(new PersonListAdapter(suggestions));
                    } catch (IOException e) {
                        Log.e("VelteVo", "Error parsing JSON response in SearchPeopleFragment: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Throwable t, String response) {
                    showProgress(false);
                    Log.e("VelteVo", "Error populating people to follow: " + t.getMessage());
                }
            });
        }
    }
}
