/*
 * Lets the user search for a place and returns the picked place to the caller. A Google Play
 * services location client is connected in onStart and dropped in onStop; once connected, it reads
 * the last known device position and runs a first search. Later searches come from the search
 * box's delayed text watcher. Each search sends the box's text plus latitude and longitude strings
 * to the shared API and lists the parsed results with an extra "no location" row at the end. A row
 * tap returns the place under LOCATION with RESULT_OK, while the extra row or the back button
 * gives RESULT_CANCELED.
 */
package org.veltevo.veltevo2.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.LocationItemAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.util.DelayedTextWatcher;

public class LocationActivity extends BaseActivity
{
    private EditText searchBox;
    private ListView choices;
    private GoogleApiClient gac;
    /**
     * Last known device position; stays null until the client connects, and is set back to null
     * when reading it throws SecurityException.
     */
    private Location loc = null;
    /**
     * Request code passed both to the connection resolution flow and to the Play services error
     * dialog.
     */
    private final int GPS_REQUEST = 999;
    public static final int LOCATION_REQUEST = 777;
    public static final String LOCATION = "location";

    @Override
    protected void onCreate(Bundle savedInstanceState){

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_picker);

        searchBox = (EditText) findViewById(R.id.search_box);
        choices = (ListView) findViewById(R.id.picker_choices);

        // Searches run from the watcher's afterTextChangedDelayed callback, with 500 given to it
        // as the delay.
        searchBox.addTextChangedListener(new DelayedTextWatcher(500) {
            @Override
            public void afterTextChangedDelayed(Editable s) {
                search();
            }
        });

        ImageView back = (ImageView) findViewById(R.id.cancel_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up on open so the user can type into the search box straight
        // away.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

        gac = new GoogleApiClient.Builder(LocationActivity.this)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // When Play services can resolve the failure itself, that flow starts; if
                        // its intent cannot be sent, the client just tries to connect again.
                        if (connectionResult.hasResolution()) {
                            try {
                                connectionResult.startResolutionForResult(LocationActivity.this, GPS_REQUEST);
                            } catch (IntentSender.SendIntentException e) {
                                gac.connect();
                            }
                        } else {
                            // Without a resolution, a Play services error dialog is shown when one
                            // exists for the code; otherwise nothing happens and loc stays null.
                            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), LocationActivity.this, GPS_REQUEST);
                            if (errorDialog != null) {
                                errorDialog.show();
                            }
                        }
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        try {
                            // A missing location permission surfaces here as SecurityException and
                            // is handled as if no position were known. The first search runs right
                            // after, with or without a position.
                            loc = LocationServices.FusedLocationApi.getLastLocation(gac);
                        } catch (SecurityException e) {
                            loc = null;
                        }
                        search();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Connecting here and disconnecting in onStop means each return to the foreground
        // reconnects, which reads the location and searches again.
        gac.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gac.disconnect();
    }

    @Override
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }

    /**
     * Builds coordinate strings from loc, prompts about location settings when there is none, then
     * sends the query regardless; with no position the latitude and longitude go out as empty
     * strings.
     */
    private void search() {
        String lon = "";
        String lat = "";
        if (loc != null){
            // Uses "%f" with Locale.US, giving six decimals, so -122.332071 becomes
            // "-122.332071".
            lon = String.format(Locale.US, "%f", loc.getLongitude());
            lat = String.format(Locale.US, "%f", loc.getLatitude());
        } else {
            // The dialog shows on every search made without a position, including each one fired
            // by typing. Its positive button opens the system location settings; its negative one
            // only shows a toast.
            final DialogGeneric dg = new DialogGeneric(this);
            dg.setMessage(R.string.gps_prompt);
            dg.setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dg.dismiss();
                }
            });
            dg.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(LocationActivity.this, R.string.gps_unavailable, Toast.LENGTH_SHORT).show();
                    dg.dismiss();
                }
            });
            dg.show();
        }

        // Captured now so the response can be checked against what the box holds when it arrives.
        final String term = searchBox.getText().toString();
        EMAPIResponseHandler handler = new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                showProgressBar(false);
                // Drops responses for text that has since changed: typing 'caf' then 'cafe' sends
                // two requests, and if the 'caf' answer arrives once the box reads 'cafe' it is
                // ignored. The progress bar is hidden before this check, even for a dropped
                // response.
                if (!term.equals(searchBox.getText().toString())) {
                    return;
                }

                try {
                    ObjectMapper MAPPER = new ObjectMapper();
                    org.veltevo.veltevo2.models.Location[] locations = MAPPER.readValue(response, org.veltevo.veltevo2.models.Location[].class);

                    final ArrayList<org.veltevo.veltevo2.models.Location> locals =
                            new ArrayList<>(Arrays.asList(locations));

                    // The extra row carries only a name, the no_location string, and is always
                    // appended after every result.
                    org.veltevo.veltevo2.models.Location noLoc = new org.veltevo.veltevo2.models.Location();
                    noLoc.setName(getString(R.string.no_location));

                    locals.add(noLoc);

                    final LocationItemAdapter adapter = new LocationItemAdapter(getBaseContext(),
                                locals);
                    choices.setAdapter(adapter);
                    // The listener captures locals, so positions index the same list the adapter
                    // shows, including the extra last row.
                    choices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            org.veltevo.veltevo2.models.Location found = locals.get(position);

                            // The extra row is recognized by name, so any result whose name equals
                            // the no_location string also ends with RESULT_CANCELED instead of
                            // being returned.
                            if (!locals.get(position).getName().equals(getString(R.string.no_location))) {
                                Intent intent = new Intent();
                                intent.putExtra(LOCATION, found);
                                setResult(RESULT_OK, intent);
                            } else {
                                setResult(RESULT_CANCELED);
                            }

                            finish();
                        }
                    });

                } catch (IOException e) {
                    Log.e("VelteVo", "IO Error parsing locations json");
                }
            }

            @Override
            public void onFailure(Throwable t, String response) {
                showProgressBar(false);
            }
        };

        showProgressBar(true);
        VelteVoAPI.sharedAPI().searchLocations(this, lat, lon, term, handler);
    }

}
