/*
 * Checks that an Airship push broadcast carrying an alert and a deep link posts exactly one
 * notification, with the alert as its text and the app's notification layout. It also checks that
 * sending that notification's content intent opens the details screen of the post the link points
 * to. Ann posts a status and Bob likes it through the test server. The like leaves a notification
 * in the store whose DeepLink the push reuses.
 */
package org.veltevo.veltevo2.push.airship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.ActivityDetailsActivity;
import org.veltevo.veltevo2.server.Store;

public class PushJobsTest extends AppTestBase {

    @Test
    public void pushShowsANotificationThatOpensItsRoute() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        host.server.call(ann, "POST", "v2/statusupdates", "{\"Message\":\"Morning run done\",\"Privacy\":\"100\"}");
        // The liked objectId is the Id of the first stream item, which is taken to be Ann's status
        // just posted.
        host.server.call(bob, "POST", "v2/likes", null, "objectId", String.valueOf(store.streamItems.get(0).get("Id")));
        Map<String, Object> liked = store.notifications.get(0);
        launchSignedIn(ann);

        Intent push = new Intent(PushManager.ACTION_PUSH_RECEIVED).setClass(host.app, AirshipIntentReceiver.class)
                .putExtra(PushManager.EXTRA_ALERT, "Bob Roe liked your post.")
                .putExtra("DeepLink", (String) liked.get("DeepLink"));
        host.app.sendBroadcast(push);
        // Lets the receiver's queued work run before the notification manager is read.
        host.settle();
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Bob Roe liked your post.", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(R.layout.notification, shown.get(0).contentView.getLayoutId());

        // Sending the content intent does what tapping the notification would. The details screen
        // must then show the post and the "1 Like" that Bob's like produced.
        shown.get(0).contentIntent.send();
        host.settle();
        assertEquals(ActivityDetailsActivity.class, screen().getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Morning run done", "1 Like")));
    }
}
