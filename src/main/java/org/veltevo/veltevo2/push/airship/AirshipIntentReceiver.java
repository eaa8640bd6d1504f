package org.veltevo.veltevo2.push.airship;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;

import org.veltevo.veltevo2.EMNotification;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.MainActivity;

/**
 * Turns Urban Airship pushes into what the app shows. Application hands this class to PushManager,
 * and BaseActivity registers an instance for the app-local "org.veltevo.veltevo.push.received".
 * A push carries its text in PushManager.EXTRA_ALERT and the notification's fields as the extras
 * "NotificationTypeId", "ObjectId", "SubjectId" and "DeepLink" (the route it opens).
 */
public class AirshipIntentReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVED_LOCAL = "org.veltevo.veltevo.push.received";

    private static final String CHANNEL_ID = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
            // Shown in the status bar, then handed on to the screens that are open.
            showNotification(context, intent);
            Intent local = new Intent(ACTION_PUSH_RECEIVED_LOCAL);
            local.putExtras(intent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(local);
        } else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
            // A missing or unknown route opens the stream.
            String route = intent.getStringExtra("DeepLink");
            if (route == null || Router.getRouteForPath(route) == null) {
                route = "/stream";
            }
            Intent open = Router.getIntentForRoute(route);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        } else if (ACTION_PUSH_RECEIVED_LOCAL.equals(action)) {
            // Kept as the latest push for the screens.
            MainActivity.notificationItem = new EMNotification(intent.getStringExtra("NotificationTypeId"),
                    intent.getStringExtra("ObjectId"), intent.getStringExtra("SubjectId"));
        }
    }

    /**
     * Builds the notification from Application's builder. Every push uses the builder's constant
     * id, so a new one replaces the last. A tap comes back to the intent receiver as
     * ACTION_NOTIFICATION_OPENED with the push's extras.
     */
    private void showNotification(Context context, Intent push) {
        CustomPushNotificationBuilder nb = PushManager.shared().getNotificationBuilder();
        String subject = context.getString(R.string.app_name);
        String alert = push.getStringExtra(PushManager.EXTRA_ALERT);

        RemoteViews views = new RemoteViews(context.getPackageName(), nb.layout);
        views.setImageViewResource(nb.layoutIconId, nb.layoutIconDrawableId);
        views.setTextViewText(nb.layoutSubjectId, subject);
        views.setTextViewText(nb.layoutMessageId, alert);

        Intent opened = new Intent(context, PushManager.shared().getIntentReceiver());
        opened.setAction(PushManager.ACTION_NOTIFICATION_OPENED);
        opened.putExtras(push);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, nb.constantNotificationId, opened, flags);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, subject, NotificationManager.IMPORTANCE_DEFAULT));
        }

        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(nb.statusBarIconDrawableId)
                .setContent(views)
                .setContentTitle(subject)
                .setContentText(alert)
                .setTicker(alert)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        nm.notify(nb.constantNotificationId, notification);
    }
}
