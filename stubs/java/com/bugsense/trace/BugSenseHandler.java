/*
 * Stand-in for the BugSense crash reporting SDK's BugSenseHandler: the crash service is not served,
 * so the calls are only logged.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
    private static final String TAG = "BugSense";

    private BugSenseHandler() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started for " + apiKey);
    }

    public static void addCrashExtraData(String key, String value) {
        Log.d(TAG, "crash extra data " + key + "=" + value);
    }
}
