/*
 * Stand-in for the Urban Airship SDK's CustomPushNotificationBuilder: holds how a push is shown
 * (status bar icon, the layout and its view ids, the notification id). The app's intent receiver
 * reads these fields to build the notification.
 */
package com.urbanairship.push;

public class CustomPushNotificationBuilder {
    public int statusBarIconDrawableId;
    public int layout;
    public int layoutIconDrawableId;
    public int layoutIconId;
    public int layoutSubjectId;
    public int layoutMessageId;
    /**
     * Every push is shown under this id, so a new one replaces the last.
     */
    public int constantNotificationId;
}
