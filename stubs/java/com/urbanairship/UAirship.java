/*
 * Stand-in for the Urban Airship SDK's UAirship: the push service is not served at this API, so
 * take-off has nothing to set up.
 */
package com.urbanairship;

import android.app.Application;

public class UAirship {

    private UAirship() {
    }

    public static void takeOff(Application application, AirshipConfigOptions options) {
    }
}
