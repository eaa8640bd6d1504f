/*
 * Stand-in for Google Play services' GooglePlayServicesUtil. There is no Play services program
 * here for the user to install or update, so there is no dialog to offer.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /**
     * Always null: no error here is one the user could fix.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
