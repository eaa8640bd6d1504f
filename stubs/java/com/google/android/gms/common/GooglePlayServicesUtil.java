/*
 * Stand-in for Google Play services' GooglePlayServicesUtil. There is no Play services program
 * here for the user to install or update, so there is no dialog to offer.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /**
     * Asked by the Mixpanel library before it registers for push: Play services is not on this
     * device, so it answers SERVICE_MISSING (1).
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return 1;
    }

    /**
     * Always null: no error here is one the user could fix.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
