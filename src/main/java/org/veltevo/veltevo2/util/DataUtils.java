package org.veltevo.veltevo2.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Fancy utility to send out a data modified event to be consumed by various components.
 *
 * The event is a local broadcast with the action "org.veltevo.veltevo.data_modified"
 * and the extras "dataFeedsPath", "callingPage", "action" and "objectId".
 */
public class DataUtils {

    /**
     * Emits a change data intent
     * @param ctx the context from which the event is fired
     * @param sourceAPI the data feeds path that was modified
     * @param sourceClassId the calling page
     * @param action the action to add as the extra within the intent
     * @param objectId the id of the modified object
     */
    public static void notifyDataChanged (final Context ctx, String sourceAPI, String sourceClassId, String action, String objectId) {
        // Local broadcasts stay inside this app's process. Receivers must register through
        // LocalBroadcastManager, not Context, to get this event.
        LocalBroadcastManager lbm = android.support.v4.content.LocalBroadcastManager.getInstance(ctx);
        // Receivers filter on this exact action string. Any extra is null when the caller passes
        // null.
        final Intent intent = new Intent("org.veltevo.veltevo.data_modified");
        intent.putExtra("dataFeedsPath", sourceAPI);
        intent.putExtra("callingPage", sourceClassId);
        intent.putExtra("action", action);
        intent.putExtra("objectId", objectId);
        lbm.sendBroadcast(intent);
    }
}
