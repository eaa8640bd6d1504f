/*
 * Shows people to follow plus three connect rows for external networks, and reloads whenever it
 * resumes or a connect dialog it opened is dismissed. populateData batches three requests and
 * reads the responses in queue order: people to follow, suggested people, then existing
 * connections. Connected networks are found by network ID, and their rows lose their click
 * listener and show the connected glyph. The two people lists feed a single FindPeopleAdapter, and
 * one options-menu item routes to the people search screen.
 */
package org.veltevo.veltevo2.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.activities.SignUpFacebookActivity;
import org.veltevo.veltevo2.adapters.FindPeopleAdapter;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.ConnectAppsDevicesDialog;
import org.veltevo.veltevo2.models.ConnectionsModel;
import org.veltevo.veltevo2.models.PersonListItem;

public class FindPeopleFragment extends BaseFragment implements DialogInterface.OnDismissListener {
    private ListView list;
    /**
     * Each row is paired with a glyph; populateData clears a row's listener and swaps its glyph
     * once the matching network is found among the existing connections.
     */
    private View fb, run, fit;
    private ImageView fb_glyph, run_glyph, fit_glyph;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_find_people, container, false);

        // Turns on this fragment's menu and makes the host rebuild it so onCreateOptionsMenu runs.
        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();

        this.fb_glyph = (ImageView) root.findViewById(R.id.facebook_glyph);
        this.run_glyph = (ImageView) root.findViewById(R.id.runkeeper_glyph);
        this.fit_glyph = (ImageView) root.findViewById(R.id.fitbit_glyph);

        this.fb = root.findViewById(R.id.facebook);
        this.fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fb row goes through the sign-up activity in its apps-and-devices mode
                // instead of the connect dialog.
                Intent intent = new Intent(getContext(), SignUpFacebookActivity.class);
                intent.putExtra(SignUpFacebookActivity.FACEBOOK_SIGNUP_LAUNCH_MODE, SignUpFacebookActivity.APPS_AND_DEVICES);
                getActivity().startActivity(intent);
            }
        });
        this.run = root.findViewById(R.id.runkeeper);
        this.run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment as the dismiss listener, so closing the dialog triggers
                // populateData.
                ConnectAppsDevicesDialog dialog = new ConnectAppsDevicesDialog(FindPeopleFragment.this, getActivity(), "runkeeper",
                        "Runkeeper");
                dialog.show();
                // These window changes run after show(): the dialog is stretched to full screen,
                // and the flags that block focus and the input method are cleared so its fields
                // can take keyboard input.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });
        this.fit = root.findViewById(R.id.fitbit);
        this.fit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectAppsDevicesDialog dialog = new ConnectAppsDevicesDialog(FindPeopleFragment.this, getActivity(), "fitbit", "Fitbit");
                dialog.show();
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });
        list = (ListView) root.findViewById(R.id.who_to_follow);
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.em_wolf_grey)));
        list.setDividerHeight(1);

        populateData();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        populateData();
    }


    /**
     * The per-request handlers are null, so all results come through the batch handler as an array
     * in queue order. The list check skips calls made before the view exists.
     */
    private void populateData() {
        if (list == null) {
            return;
        }
        VelteVoAPI.sharedAPI().beginBatch();
        VelteVoAPI.sharedAPI().getPeopleToFollow(getContext(), null);
        VelteVoAPI.sharedAPI().getSuggestedPeopleToFollow(getContext(), null);
        VelteVoAPI.sharedAPI().getConnections(getContext(), null);
        VelteVoAPI.sharedAPI().endBatch(getContext(), new VelteVoAPI.BatchRequestHandler() {
            @Override
            public void onSuccess(String[] responses) {
                // Fewer than three responses means the batch is incomplete; this is only logged,
                // and the list and rows stay as they were.
                if (responses.length < 3) {
                    Log.e("VelteVo", "Error: not enough JSON responses in FindPersonFragment");
                } else {
                    ObjectMapper map = new ObjectMapper();
                    PersonListItem[] friends = null, suggestions = null;
                    try {
                        // Each slot may be null. A null people slot passes null to the adapter,
                        // and a null connections slot leaves every row unchanged.
                        if (responses[0] != null) {
                            friends = map.readValue(responses[0], PersonListItem[].class);
                        }
                        if (responses[1] != null) {
                            suggestions = map.readValue(responses[1], PersonListItem[].class);
                        }
                        if (responses[2] != null) {
                            ConnectionsModel cm = map.readValue(responses[2], ConnectionsModel.class);
                            // mark networks that are already connected
                            for (ConnectionsModel.Connected c : cm.getExisting()) {
                                // Network IDs are matched, ignoring case, against one fixed value
                                // per row, and an unmatched connection is ignored. This loop only
                                // disables rows and never re-enables them.
                                if (c.getConnection().getNetworkId().equalsIgnoreCase("6473924464345093")) {
                                    fb.setOnClickListener(null);
                                    fb_glyph.setImageResource(R.drawable.follow__connection__on);
                                } else if (c.getConnection().getNetworkId().equalsIgnoreCase("6473924464345096")) {
                                    run.setOnClickListener(null);
                                    run_glyph.setImageResource(R.drawable.follow__connection__on);
                                } else if (c.getConnection().getNetworkId().equalsIgnoreCase("6473924464345090")) {
                                    fit.setOnClickListener(null);
                                    fit_glyph.setImageResource(R.drawable.follow__connection__on);
                                }
                            }
                        }
                        // A new adapter replaces the old one on every successful load.
                        final FindPeopleAdapter fpa = new FindPeopleAdapter(friends, suggestions);
                        list.setAdapter(fpa);
                    } catch (IOException e) {
                        Log.e("VelteVo", "Error parsing JSON response in FindPersonFragment: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String response) {
                Log.e("VelteVo", "Error populating people to follow: " + t.getMessage());
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        populateData();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by others before inflating, so only this fragment's menu shows; the
        // custom action bar then offsets it when present.
        menu.clear();
        inflater.inflate(R.menu.fragment_find_people, menu);
        if (((ModalActivity)getActivity()).getActionBarry() != null )
        {
            ((ModalActivity)getActivity()).getActionBarry().offsetMenu(getActivity(),menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Only the search item is handled, and the superclass result is still returned for every
        // item.
        switch (item.getItemId()) {
            case R.id.search_for_people:
                intent = Router.getIntentForRoute("/searchPeople");
                getActivity().startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
    }
}
