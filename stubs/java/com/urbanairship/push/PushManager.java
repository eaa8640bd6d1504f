/*
 * Stand-in for the Urban Airship SDK's PushManager: enabling push gives the device a generated
 * APID, and the manager keeps the app's intent receiver and notification builder. No push service
 * reaches this machine; a push arrives as an ACTION_PUSH_RECEIVED broadcast to the intent receiver
 * carrying EXTRA_ALERT and the push's own extras, and a tap on its notification as
 * ACTION_NOTIFICATION_OPENED with the same extras.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;

import java.util.UUID;

public class PushManager {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private static final PushManager sharedManager = new PushManager();

    private volatile String apid;
    private Class<? extends BroadcastReceiver> intentReceiver;
    private CustomPushNotificationBuilder notificationBuilder;

    private PushManager() {
    }

    public static PushManager shared() {
        return sharedManager;
    }

    /**
     * Registers the device once: the APID is generated on the first call and kept for the process.
     */
    public static synchronized void enablePush() {
        if (sharedManager.apid == null) {
            sharedManager.apid = UUID.randomUUID().toString();
        }
    }

    /**
     * Null until push has been enabled.
     */
    public String getAPID() {
        return apid;
    }

    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
        intentReceiver = receiver;
    }

    public Class<? extends BroadcastReceiver> getIntentReceiver() {
        return intentReceiver;
    }

    public void setNotificationBuilder(CustomPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    public CustomPushNotificationBuilder getNotificationBuilder() {
        return notificationBuilder;
    }
}
