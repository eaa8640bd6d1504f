/*
 * Fetches the user's memberships, sorts them and shows them through MembershipsCurrentAdapter.
 * onCreateView wraps a ListView in a RelativeLayout and keeps the inflater and its context for
 * later fetches, then starts the first load. getMemberships runs again whenever the adapter
 * reports a membership change. Each load builds a new adapter, and a progress indicator stays up
 * for the length of the request.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.MembershipsCurrentAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.MembershipsCurrentModel;

/**
 * Shows the user's memberships in a ListView whose header is inflated from XML.
 */
public class MembershipsFragment extends BaseFragment {

    private ListView listView;
    private LayoutInflater inflater;
    /**
     * Taken from the inflater in onCreateView so that getMemberships can use it from callbacks. It
     * stays null until the first onCreateView.
     */
    private Context context;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reload the memberships whenever the fragment is shown or hidden
        getMemberships();
    }

    @Override
    public View onCreateView(LayoutInflater inflaterIn, ViewGroup container, Bundle savedInstanceState) {
        inflater = inflaterIn;
        context = inflater.getContext();
        RelativeLayout root = new RelativeLayout(getContext());
        // AbsListView.LayoutParams are used for the header and the list as well, since the header
        // view lives inside a ListView.
        root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View view = inflaterIn.inflate(R.layout.fragment_memberships, container, false);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView = new ListView(getContext());
        listView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The header takes list position 0, so adapter items start at position 1.
        listView.addHeaderView(view);

        root.addView(listView);

        getMemberships();

        return root;
    }

    private void getMemberships() {
        // Each of the three outcomes handled below turns the indicator off again.
        showProgress(true);
        VelteVoAPI.sharedAPI().getMemberships(context, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper map = new ObjectMapper();
                    // The TypeReference keeps the generic element type that erasure would drop.
                    // Without it, Jackson could not build MembershipsCurrentModel objects instead
                    // of plain maps.
                    List<MembershipsCurrentModel> model = map.readValue(response,
                            new TypeReference<List<MembershipsCurrentModel>>(){});

                    // Sorts the parsed list in place, in the order MembershipsComparator defines,
                    // before the adapter sees it.
                    Collections.sort(model, new MembershipsCurrentModel.MembershipsComparator());

                    MembershipsCurrentAdapter adapter = new MembershipsCurrentAdapter(inflater, model);
                    // A change reported from a row triggers a full reload, which replaces this
                    // adapter with a new one.
                    adapter.addMembershipChangeListener(new MembershipsCurrentAdapter.MembershipChangeListener() {
                        @Override
                        public void onChangedMembership() {
                            getMemberships();
                        }
                    });

                    listView.setAdapter(adapter);
                    showProgress(false);

                } catch (IOException e) {
                    showProgress(false);
                    Log.e(this.getClass().getSimpleName(), " getMemberships --> " + e.toString());
                }
            }
            @Override
            public void onFailure(Throwable e, String response) {
                // On a failed request, the indicator is cleared and the current adapter, if any,
                // is left in place.
                showProgress(false);
                Log.e(this.getClass().getSimpleName(), " getMemberships --> onFailure " + e.toString());
            }
        });
    }

    /**
     * Empty; reloads come only from visibility changes and the adapter's change listener.
     */
    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
    }
}
