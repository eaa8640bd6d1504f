/*
 * Stand-in for the Urban Airship SDK's UAirship: the push service is not served at this API, so
 * take-off only keeps the application context and options for the stand-in PushManager's sake.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {
    private static final UAirship sharedAirship = new UAirship();

    private Context applicationContext;
    private AirshipConfigOptions options;

    private UAirship() {
    }

    public static UAirship shared() {
        return sharedAirship;
    }

    public static void takeOff(Application application, AirshipConfigOptions options) {
        sharedAirship.applicationContext = application.getApplicationContext();
        sharedAirship.options = options;
    }

    /**
     * Null before takeOff.
     */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
