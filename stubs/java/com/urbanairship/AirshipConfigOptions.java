/*
 * Stand-in for the Urban Airship SDK's AirshipConfigOptions: the settings given to take-off. The
 * stand-in has no app keys to read, so the defaults are just a new instance.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {
    public boolean inProduction = false;

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
