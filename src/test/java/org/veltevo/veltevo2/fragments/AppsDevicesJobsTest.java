/*
 * Exercises the apps and devices screen against a store that is seeded before each test. The seed
 * holds one person, one network they have not connected and one they connected three hours
 * earlier. Most tests open the screen from the More menu, accept the terms dialog and wait for the
 * connected row to appear. They then tap rows, dialogs and buttons, and check both the visible
 * texts and the store's connections and requests. The list loads on the screen's own timer, so
 * await sleeps in real time and settles the host until a condition holds.
 */
package org.veltevo.veltevo2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.AppsDevicesActivity;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.pedometer.GoogleFitConnector;
import org.veltevo.veltevo2.server.Store;

public class AppsDevicesJobsTest extends AppTestBase {

    /**
     * The seeded person and connected network, set again in seed before every test.
     */
    private Store.Person ann;
    private Store.Network strava;

    @Before
    public void seed() {
        ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        store.addNetwork("501", "Fitbit", "fitbit", false);
        strava = store.addNetwork("502", "Strava", "strava", true);
        strava.description = "Runs and rides";
        strava.whatWeSync.add("Runs");
        // Backdating the connection's last update by three hours gives the "Synced 3 hours ago"
        // text that the list and detail tests look for.
        store.connect(ann, strava, "annlee").lastUpdate = LocalDateTime.now().minusHours(3);
    }

    /** From the app's start: More, Apps & Devices, agree to the terms. */
    private void openAppsAndDevices() throws InterruptedException {
        launchSignedIn(ann);
        openFromMore("Apps & Devices");
        assertEquals(AppsDevicesActivity.class, screen().getClass());
        tapInDialog(R.id.agree_disclaimer);
        await(() -> row(R.id.apd_connected, "Strava") != null);
    }

    /** Settles until the condition holds: the list loads on the screen's own timer (1.5 s). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // It runs at most 50 rounds of 200 ms, about 10 s, and checks the condition before each
        // sleep, so a condition that is already true costs no wait. When the rounds run out it
        // returns quietly, so a timeout shows only in a later assert.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
            host.settle();
        }
    }

    /** The row of a list (R.id.apd_connected or apd_available) that shows the name. */
    private View row(int list, String name) {
        // Looks up the list by id on the current screen and hands it to rowOf. Callers treat a
        // null result as the name being absent from that list.
        return rowOf((ViewGroup) screen().findViewById(list), name);
    }

    @Test
    public void listShowsConnectedAndAvailableAppsAndFilters() throws Exception {
        openAppsAndDevices();
        View strava = row(R.id.apd_connected, "Strava");
        assertTrue(screenTexts().toString(), strava != null);
        assertTrue(screenTexts().containsAll(List.of("Connected as annlee", "Synced 3 hours ago", "Sync")));
        // The unconnected network's available row shows a user count of "0 users".
        assertTrue(find(row(R.id.apd_available, "Fitbit"), "0 users", false) != null);
        // Accepting the terms left apd_perm true in apd_prefs.
        assertTrue(screen().getSharedPreferences("apd_prefs", 0).getBoolean("apd_perm", false));

        // Filtering by "fit" hides the connected network, whose name lacks those letters, while
        // the other network stays. The wait covers the list's delayed update.
        type(R.id.app_device_search, "fit");
        await(() -> row(R.id.apd_connected, "Strava") == null);
        assertNull(row(R.id.apd_connected, "Strava"));
        assertTrue(row(R.id.apd_available, "Fitbit") != null);
    }

    @Test
    public void refusingTheTermsClosesTheScreen() {
        launchSignedIn(ann);
        openFromMore("Apps & Devices");
        tapInDialog(R.id.cancel_disclaimer);
        assertEquals(MainActivity.class, screen().getClass());
        // The read defaults to true, so this passes only if refusing actually stored false.
        assertFalse(screen().getSharedPreferences("apd_prefs", 0).getBoolean("apd_perm", true));
    }

    @Test
    public void connectAnAppThroughTheBridgeAndRequestAnother() throws Exception {
        openAppsAndDevices();
        // The sync button of an available row opens a dialog whose web view loads the bridge
        // connection page from the test server.
        tap(row(R.id.apd_available, "Fitbit").findViewById(R.id.app_device_sync));
        WebView page = frontDialog().findViewById(R.id.app_device_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(host.server.url() + "/bridgeconnection?"));

        // host.browse follows the loaded page on the test server, and after its 200 the dialog is
        // closed and the network is both in the connected list and in the store.
        assertEquals(200, host.browse(page));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(find(row(R.id.apd_connected, "Fitbit"), "Connected as Ann Lee", false) != null);
        assertTrue(store.connectionsOf(ann).containsKey("501"));

        // The request row reuses the sync button id. The name typed into its prompt is stored as
        // the request's AppName.
        tap(screen().findViewById(R.id.request_app).findViewById(R.id.app_device_sync));
        ((EditText) frontDialog().findViewById(R.id.app_request_prompt)).setText("Garmin");
        tapInDialog(R.id.modal_action);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Garmin", store.connectionRequests.get(0).get("AppName"));
    }

    @Test
    public void detailSyncsNowAndDisconnects() throws Exception {
        openAppsAndDevices();
        tap(row(R.id.apd_connected, "Strava"));
        List<String> detail = dialogTexts();
        assertTrue(detail.toString(), detail.containsAll(List.of("Strava", "annlee", "Synced 3 hours ago", "Sync", "About Strava", "Runs and rides")));

        tapInDialog(R.id.app_device_sync);
        // Idling the main looper for 5 s lets the work posted by the sync run before the detail
        // texts are read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.settle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Synced just now"));
        // The stored last update must now be under a minute old, which replaces the three-hour
        // backdate from seed.
        assertTrue(Duration.between(store.connectionsOf(ann).get("502").lastUpdate, LocalDateTime.now()).toMinutes() < 1);

        Dialog detailDialog = frontDialog();
        // Disconnect asks for confirmation. After the positive button the detail closes, the
        // person has no connections and the network moves back to the available list.
        tap(detailDialog.findViewById(R.id.app_detail_disconnect));
        tapInDialog(R.id.positive);
        assertFalse(detailDialog.isShowing());
        assertTrue(store.connectionsOf(ann).isEmpty());
        assertNull(row(R.id.apd_connected, "Strava"));
        assertTrue(row(R.id.apd_available, "Strava") != null);
    }

    @Test
    public void googleFitStepsToggleFromTheirDetail() throws Exception {
        // The step network is added to the store but never connected, so its row starts in the
        // available list and its detail offers Connect.
        store.addNetwork("6473924464345179", "VelteVo Steps", "steps", true);
        store.connect(ann, store.networks.get("501"), "annlee");
        openAppsAndDevices();
        assertTrue(row(R.id.apd_available, "VelteVo Steps").isShown());
        tap(row(R.id.apd_available, "VelteVo Steps"));
        Dialog detail = frontDialog();
        assertEquals("Connect", ((TextView) detail.findViewById(R.id.app_device_sync)).getText().toString());

        tap(detail.findViewById(R.id.app_device_sync));
        assertTrue(dialogTexts().contains("Count your steps with this phone?"));
        tapInDialog(R.id.positive);
        assertEquals("Disconnect", ((TextView) detail.findViewById(R.id.app_device_sync)).getText().toString());
        // Accepting the prompt to count steps sets up the connector's client and the pedo_user
        // flag in pedo_prefs.
        assertTrue(GoogleFitConnector.getInstance(screen()).getClient() != null);
        assertTrue(screen().getSharedPreferences("pedo_prefs", 0).getBoolean("pedo_user", false));

        // The store's connections are cleared before going back, so the connected steps row that
        // then shows cannot come from the store's connection list.
        store.connectionsOf(ann).clear();
        tap(detail.findViewById(R.id.modal_prev));
        assertTrue(find(row(R.id.apd_connected, "VelteVo Steps"), "Disconnect", false).isShown());
    }

    @Test
    public void syncedActivitiesOpenFromTheCountOnTheOwnProfile() {
        // Map.of takes at most ten pairs, exactly the ten used here, and gives an immutable map,
        // so the item is copied into a mutable LinkedHashMap before it goes into the stream.
        Map<String, Object> run = new LinkedHashMap<>(Map.of("StreamItemId", "9001", "Type", 1, "PersonId", ann.id,
                "PersonName", "Ann Lee", "NetworkId", "502", "NetworkName", "Strava", "ActivityType", "Running",
                "Description", "Ann went running", "Date", "2026-12-17T08:00:00"));
        store.streamItems.add(run);
        launchSignedIn(ann);
        tap(R.id.nav_me);
        // The own profile shows a count of synced items. Tapping it lists them and records this
        // item in the store's syncedSeen.
        tapText("1 activities synced");
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Synced Activities", "Ann Lee", "Running via Strava")));
        assertTrue(store.syncedSeen.contains(run));
    }
}
