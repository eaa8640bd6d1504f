/*
 * Shows the details of one app or device connection: name, icon, member count, what it syncs, its
 * alias apps, who is connected and when it last synced, plus buttons to sync, connect, disconnect
 * or open a companion app. The constructor settles which connection to show and the starting
 * button state, populateInnerView inflates the layout, and show() then runs setUpActions once to
 * bind the views and wire the listeners. The sync button starts a server sync and then polls the
 * connection detail every 5 seconds until its last update time changes. setVelteVoStepsDialog can
 * then replace the sync button's handler with a pedometer on/off toggle.
 */
package org.veltevo.veltevo2.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.SignUpFacebookActivity;
import org.veltevo.veltevo2.adapters.AppsDeviceOtherAppAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.AppsDeviceModel;
import org.veltevo.veltevo2.models.ConnectionsModel;
import org.veltevo.veltevo2.pedometer.GoogleFitConnector;
import org.veltevo.veltevo2.util.CalendarUtil;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.StringUtil;

/**
 * Uses the action, prev, title, inflater and context members, which are not declared here and so
 * come from ModalDialog.
 */
public class AppsDevicesDetailDialog extends ModalDialog {
    /**
     * icon, sync and synced are only assigned in setUpActions, so they are null until the dialog
     * has been shown once.
     */
    private ImageView icon;
    private Button sync;
    private TextView synced;
	/**
	 * Null when the user has no connection to this network, which hides the who, synced and
	 * disconnect views and starts the button in the CONNECT state.
	 */
	private final ConnectionsModel.Connected connected;
	/**
	 * The preferred connection, or the available one when there is no preferred one; if both are
	 * null, setUpActions dismisses the dialog.
	 */
	private ConnectionsModel.Connection connection;
    private final ConnectionsModel.ExtraAppInfo extraAppInfo;
    /**
     * True while no sync poll is running; the 5-second poll keeps rescheduling itself only while
     * this is false.
     */
    private boolean syncedUp = true;
    /**
     * Root of the inflated detail layout; setUpActions looks up all its child views inside it.
     */
    private View view;
    /**
     * Current button state; its id indexes both AppsDeviceModel.ids and AppsDeviceModel.labels.
     */
    private AppsDeviceModel.ButtonState state;
    /**
     * Makes setUpActions run once, so showing the dialog again does not add the alias rows a
     * second time or rewire the listeners.
     */
    private boolean completedSetup = false;
    /**
     * Tracks whether the pedometer is on, and is flipped only when a pedometer prompt is
     * confirmed.
     */
    private boolean pedo = false;

    /**
     * Kept so it can be passed on to ConnectAppsDevicesDialog and restored after cancel() clears
     * it.
     */
    private final DialogInterface.OnDismissListener dismisser;

	/** Create a dialog
     */
	public AppsDevicesDetailDialog(final DialogInterface.OnDismissListener dismisser, Context context,
            ConnectionsModel.ConnectionDetails connect) {
		super(context);
        this.dismisser = dismisser;
        connected = connect.getConnected();

		// The preferred connection is chosen first, and the available one is used only when there
		// is no preferred one.
		connection = connect.getPreferred();
		if (connection == null)
			connection = connect.getAvailable();

        extraAppInfo = connect.getExtraAppInfo();
        // With no connected record the button offers CONNECT; otherwise AppsDeviceModel derives
        // the state from the connected record.
        state = connected == null ? AppsDeviceModel.ButtonState.CONNECT
                : AppsDeviceModel.GetButtonStateForConnected(connected);
        // The same listener is handed to a nested connect dialog, so whichever of the two dialogs
        // closes, the caller is notified.
        setOnDismissListener(dismisser);
	}

    /**
     * Hides the action button and sets prev to the back label but makes it fully transparent, so
     * it keeps its space in the layout without being seen. The view it returns is stored, and it
     * must exist before setUpActions runs, because that method finds every child inside it.
     */
    @Override
    public View populateInnerView(LayoutInflater inflater) {
        action.setVisibility(View.GONE);

        prev.setText(R.string.back);
        prev.setAlpha(0);
        view = inflater.inflate(R.layout.dialog_app_device_detail,
                null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public void show() {
        // The base show() runs first so the dialog is on screen before setUpActions touches the
        // views inside view.
        super.show();
        if (!completedSetup)
            setUpActions();
    }

    /**
     * Keeps the state field and the sync button's look in step; for example, a state whose id is 2
     * picks ids[2] as the background and labels[2] as the text.
     */
    private void setState(AppsDeviceModel.ButtonState bs) {
        state = bs;
        sync.setBackgroundResource(AppsDeviceModel.ids[state.getId()]);
        sync.setText(AppsDeviceModel.labels[state.getId()]);
    }

    /**
     * Binds every view to the chosen connection and wires the extra, disconnect and sync buttons.
     * It sets the sync field that setState and setVelteVoStepsDialog need.
     */
    private void setUpActions() {
        TextView about = (TextView) view.findViewById(R.id.app_detail_about);
        TextView description = (TextView) view.findViewById(R.id.app_detail_about_desc);
        TextView extraText = (TextView) view.findViewById(R.id.app_detail_extra_desc);
        TextView whatSync = (TextView) view.findViewById(R.id.app_detail_what_sync);
        TextView whatSyncedDesc = (TextView) view.findViewById(R.id.app_detail_what_sync_detail);
        TextView name = (TextView) view.findViewById(R.id.app_detail_name);
        TextView who = (TextView) view.findViewById(R.id.app_detail_who);
        synced = (TextView) view.findViewById(R.id.app_detail_synced);
        TextView sisterApps = (TextView) view.findViewById(R.id.app_detail_other_apps);
        LinearLayout sisterAppsList = (LinearLayout) view.findViewById(R.id.app_detail_other_list);
        icon = (ImageView) view.findViewById(R.id.app_detail_icon);
        TextView userAmounts = (TextView) view.findViewById(R.id.app_detail_user_amnt);
        sync = (Button) view.findViewById(R.id.app_device_sync);
        Button extraButton = (Button) view.findViewById(R.id.app_detail_extra_button);
        Button disconnect = (Button) view.findViewById(R.id.app_detail_disconnect);

        // Applies the state chosen in the constructor without reassigning it.
        sync.setBackgroundResource(AppsDeviceModel.ids[state.getId()]);
        sync.setText(AppsDeviceModel.labels[state.getId()]);

        // When there is no connection the dialog dismisses itself, but the block on connected
        // further down still runs afterwards.
        if (connection != null) {
        // The member-count string takes the number of users first and then the connection name.
        userAmounts
                .setText(String
                        .format(getString(R.string.app_detail_members), connection.getNumberOfUsers(),
                                connection.getName()));

                DrawingUtils.setImageUrl(icon, connection.getImageUrl());
                    title.setText(connection.getName());
                    name.setText(connection.getName());
                    description.setText(connection.getDescription());
                    about.setText(String.format(getString(R.string.app_detail_about), connection.getName()));
                    // The extra text and its button only appear when the user is connected and the
                    // connection brings extra app info.
                    if (connected != null && extraAppInfo != null) {
                        extraText.setText(extraAppInfo.Description);
                        extraText.setVisibility(View.VISIBLE);

                        extraButton.setText(extraAppInfo.ButtonText);
                        extraButton.setVisibility(View.VISIBLE);

                        extraButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
                                // Tries to open the companion app through its launch URL; when no
                                // activity can handle that URL, it falls back to the store URL.
                                try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extraAppInfo.AppLaunchUrl));
								getContext().startActivity(intent);
                                }
                                catch (ActivityNotFoundException e) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extraAppInfo.AndroidStoreUrl));
                                    getContext().startActivity(intent);
                                }
							}
						});
                    }
                // Builds a bulleted list with a blank line between items and none after the last.
                // For example, two items A and B give "&bull; A <br><br>&bull; B".
                if (connection.getWhatWeSync().length > 0) {
                    String html = "";
                    for (int i = 0; i < connection.getWhatWeSync().length; i++) {
                        if (i == connection.getWhatWeSync().length - 1)
                            html = html
                                    + String.format("&bull; %s", connection.getWhatWeSync()[i]);
                        else
                            html = html
                                    + String.format("&bull; %s <br><br>", connection.getWhatWeSync()[i]);

                    }

                    // Html.fromHtml turns the bullet entities and br tags into a styled bulleted
                    // list.
                    whatSyncedDesc.setText(Html.fromHtml(html));
                }
                else {
                    // With nothing in the sync list, both the heading and the empty body are
                    // hidden.
                    whatSyncedDesc.setVisibility(View.GONE);
                    whatSync.setVisibility(View.GONE);
                }

                if (connection.getAliases() != null && connection.getAliases().length > 0) {
                    // The adapter is used only to build the row views, which are added straight
                    // into the LinearLayout; a null convertView makes each row a fresh view.
                    AppsDeviceOtherAppAdapter others = new AppsDeviceOtherAppAdapter(LayoutInflater.from(whatSync
                            .getContext()), connection.getAliases());
                    for (int i = 0; i < others.getCount(); i++) {
                        sisterAppsList.addView(others.getView(i, null, sisterAppsList));
                    }
                }
                else {
                    sisterApps.setVisibility(View.GONE);
                    sisterAppsList.setVisibility(View.GONE);
                }

                disconnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks for confirmation before disconnecting; cancel only closes the
                        // prompt.
                        final DialogGeneric generic = new DialogGeneric(context);
                        generic.setMessage(R.string.app_disconnect_prompt);
                        generic.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                generic.dismiss();
                            }
                        });
                        generic.setPositiveButton(context.getString(R.string.app_detail_disconnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Deletes the connection on the server, and the prompt closes
                                // whether the request succeeds or fails.
                                VelteVoAPI.sharedAPI().deleteConnection(sync.getContext(), connection.getNetworkId(), new EMAPIResponseHandler() {
                                    @Override
                                    public void onSuccess(String response) {
                                        super.onSuccess(response);
                                        generic.dismiss();
                                    }

                                    @Override
                                    public void onFailure(Throwable e, String response) {
                                        super.onFailure(e, response);
                                        generic.dismiss();
                                    }
                                });
                                // The detail dialog closes right away without waiting for the
                                // delete response, so its dismiss listener fires before the server
                                // answers.
                                dismiss();
                            }
                        });
                        generic.show();
                    }
                });

                // Connections with this one network id get no sync button; the else branch hides
                // both the button and the synced text.
                if (!connection.getNetworkId().equals("6473924464345094")) {
                    sync.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A sync starts only from the SYNC state and only when no earlier poll
                            // is still running.
                            if (state.getId() == AppsDeviceModel.ButtonState.SYNC.getId() && syncedUp) {
                                Toast.makeText(sync.getContext(),
                                        sync.getResources().getString(R.string.app_syncing), Toast.LENGTH_LONG)
                                        .show();
                                final long syncedDown;
                                // The baseline for spotting that the sync is done is the server's
                                // last update time, or the current time when there is none yet.
                                if (connected.getLastUpdate() == null) {
                                    syncedDown = System.currentTimeMillis();
                                }
                                else
                                    syncedDown = CalendarUtil.getServerTimeInMillis(connected.getLastUpdate());
                                // Clearing this flag starts the poll loop below, and the loop
                                // keeps going until a response sets it back to true.
                                syncedUp = false;
                                setState(AppsDeviceModel.ButtonState.SYNCING);

                                // The synced text shows a waiting message until a poll sees a new
                                // last update time.
                                synced.setText(getString(R.string.app_device_hang));

                                // Start the sync, then poll for its completion every 5 seconds
                                VelteVoAPI.sharedAPI().syncConnection(icon.getContext(),
                                        connection.getNetworkId(),
                                        new EMAPIResponseHandler() {
                                            // A successful sync request only resets the button to
                                            // SYNC; the poll goes on until it sees a changed last
                                            // update time.
                                            @Override
                                            public void onSuccess(String response) {
                                                super.onSuccess(response);
                                                setState(AppsDeviceModel.ButtonState.SYNC);
                                            }

                                            @Override
                                            public void onFailure(Throwable e, String response) {
                                                // A failed sync request shows FIX_IT but does not
                                                // stop the poll, because syncedUp stays false.
                                                super.onFailure(e, response);
                                                setState(AppsDeviceModel.ButtonState.FIX_IT);
                                            }
                                        });

                                // Polls every 5000 ms while syncedUp is false, and each tick sends
                                // a new detail request without waiting for the last one.
                                sync.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!syncedUp) {
                                            // Get Connection detail and check whether its last update has changed
                                            VelteVoAPI.sharedAPI().getConnectionDetail(
                                                    sync.getContext(), connection.getNetworkId(),
                                                    new EMAPIResponseHandler() {
                                                        @Override
                                                        public void onSuccess(String response) {
                                                            super.onSuccess(response);
                                                            try {
                                                                // Jackson maps the response JSON onto
                                                                // ConnectionDetails; a parse error lands in the
                                                                // IOException handler.
                                                                ObjectMapper mapper = new ObjectMapper();
                                                                ConnectionsModel.ConnectionDetails con = mapper
                                                                        .readValue(
                                                                                response,
                                                                                ConnectionsModel.ConnectionDetails.class);
                                                                if (con != null) {

                                                                    // A value of 0 counts as no update. Completion needs
                                                                    // a nonzero time different from the baseline: with a
                                                                    // baseline of 1000, a response of 1000 keeps
                                                                    // polling, while 2000 marks the sync done.
                                                                    final long syncedDone = CalendarUtil.getServerTimeInMillis(con.getConnected().getLastUpdate());
                                                                    if (syncedDone != 0 && syncedDone != syncedDown) {
                                                                        syncedUp = true;
                                                                        // Copies the new times into the shared connected
                                                                        // record so the synced text and later syncs use
                                                                        // them.
                                                                        connected.setLastUpdate(con.getConnected().getLastUpdate());
                                                                        connected.setFriendlyLastUpdate(con.getConnected().getFriendlyLastUpdate());
                                                                        synced.setText(StringUtil.capitalizeFirst(connected.getFriendlyLastUpdate()));
                                                                        setState(AppsDeviceModel.ButtonState.SYNC);
                                                                    }
                                                                }
                                                            }
                                                            catch (IOException e) {
                                                                // A response that cannot be parsed stops the poll
                                                                // and shows FIX_IT.
                                                                syncedUp = true;
                                                                setState(AppsDeviceModel.ButtonState.FIX_IT);
                                                                return;
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable e, String response) {
                                                            super.onFailure(e, response);
                                                            // A failed detail request also stops the poll, and
                                                            // FIX_IT is shown unless the connection has the
                                                            // excluded network id.
                                                            syncedUp = true;
                                                            setState(AppsDeviceModel.ButtonState.FIX_IT);
                                                            if (connection.getNetworkId()
                                                                    .equals("6473924464345094")) {
                                                                setState(AppsDeviceModel.ButtonState.SYNC);
                                                            }
                                                        }
                                                    });

                                            // Schedules the next tick only while syncedUp is still
                                            // false, so the loop ends as soon as a response sets
                                            // it to true.
                                            sync.postDelayed(this, 5000);
                                        }
                                    }
                                }, 5000);
                            }
                            else if (state.getId() == AppsDeviceModel.ButtonState.SYNCING.getId()) {
                                // Already syncing, show the syncing message again
                                Toast.makeText(sync.getContext(),
                                        sync.getResources().getString(R.string.app_syncing), Toast.LENGTH_LONG)
                                        .show();
                            }
                            else if (state.getId() == AppsDeviceModel.ButtonState.CONNECT.getId()) {

                                // A connection named Facebook goes to the Facebook sign-up
                                // activity in apps-and-devices mode instead of the generic connect
                                // dialog.
                                if (connection.getName().equals("Facebook")) {
                                    Intent intent = new Intent(inflater.getContext(), SignUpFacebookActivity.class);
                                    intent.putExtra(SignUpFacebookActivity.FACEBOOK_SIGNUP_LAUNCH_MODE, SignUpFacebookActivity.APPS_AND_DEVICES);
                                    inflater.getContext().startActivity(intent);
                                }
                                else {

                                    // Show connection details
                                    ConnectAppsDevicesDialog dialog = new ConnectAppsDevicesDialog(dismisser,
                                            icon.getContext(), connection.getShortCode(), connection.getName());
                                    dialog.setOnDismissListener(dismisser);
                                    dialog.show();
                                    // -1 is MATCH_PARENT, so the connect dialog fills the screen
                                    // in both directions.
                                    dialog.getWindow().setLayout(-1, -1);
                                    // Clearing both flags lets the connect dialog's window take
                                    // focus and use the soft keyboard.
                                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                                }
                            }
                            // Redraws the button from state after every branch, which covers the
                            // branches that never call setState.
                            sync.setBackgroundResource(AppsDeviceModel.ids[state.getId()]);
                            sync.setText(AppsDeviceModel.labels[state.getId()]);
                        }
                    });
                }
                else {
                	// This network has no manual sync
                    DrawingUtils.show(synced, false);
                    DrawingUtils.show(sync, false);
                }
            }
            else {
            // Something bad happened
            dismiss();
            }

            // Runs whether or not a connection was found, and is the only place the who and synced
            // text is filled in when the dialog first opens.
            if (connected != null) {
                who.setText(connected.getConnectedAsName());
                synced.setText(StringUtil.capitalizeFirst(connected.getFriendlyLastUpdate()));
            } else {
                who.setVisibility(View.GONE);
                synced.setVisibility(View.GONE);
                disconnect.setVisibility(View.GONE);
            }
            // Set even when the dialog dismissed itself, so setup is never tried again.
            completedSetup = true;
    }

    /**
     * Handle enabling and disabling of veltevo steps.
     *
     */
    public void setVelteVoStepsDialog(final Activity activity, boolean usesPedometer) {
        // Must be called after the dialog has been shown, because sync is only assigned in
        // setUpActions. It replaces the sync handler set there with a pedometer toggle.
        if (usesPedometer) {
            setState(AppsDeviceModel.ButtonState.DISCONNECT);
        } else {
            setState(AppsDeviceModel.ButtonState.CONNECT);
        }
        // Starts the toggle from the caller's value; the listener below reads and flips this
        // field, not the argument.
        pedo = usesPedometer;
        // Replaces the sync listener set in setUpActions, so the server sync flow no longer runs
        // from this button.
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the pedometer is on, the button offers to turn it off, and the other branch
                // offers to turn it on.
                if (pedo) {
                    setState(AppsDeviceModel.ButtonState.DISCONNECT);
                    final DialogGeneric dg = new DialogGeneric(activity);
                    // The prompt cannot be cancelled, so the user has to answer yes or no.
                    dg.setCancelable(false);
                    dg.setNegativeButton(R.string.no, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dg.dismiss();
                        }
                    });
                    dg.setPositiveButton(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Mode 0 is MODE_PRIVATE. commit() writes synchronously before Google
                            // Fit is disconnected.
                            SharedPreferences prefs = activity.getSharedPreferences("pedo_prefs", 0);
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("pedo_user", false);
                            edit.commit();
                            setState(AppsDeviceModel.ButtonState.CONNECT);
                            GoogleFitConnector.getInstance(activity).disconnect();
                            dg.dismiss();
                            // pedo flips only on yes; no closes the prompt and leaves the
                            // pedometer as it was.
                            pedo = !pedo;
                        }
                    });
                    dg.setMessage(R.string.app_disconnect_prompt);
                    dg.show();
                } else {
                    setState(AppsDeviceModel.ButtonState.CONNECT);
                    final DialogGeneric dg = new DialogGeneric(activity);
                    dg.setCancelable(false);
                    dg.setNegativeButton(R.string.no, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dg.dismiss();
                        }
                    });
                    dg.setPositiveButton(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences prefs = activity.getSharedPreferences("pedo_prefs", 0);
                            SharedPreferences.Editor edit = prefs.edit();
                            // Records that the user has the pedometer on, the reverse of the
                            // branch above.
                            edit.putBoolean("pedo_user", true);
                            edit.commit();
                            setState(AppsDeviceModel.ButtonState.DISCONNECT);
                            // Connects Google Fit only after the preference has been saved.
                            GoogleFitConnector.getInstance(activity).connect();
                            dg.dismiss();
                            pedo = !pedo;
                        }
                    });
                    dg.setMessage(R.string.pedometer_message);
                    dg.show();
                }
            }
        });
    }

    private String getString(int res) {
        // Resolves strings through the inflater's context.
        return inflater.getContext().getString(res);
    }

    @Override
    public void cancel() {
        // The dismiss listener is called directly here and held back for the dismiss that
        // super.cancel() triggers, so on cancel it runs once.
        if (dismisser != null)
            dismisser.onDismiss(this);
        // Clearing the listener stops the dismiss that super.cancel() triggers from calling it a
        // second time.
        setOnDismissListener(null);
        super.cancel();
        // Putting the listener back means a later dismiss() still notifies the caller.
        setOnDismissListener(dismisser);
    }

}
