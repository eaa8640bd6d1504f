/*
 * Lists the user's connected and available apps and devices from the getConnections API, filtered
 * by the search box text. Typing only records the text and sets a flag; a Timer ticking every 1500
 * ms posts a reload to the UI thread when the flag is set, so a burst of typing costs at most one
 * load per tick. Each load pulls the preferred connection with a fixed network id out of the lists
 * and builds a special row for it. That row goes in the connected list when the stored pedometer
 * flag is true, and in the available list otherwise. Loads also run when the fragment is shown or
 * hidden and when a dialog it listens to is dismissed.
 */
package org.veltevo.veltevo2.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.AvailableAppsDevicesAdapter;
import org.veltevo.veltevo2.adapters.ExistingAppsDevicesAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.AppsDevicesDetailDialog;
import org.veltevo.veltevo2.layouts.HeaderListView;
import org.veltevo.veltevo2.models.AppsDeviceModel;
import org.veltevo.veltevo2.models.ConnectionsModel;

public class AppsDevicesFragment extends BaseFragment implements DialogInterface.OnDismissListener {

    /**
     * Set in onCreateView; a non-null available list is the sign that the views exist, checked by
     * onHiddenChanged and onDismiss before loading.
     */
    private HeaderListView connected;
    private HeaderListView available;
    /**
     * Last search text from the watcher; null until the first edit, and treated as empty by the
     * load.
     */
    private String currentText;
    private LayoutInflater inflater;

    /**
     * Parsed result of the latest successful getConnections call; replaced on every load.
     */
    private ConnectionsModel connections;
    /**
     * The fixed-id preferred connection and its row, reset to null at the start of each successful
     * parse and set only when that connection is present.
     */
    private ConnectionsModel.Connection emSteps;
    private View emStepsView = null;
    private Context context;
    /**
     * Read from the "pedo_prefs" preference "pedo_user" (default false); decides which list
     * receives the steps row.
     */
    private boolean pedometerUser = false;
    /**
     * Set by the text watcher and by onCreateView, cleared by the timer once a load is posted;
     * starts true so the first tick loads.
     */
    private boolean changed = true;
    /**
     * One Timer per view, created in onCreateView and cancelled in onDestroyView.
     */
    private Timer timer;

    // Reloads the connections when the search text has changed since the last run
    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Activity activity = getActivity();
            // With no activity attached nothing is posted and the flag stays set, so the next tick
            // tries again.
            if(changed && activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAllConnections();
                    }
                });
                // Cleared right after posting, so later ticks skip loading until the search text
                // changes again.
                changed = false;
            }
        }
    };


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads on both hiding and showing, but only once the views exist.
        if(available != null){
            getAllConnections();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard using the decor view's window token so it does not stay open
        // after leaving.
        InputMethodManager iim = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        iim.hideSoftInputFromWindow( getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        this.inflater = inflater;

        // A cancelled Timer cannot be reused, so each new view gets a fresh one.
        timer = new Timer();

        View root = inflater.inflate(R.layout.fragment_apps_devices, container, false);
        EditText search = (EditText) root.findViewById(R.id.app_device_search);

        // The watcher does no loading itself; the timer picks up the new text on its next tick, up
        // to 1500 ms later.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { /* Not used */ }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { /* Not used */ }

            @Override
            public void afterTextChanged(Editable editable) {
                currentText = editable.toString();
                changed = true;
            }
        });
        // Header views are inflated without a parent and handed to the HeaderListView instances
        // below.
        TextView conTitle = (TextView) inflater.inflate(R.layout.filter_title, null);
        conTitle.setText(R.string.app_device_connected);
        conTitle.setBackgroundColor(getResources().getColor(R.color.em_lt_grey));
        TextView avaTitle = (TextView) inflater.inflate(R.layout.filter_title, null);
        avaTitle.setText(R.string.app_device_available);
        avaTitle.setBackgroundColor(getResources().getColor(R.color.em_lt_grey));

        connected = (HeaderListView) root.findViewById(R.id.apd_connected);
        connected.setHeader(conTitle);

        available = (HeaderListView) root.findViewById(R.id.apd_available);
        available.setHeader(avaTitle);

        View req = root.findViewById(R.id.request_app);
        new AppsDeviceModel(this, context).setUpRequestAppOrDevice(req);

        // Reads the pedometer flag before the timer starts, so the first load already places the
        // steps row in the right list.
        checkVelteVoPedometer();

        // First run at 0 ms, then every 1500 ms. A view made again loads on its first run too.
        changed = true;
        // The shared timerTask is wrapped in a new TimerTask because a TimerTask instance can be
        // scheduled only once, while onCreateView can run again for a recreated view.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timerTask.run();
            }
        }, 0, 1500);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further ticks, so no reload is posted for a view that is gone.
        super.onDestroyView();
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private void checkVelteVoPedometer(){
        // Without an activity the previous flag value is kept.
        if (getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pedo_prefs", Activity.MODE_PRIVATE);
            pedometerUser = sharedPreferences.getBoolean("pedo_user", false);
        }
    }

    // Finds the VelteVo steps connection among the preferred ones and removes it from that list
    private void getPreferredEM( ConnectionsModel cm ){
        int i;
        ConnectionsModel.Connection [] prefd = cm.getPreferred();
        emSteps = null;
        emStepsView = null;
        // The loop leaves i at the matching index, or at prefd.length when nothing matches; for
        // example a match at index 2 leaves i == 2 and clears prefd[2].
        for(i = 0; i < prefd.length; i++){
            ConnectionsModel.Connection c = prefd[i];
            if(c.getNetworkId().equals("6473924464345179")){
                emSteps = c;
                break;
            }
        }
        if( i < prefd.length ){
            // The slot is set to null rather than removed, which is why the loops in
            // getAllConnections skip null entries.
            prefd[i] = null;
        }

        if(emSteps != null){
            // When no match was found the row stays null, so neither list counts or injects it.
            emStepsView = new AppsDeviceModel(this, getContext()).getVelteVoSteps(getActivity(), pedometerUser, inflater, emSteps);
        }
    }

    private void getAllConnections() {
        //All connected apps and devices
        VelteVoAPI.sharedAPI().getConnections(context, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Parse the response of the API
                    ObjectMapper mapper = new ObjectMapper();
                    // A parse failure throws IOException, which is only logged, leaving the lists
                    // as they were.
                    connections = mapper.readValue(response, ConnectionsModel.class);

                    // Calculate "Connected" and available section based on
                    // existing connections minus duplicate preferred
                    if(connections != null) {
                        getPreferredEM(connections);

                        ConnectionsModel.Connected[] econ;
                        ConnectionsModel.Connection[] acon;

                        if(currentText == null){
                            currentText = "";
                        }

                        // Search mode: existing entries, then preferred and available entries, are
                        // kept when their keywords contain the text case-insensitively, so "Fit"
                        // matches "fitbit tracker". Here preferred entries are not checked against
                        // existing ones.
                        if(currentText.length() > 0)
                        {
                            List<ConnectionsModel.Connected> conTemp = new ArrayList<>();
                            for(ConnectionsModel.Connected con : connections.getExisting()) {
                                if( con.getConnection().getKeywords().toLowerCase().contains(currentText.toLowerCase()))
                                {
                                    conTemp.add(con);
                                }
                            }

                            List<ConnectionsModel.Connection> avTemp = new ArrayList<>();
                            for(ConnectionsModel.Connection con : connections.getPreferred()){

                                // Skips the slot nulled by getPreferredEM and the fixed-id
                                // connection, which is shown only as the special row.
                                if(con != null && !con.getNetworkId().equals("6473924464345179"))
                                {
                                    if(con.getKeywords().toLowerCase().contains(currentText.toLowerCase()) )
                                    {
                                        avTemp.add(con);
                                    }
                                }
                            }
                            for(ConnectionsModel.Connection con : connections.getAvailable()){

                                if( con.getKeywords().toLowerCase().contains(currentText.toLowerCase()) )
                                {
                                    avTemp.add(con);
                                }
                            }
                            econ = conTemp.toArray(new ConnectionsModel.Connected[0]);
                            acon = avTemp.toArray(new ConnectionsModel.Connection[0]);
                        }
                        else
                        {
                            // No search text: every existing entry is shown, and a preferred entry
                            // is offered only if no existing entry has its network id. For
                            // example, with preferred A and B and B already existing, the
                            // available list is A followed by all available entries.
                            econ = connections.getExisting();
                            List<ConnectionsModel.Connection> avTemp = new ArrayList<>();
                            for(ConnectionsModel.Connection con : connections.getPreferred()){
                                if(con != null && !con.getNetworkId().equals("6473924464345179")){
                                    boolean connected = false;
                                    for(ConnectionsModel.Connected connection : connections.getExisting()){
                                        if(connection.getConnection().getNetworkId().equals(con.getNetworkId())){
                                            connected = true;
                                            break;
                                        }
                                    }
                                    if(!connected){
                                        avTemp.add(con);
                                    }
                                }
                            }
                            avTemp.addAll(Arrays.asList(connections.getAvailable()));
                            acon = avTemp.toArray(new ConnectionsModel.Connection[0]);
                        }

                        // Populate the views (or hide if empty)
                        toggleIfAny(connected, econ.length + (pedometerUser && emStepsView != null ? 1 : 0));
                        toggleIfAny(available, acon.length + (!pedometerUser && emStepsView != null ? 1 : 0));
                        // Adapters are rebuilt on every load, and the steps row is injected after
                        // the adapter is set.
                        connected.setAdapter(new ExistingAppsDevicesAdapter(AppsDevicesFragment.this, inflater, econ));
                        available.setAdapter(new AvailableAppsDevicesAdapter(AppsDevicesFragment.this, inflater, acon));
                        if(pedometerUser && emStepsView != null){
                            connected.injectContainerView(emStepsView);
                        }else if(emStepsView != null){
                            available.injectContainerView(emStepsView);
                        }
                        if(emStepsView != null) {
                            emStepsView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A later load can reset emSteps to null before the click
                                    // runs.
                                    if(emSteps == null){
                                        return;
                                    }
                                    VelteVoAPI.sharedAPI().getConnectionDetail(view.getContext(), emSteps.getNetworkId(), new EMAPIResponseHandler(){
                                        @Override
                                        public void onSuccess( String response ) {
                                            super.onSuccess(response);
                                            try{
                                                // Parse the response of the API
                                                ObjectMapper mapper = new ObjectMapper();
                                                ConnectionsModel.ConnectionDetails con = mapper.readValue(response, ConnectionsModel.ConnectionDetails.class);
                                                if(con != null){
                                                    AppsDevicesDetailDialog dialog = new AppsDevicesDetailDialog(AppsDevicesFragment.this, inflater.getContext(), con);
                                                    dialog.show();
                                                    Window dialogWindow = dialog.getWindow();
                                                    // The dialog is sized to fill the screen after
                                                    // show().
                                                    dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                    // Clearing these two flags lets the dialog window
                                                    // take focus and show the soft keyboard.
                                                    dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                                    dialog.setVelteVoStepsDialog(getActivity(), pedometerUser);
                                                }
                                            }catch(Exception e){

                                            }
                                        }
                                        @Override
                                        public void onFailure(Throwable e, String response) {
                                            super.onFailure(e, response);
                                        }
                                    });
                                }
                            });
                        }
                    }
                } catch ( IOException e){
                    Log.w("VelteVo", e.toString());

                }
            }

            // A failed load leaves the current lists on screen.
            @Override
            public void onFailure(Throwable e, String response) {
            }
        });
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) { /* Not used */ }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if( available != null){
            // Re-reads the pedometer flag before reloading, so a changed preference moves the
            // steps row on this reload.
            checkVelteVoPedometer();
            getAllConnections();
        }
    }

    private void toggleIfAny( View v, int length ) {
        // GONE for a count of zero so an empty section takes no space; any other count shows it.
        v.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
        v.postInvalidate();
    }
}
