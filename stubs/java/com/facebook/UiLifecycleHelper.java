/*
 * Stand-in for the Facebook Android SDK 3 UiLifecycleHelper: ties an activity's status callback to
 * the active stand-in Session while the activity is resumed, so only the screen in front hears
 * about a login.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * Nothing to restore: the session lives in the process. A login started from onCreate is
     * reported after onResume, as state changes reach the callbacks on the main looper.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (callback != null && !Session.activeSessionCallbacks.contains(callback)) {
            Session.activeSessionCallbacks.add(callback);
        }
    }

    public void onPause() {
        Session.activeSessionCallbacks.remove(callback);
    }

    /**
     * See onCreate.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * A login here starts nothing for a result, so no result is the session's.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        Session.activeSessionCallbacks.remove(callback);
    }
}
