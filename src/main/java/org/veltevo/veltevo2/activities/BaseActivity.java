/*
 * Base for the app's activities: on creation it sets up Mixpanel and registers one system receiver
 * and four local broadcast receivers, and onDestroy flushes Mixpanel, unregisters the same five
 * and cancels this activity's API requests, so subclasses must let both super calls run.
 * Connection state flows from the network broadcast and onStart through checkConnectionStatus into
 * setConnectionStatus, which toggles a no_connection_view overlay and the action bar only when the
 * state changes. Photo picking spans several calls: choosePhoto stores the handler and shows an
 * option list, a choice starts the gallery or camera with request code 100, and onActivityResult
 * decodes the image in the background and returns it to the stored handler. Data-modified
 * broadcasts are unpacked and passed to handleDataModified, which subclasses override.
 */
package org.veltevo.veltevo2.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.veltevo.veltevo2.Application;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.dialogs.EMProgressDialog;
import org.veltevo.veltevo2.interfaces.GoogleAnalyticsScreenSetter;
import org.veltevo.veltevo2.models.Person;
import org.veltevo.veltevo2.pedometer.GoogleFitConnector;
import org.veltevo.veltevo2.push.airship.AirshipIntentReceiver;
import org.veltevo.veltevo2.util.CustomActionBar;
import org.veltevo.veltevo2.util.ResourceUtils;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Basic activity that all other activities inherit from.
 * Contains code for showing/hiding the progress bar and the no-connection view.
 * Also: app-level broadcast receivers for:
 *   - network state change (asks Application for the connection state and shows/hides the no-connection view)
 *   - killing all activities
 *   - signup type changes
 *   - data modified notifications
 *   - push messages
 */

public abstract class BaseActivity extends Activity implements GoogleAnalyticsScreenSetter {

    protected CustomActionBar bar;
    /**
     * Last connection state applied to the screen; it starts true, so the overlay is only touched
     * once a lost connection is reported.
     */
    private boolean mHasConnection = true;
    /**
     * Set from the pedometer preference and from the user's answer in requestPedometer.
     */
    private boolean usesPedometer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because the mixpanel field stays null until this call and onDestroy and
        // the track methods dereference it.
        initMixpanel();

        VelteVoAPI.sharedAPI().getAdvertisingId(getApplicationContext());

        // register for appwide, app data-specific broadcasts
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        // The connectivity receiver uses the context-level registerReceiver because the system
        // sends CONNECTIVITY_ACTION, while the other four use the local manager; onDestroy must
        // unregister each through the same manager.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mLocalBroadcastManager.registerReceiver(killReceiver,
                new IntentFilter("org.veltevo.veltevo.killallactivities"));

        mLocalBroadcastManager.registerReceiver(signupTypeChange,
                new IntentFilter("org.veltevo.veltevo.signup.change"));

        // receive data modified indications for any object feeds
        mLocalBroadcastManager.registerReceiver(dataModifiedReceiver,
                new IntentFilter("org.veltevo.veltevo.data_modified"));

        // receive urban airship push messages
        mLocalBroadcastManager.registerReceiver(urbanPushMessages,
                new IntentFilter("org.veltevo.veltevo.push.received"));

        // Uses this activity's own ConnectivityManager check, not the Application state; with no
        // connected network at creation, a blocking dialog is shown that finishes the activity.
        if (hasConnection() == false) {
            showNoNetworkAlert();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Re-applies the Application's connection state each time the activity becomes visible.
        checkConnectionStatus();
    }

    @Override
    public void onDestroy() {

        // flush mixpanel
        mixpanel.flush();

        // Removes exactly the five receivers added in onCreate, the network one through the
        // context-level call it was registered with.
        unregisterReceiver(networkStateReceiver);
        mLocalBroadcastManager.unregisterReceiver(killReceiver);
        mLocalBroadcastManager.unregisterReceiver(signupTypeChange);
        mLocalBroadcastManager.unregisterReceiver(dataModifiedReceiver);
        mLocalBroadcastManager.unregisterReceiver(urbanPushMessages);
        VelteVoAPI.cancelRequests(this);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports each resume to Google Analytics under the subclass's simple name, e.g.
        // "ForgotPasswordActivity".
        postScreenName(this, this.getClass().getSimpleName());
    }


    // requestcode for choosing a photo = 100
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // forward to facebook sdk
        Session s = Session.getActiveSession();
        // Results reach the Facebook session only when one is active; request code 10 then also
        // sends a local broadcast so a listener can react to the publish-permission result.
        if (s != null) {
            s.onActivityResult(this, requestCode, resultCode, data);

            switch (requestCode) {
                case 10:
                    Intent i = new Intent("broadcast_facebook_publish_permission_result");
                    mLocalBroadcastManager.sendBroadcast(i);
                    break;
                default:
                    break;
            }
        }

        // Choose Photo activity
        if (requestCode == 100 && choosePhotoHandler != null) {
            // With request code 100 and a stored handler: RESULT_OK decodes off the UI thread and
            // delivers the bitmap to onGotPhoto on the UI thread, RESULT_CANCELED calls onCancel,
            // and any other result code calls neither.
            if (resultCode == RESULT_OK) {
                AsyncTask<Intent, Void, Bitmap> task = new AsyncTask<Intent, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Intent... dataArray) {

                        // A null result intent still arrives as a one-element array holding null,
                        // which getImageFromCaptureResult treats as a camera capture.
                        if (dataArray != null && dataArray.length > 0) {
                            Intent data = dataArray[0];
                            return getImageFromCaptureResult(data);
                        } else {
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        choosePhotoHandler.onGotPhoto(bitmap);
                    }
                };
                task.execute(data);
            } else if (resultCode == RESULT_CANCELED) {
                choosePhotoHandler.onCancel();
            }
        }

        // Every result, whatever its request code, is also passed to the Google Fit connector.
        GoogleFitConnector.getInstance(this).onActivityResult(requestCode, resultCode);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's wrapper for every subclass.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }


    /**
     * True only when an active network exists and reports connected; used at creation, while later
     * checks read the Application's state.
     */
    protected boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Non-cancelable alert whose only button dismisses it and finishes the activity, so the user
     * cannot stay on the screen past it.
     */
    private void showNoNetworkAlert() {

        Resources resources = getResources();
        String title = resources.getString(R.string.error_title_network_not_available);

        String message = resources.getString(R.string.error_message_network_not_available);

        final DialogGeneric dlg = new DialogGeneric(this);
        dlg.setMessage(message);
        dlg.setTitle(title);
        dlg.setCancelable(false);
        dlg.setNegativeButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finish();
            }
        });
        dlg.show();
    }


    public void checkConnectionStatus() {
        setConnectionStatus(((Application) getApplication()).hasConnection());
    }

    private void setConnectionStatus(final boolean hasConnection) {
        // Does nothing when the state is unchanged. Example: mHasConnection true, called with
        // false: overlay shown, action bar hidden, flag stored as false; a second call with false
        // then does nothing.
        if (hasConnection != mHasConnection) {

            // View changes run on the UI thread, and mHasConnection is updated inside the
            // runnable, after the views change.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    RelativeLayout noConnection = (RelativeLayout) findViewById(R.id.no_connection_view);

                    // Layouts without no_connection_view are left alone, but the new state is
                    // still recorded.
                    if (noConnection != null) {
                        if (hasConnection) {
                            noConnection.setVisibility(View.GONE);
                            ActionBar ab = getActionBar();
                            if (ab != null) {
                                ab.show();
                            }
                        } else {
                            noConnection.setVisibility(View.VISIBLE);
                            ActionBar ab = getActionBar();
                            if (ab != null) {
                                ab.hide();
                            }
                        }
                    }

                    mHasConnection = hasConnection;
                }
            });
        }
    }

    //
    // progress bar
    //

    private EMProgressDialog progressDialog;

    /**
     * Showing reuses the current dialog or creates one; hiding dismisses it and drops the
     * reference, so the next show builds a new one. Hiding when none is shown does nothing.
     */
    public void showProgressBar(boolean shouldShow) {
        if (shouldShow) {
            if (progressDialog == null) {
                progressDialog = new EMProgressDialog(this);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    /**
     * Post info to Google Analytics if possible
     *
     * @param context - context from calling activity
     * @param info    - String to be passed to GA
     * @return boolean indicating successful GA post
     */
    @Override
    public boolean postScreenName(Context context, String info) {
        // Any NullPointerException while getting the tracker or sending is logged and turned into
        // a false return instead of a crash.
        try {
            Tracker t = ((org.veltevo.veltevo2.Application) getApplication()).getTracker();
            t.setScreenName(info);
            t.send(new HitBuilders.ScreenViewBuilder().build());
            return true;
        } catch (NullPointerException e) {
            Log.e("VelteVo", info + " failed on Google Analytics post");
            return false;
        }
    }


    //
    // action bar
    //
    protected void setActionBarIcon(int res) {
        // No-op when the window has no action bar.
        if (getActionBar() != null)
            getActionBar().setIcon(res);
    }


    //
    // mixpanel
    //

    private MixpanelAPI mixpanel;
    private String MP_TOKEN = "YOUR_MIXPANEL_TOKEN";

    private void initMixpanel() {
        mixpanel = MixpanelAPI.getInstance(
                getApplicationContext(),
                MP_TOKEN
        );
    }

    /**
     * Tracks with an empty property object; initMixpanel must have run in onCreate.
     */
    public void mixpanelTrackEvent(String eventID) {
        mixpanel.track(eventID, new JSONObject());
    }

    public void mixpanelTrack(String eventID, JSONObject eventData) {
        mixpanel.track(eventID, eventData);
        Log.e("VelteVo", eventID + " added to Mixpanel post");
    }

    /**
     * Aliases, identifies the people profile and sets the PersonId property, all with the same
     * person id.
     */
    public void mixpanelTrackPerson(String eventID, Person person) {
        mixpanel.alias(person.getPersonId(), null);
        mixpanel.getPeople().identify(person.getPersonId());
        mixpanel.getPeople().set("PersonId", person.getPersonId());
    }

    //
    // choose photo
    //

    public static class ChoosePhotoHandler {

        /**
         * Called when user takes or picks a photo.
         */
        public void onGotPhoto(Bitmap photo) {

        }

        /**
         * Called when user chooses to delete the currently set image
         */
        public void onDeletePhoto() {

        }

        /**
         * Called with an integer index of the other option chosen
         */
        public void onExtraOptionChosen(int optionChosen) {

        }

        /**
         * Called if action is canceled
         */
        public void onCancel() {

        }
    }

    /**
     * Handler for the current photo request; set by choosePhoto and read when the code-100 result
     * returns, so a later choosePhoto call replaces the one an earlier request would notify.
     */
    private ChoosePhotoHandler choosePhotoHandler;

    /**
     * Starts the gallery picker or the camera for a photo;
     * the result arrives in onActivityResult with request code 100
     */
    private void choosePhoto(boolean bFromGallery) {

        // The gallery path wraps a GET_CONTENT image intent in a chooser and needs no temp file,
        // since the result is read from the returned data URI. If no app handles image capture,
        // the camera path starts nothing and calls no handler.
        if (bFromGallery) {

            Intent getPhotoIntent = new Intent();
            getPhotoIntent.setType("image/*");
            getPhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
            Intent picker = Intent.createChooser(getPhotoIntent, "Select Photo");
            startActivityForResult(picker, 100);

        } else {
            // check to make sure camera is available
            if (isIntentAvailable("android.media.action.IMAGE_CAPTURE")) {

                // The prefix is JPEG_ followed by the local date and time in yyyyMMdd_HHmmss form
                // and an underscore; createTempFile adds a unique part and the .jpg suffix in the
                // public Pictures directory.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                try {
                    File image = File.createTempFile(imageFileName, ".jpg", storageDir);

                    Intent takePhotoIntent = new Intent();
                    takePhotoIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Kept because the result step decodes a camera picture from this file, not
                    // from the returned intent.
                    tmpPhoto = image.getAbsolutePath();
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                    startActivityForResult(takePhotoIntent, 100);

                } catch (IOException e) {
                    // On failure nothing is started and the handler is not called; only a toast is
                    // shown.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.write_photo_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private String tmpPhoto; // for camera capture result

    /**
     * A null intent, or an action of IMAGE_CAPTURE or "inline-data", counts as camera and reads
     * tmpPhoto; a non-null intent with no action counts as gallery and reads its data URI. Both go
     * through ResourceUtils.getScaledImage with 640.
     */
    private Bitmap getImageFromCaptureResult(Intent onResultData) {
        boolean isCamera;
        if (onResultData == null) {
            isCamera = true;
        } else {
            final String action = onResultData.getAction();
            if (action == null) {
                isCamera = false;
            } else {
                isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("inline-data");
            }
        }

        return !isCamera ? ResourceUtils.getScaledImage(this, onResultData.getData(), 640) : ResourceUtils.getScaledImage(this, tmpPhoto, 640);
    }

    /**
     * True when at least one activity resolves for the action with the default category.
     */
    private boolean isIntentAvailable(String action) {

        final PackageManager packageManager = getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Same as the full overload with an empty list of extra options.
     */
    public void choosePhoto(final boolean allowEditing, final ChoosePhotoHandler choosePhotoHandler) {
        choosePhoto(allowEditing, new ArrayList<String>(), choosePhotoHandler);
    }

    /**
     * Item order: extra options first, then Delete if allowEditing, then Take, Choose and Cancel.
     * Example: allowEditing true and extras ["A","B"] give [A, B, Delete, Take, Choose, Cancel].
     */
    public void choosePhoto(final boolean allowEditing, final List<String> extraOptionsList, final ChoosePhotoHandler ch) {

        // Stored before the dialog opens, because both the dialog callback and onActivityResult
        // read this field.
        choosePhotoHandler = ch;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final List<String> options = new ArrayList<String>();
        options.add(getString(R.string.take_photo));
        options.add(getString(R.string.choose_photo));
        options.add(getString(R.string.cancel));

        if (allowEditing) {
            options.add(0, getString(R.string.delete_photo));
        }

        if (extraOptionsList != null) {
            options.addAll(0, extraOptionsList);
        }

        builder.setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Choices are matched by text, ignoring case, not by position, so an extra option
                // whose label equals a built-in one acts as that built-in.
                String chosenOption = options.get(which);

                if (chosenOption.equalsIgnoreCase(getString(R.string.delete_photo))) {
                    // delete
                    choosePhotoHandler.onDeletePhoto();
                } else if (chosenOption.equalsIgnoreCase(getString(R.string.take_photo))) {
                    // take photo
                    choosePhoto(false);
                } else if (chosenOption.equalsIgnoreCase(getString(R.string.choose_photo))) {
                    // choose from gallery
                    choosePhoto(true);
                } else if (chosenOption.equalsIgnoreCase(getString(R.string.cancel))) {
                    // cancel
                    choosePhotoHandler.onCancel();
                } else if (extraOptionsList != null) {
                    // Reports the index within extraOptionsList; in the example above, choosing B
                    // gives 1.
                    int extraOptionIndex = extraOptionsList.indexOf(chosenOption);
                    choosePhotoHandler.onExtraOptionChosen(extraOptionIndex);
                }
            }
        });

        Dialog dlg = builder.create();
        dlg.show();
    }

    //
    // broadcast receivers
    //

    // listens for broadcast asking the app to kill all activities except
    // those in the optionally attached extra
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Every live BaseActivity receives this and finishes unless its full class name, compared
     * ignoring case, is in the class-name extra or its hashCode is in the hash extra. With neither
     * extra, every receiving activity finishes.
     */
    private final BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String[] classes = intent.getStringArrayExtra("extra_do_not_kill_activity_classes");
            int[] hashes = intent.getIntArrayExtra("extra_do_not_kill_activity_hashes");

            if (classes != null) {
                String classname = BaseActivity.this.getClass().getName();
                for (String cls : classes) {
                    if (cls.equalsIgnoreCase(classname))
                        return;
                }
            }

            if (hashes != null) {
                int hash = BaseActivity.this.hashCode();
                for (int h : hashes) {
                    if (h == hash)
                        return;
                }
            }


            finish();
        }
    };

    /**
     * Push broadcasts go to AirshipIntentReceiver for as long as this activity is registered.
     */
    private final BroadcastReceiver urbanPushMessages = new AirshipIntentReceiver();
    /**
     * Records the value of extra_signuptype as custom dimension 1 on a Google Analytics event.
     */
    private final BroadcastReceiver signupTypeChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            org.veltevo.veltevo2.Application app = (org.veltevo.veltevo2.Application) getApplication();
            Tracker t = app.getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, intent.getStringExtra("extra_signuptype"))
                    .build());
        }
    };

    /**
     * The base does nothing; any argument is null when the sender left out that extra.
     */
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
        // pass forward data modified broadcasts to child
    }


    /**
     * Maps extras to arguments: dataFeedsPath to sourceAPI and callingPage to sourceClassId, while
     * action and objectId keep their names.
     */
    private final BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String sourceAPI = intent.getStringExtra("dataFeedsPath");
            final String sourceClassId = intent.getStringExtra("callingPage");
            final String action = intent.getStringExtra("action");
            final String objectId = intent.getStringExtra("objectId");

            Log.d("VelteVo", "Got DataModified broadcast for '" + sourceAPI + "', calling page '" + sourceClassId + "', action '" + action + "', objectId '" + objectId + "'");

            // forward it ahead
            handleDataModified(sourceAPI, sourceClassId, action, objectId);
        }
    };


    //
    // connection status
    //

    private final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs on each system connectivity change and re-reads the Application's state;
            // setConnectionStatus decides whether the screen changes.
            checkConnectionStatus();
        }

    };


    //
    // google fit
    //
    protected void requestPedometer() {

        // First call with fresh preferences: the yes/no dialog is shown and pedo_prompted is saved
        // right away. Yes saves pedo_user true and connects Google Fit, and No saves false and
        // disconnects. Later calls skip the prompt and connect only if pedo_user is true.
        final SharedPreferences prefs = getSharedPreferences("pedo_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        if (prefs.getBoolean("pedo_prompted", false) == false) {

            // A user already stored as a pedometer user is not asked.
            usesPedometer = prefs.getBoolean("pedo_user", false);
            if (usesPedometer == false) {

                final DialogGeneric dg = new DialogGeneric(this);
                dg.setCancelable(false);
                dg.setNegativeButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        usesPedometer = false;
                        GoogleFitConnector.getInstance(BaseActivity.this).disconnect();
                        edit.putBoolean("pedo_user", false);
                        edit.commit();
                        dg.dismiss();
                    }
                });

                dg.setPositiveButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        usesPedometer = true;
                        edit.putBoolean("pedo_user", true);
                        edit.commit();
                        GoogleFitConnector.getInstance(BaseActivity.this).connect();
                        dg.dismiss();
                    }
                });

                dg.setMessage(R.string.pedometer_message);
                dg.show();
            }
            // Marks the prompt done as soon as the dialog is shown, before any answer, so later
            // calls do not show it again.
            final SharedPreferences prefs2 = getSharedPreferences("pedo_prefs", Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit2 = prefs2.edit();
            edit2.putBoolean("pedo_prompted", true);
            edit2.commit();
        }

        // On the first call this reads the value from before the user answers, so in that case
        // only the Yes button connects.
        if (prefs.getBoolean("pedo_user", false)) {
            GoogleFitConnector.getInstance(this).connect();
        }
    }
}
