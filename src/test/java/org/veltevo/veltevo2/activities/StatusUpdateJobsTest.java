/*
 * Drives the status update, follow summary, place picker and friend picker screens through taps
 * and typing on the shared test host. It then checks both what the screens show and what the test
 * server's store recorded. Data goes into the store before launch, either directly or through
 * server calls, so each screen loads from that state. The pickers are started as if for a result,
 * and their result code and intent are read back through Robolectric shadows.
 */
package org.veltevo.veltevo2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.SimpleFriend;
import org.veltevo.veltevo2.server.Store;

public class StatusUpdateJobsTest extends AppTestBase {

    @Test
    public void statusUpdateIsPostedAndShowsInTheStream() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        launchSignedIn(ann);
        tap(R.id.center_icon);
        tap(R.id.status_update);
        assertEquals(StatusUpdateActivity.class, screen().getClass());

        // An empty post is tried first, and only a toast and a still-empty stream may follow.
        tap(R.id.status_post_pre);
        assertEquals(screen().getString(R.string.status_need_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(store.streamItems.isEmpty());

        // The text holds angle brackets and an ampersand, so the stream check on screen shows it
        // comes back exactly as typed.
        type(R.id.status_write_post, "Ran 5k <today> & felt great");
        tap(R.id.status_post_pre);
        assertEquals(screen().getString(R.string.status_update_success), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, screen().getClass());
        assertTrue(screenTexts().toString(), screenTexts().contains("Ran 5k <today> & felt great"));
        Map<String, Object> item = store.streamItems.get(0);
        assertEquals(ann.id, item.get("PersonId"));
        // The store records this post with Type 2 and the poster's id.
        assertEquals(2, item.get("Type"));
    }

    @Test
    public void ownStatusUpdateIsEditedFromItsDetailMenu() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        // The post and the like are made straight through the server, so a like notification
        // exists from which to open the post's detail.
        host.server.call(ann, "POST", "v2/statusupdates", "{\"Message\":\"Morning rn\",\"Privacy\":\"100\"}");
        String id = String.valueOf(store.streamItems.get(0).get("Id"));
        host.server.call(bob, "POST", "v2/likes", null, "objectId", id);
        launchSignedIn(ann);
        openNotification("Bob Roe liked your post.");
        assertEquals(ActivityDetailsActivity.class, screen().getClass());

        shadowOf(screen()).clickMenuItem(R.id.menu_item_edit);
        host.settle();
        assertEquals(StatusUpdateActivity.class, screen().getClass());
        type(R.id.status_write_post, "Morning run");
        tap(R.id.status_post_pre);
        assertEquals("Morning run", store.streamItems.get(0).get("Description"));
        // A single stream item after the edit shows the edit replaced the description of the same
        // post instead of adding a second one.
        assertEquals(1, store.streamItems.size());
        assertTrue(screenTexts().toString(), screenTexts().contains("Morning run"));
    }

    @Test
    public void followsShowAsASummaryThatListsThePeopleFollowed() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        Store.Person carl = store.addPerson("Carl Fox", "carl@example.com", "pw");
        host.server.call(ann, "POST", "v2/follow/" + bob.id, null);
        host.server.call(ann, "POST", "v2/follow/" + carl.id, null);
        launchSignedIn(ann);

        assertFalse(screenTexts().contains("Active Day"));
        // Both follows are collapsed into one summary row naming both people, and tapping it opens
        // a modal that lists each person followed.
        tapText("Ann Lee followed Bob Roe and Carl Fox");
        assertEquals(ModalActivity.class, screen().getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Bob Roe", "Carl Fox")));
    }

    /** Ann, signed in, who follows Bob and Carl. */
    private Store.Person signedIn() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        // The follows are written straight into the person's list before launch, so the screens
        // loaded after launch see both followed people.
        ann.following.add(store.addPerson("Bob Roe", "bob@example.com", "pw").id);
        ann.following.add(store.addPerson("Carl Fox", "carl@example.com", "pw").id);
        launchSignedIn(ann);
        return ann;
    }

    /**
     * Adds one place to the store with a fresh id from store.newId and the given name and
     * coordinates.
     */
    private void place(String name, double latitude, double longitude) {
        store.places.add(Map.of("LocationId", store.newId(), "Name", name, "Latitude", latitude, "Longitude", longitude));
    }

    /** Opened as the add-activity edit screen opens it, for a result. */
    @Test
    @Config(qualifiers = "de-rDE") // a comma is the decimal separator
    public void placeNearTheLastKnownPositionIsPicked() {
        // The fake position below is about 0.44 km from the first place and about 2.1 km from the
        // second, and the third is thousands of kilometres away, so only the near two are
        // expected.
        place("City Gym", 47.610, -122.330);
        place("Lake Park", 47.620, -122.350);
        place("Harbor Gym", 40.700, -74.000);
        // The location permission, the enabled GPS provider and its last-known fix are all set up
        // before signing in and starting the picker.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.606);
        here.setLongitude(-122.332);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        signedIn();

        Activity picker = host.start(new Intent(host.app, LocationActivity.class));
        // With no search text, the near places are listed nearest first, followed by a "No
        // location" row, and the distant gym is left out.
        assertEquals(List.of("City Gym", "Lake Park", "No location"), screenTexts());
        type(R.id.search_box, "gym");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a pause after typing
        host.settle();
        // The typed query becomes the first row and the filter drops the park, while the far gym
        // stays out even though its name matches.
        assertEquals(List.of("gym", "City Gym", "No location"), screenTexts());
        tapText("City Gym");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the app's own Location model, which is not the
        // android.location.Location class used for the fix above.
        org.veltevo.veltevo2.models.Location chosen = shadowOf(picker).getResultIntent().getParcelableExtra(LocationActivity.LOCATION);
        assertEquals("City Gym", chosen.getName());
    }

    @Test
    public void friendsToTagArePicked() {
        signedIn();
        Activity picker = host.start(new Intent(host.app, FriendPickerActivity.class));
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Bob Roe", "Carl Fox")));
        tapText("Carl Fox");
        // Only the tapped person comes back after the set button, so the result list holds exactly
        // one friend.
        tap(R.id.set_button);
        List<SimpleFriend> tagged = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(FriendPickerActivity.FRIENDS);
        assertEquals(1, tagged.size());
        assertEquals("Carl Fox", tagged.get(0).getName());
    }
}
