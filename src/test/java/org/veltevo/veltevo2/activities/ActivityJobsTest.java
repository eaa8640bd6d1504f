/*
 * Exercises activity features end to end: adding and editing activities, the dashboard,
 * leaderboards, Google Fit steps, levels, badges, check-ins and suggested activities. Most tests
 * seed history with `log`, which posts the same JSON the app would through
 * `ActivityEndpoints.add`, stamped at 9am. They then sign in, navigate, and compare the joined
 * screen texts with expected strings. Points in the expected strings follow one point per minute
 * of activity and one per 100 steps. The `@After` hook resets the static Fit step total that some
 * tests set, so the next test starts with no phone steps.
 */
package org.veltevo.veltevo2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.fitness.HistoryApi;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.pedometer.GoogleFitConnector;
import org.veltevo.veltevo2.push.airship.AirshipIntentReceiver;
import org.veltevo.veltevo2.server.ActivityEndpoints;
import org.veltevo.veltevo2.server.GoalEndpoints;
import org.veltevo.veltevo2.server.Store;

public class ActivityJobsTest extends AppTestBase {

    @After
    public void phoneCountsNoSteps() {
        // The daily total is static and outlives a test, so it goes back to zero after each one.
        HistoryApi.setDailyTotal(0);
    }

    @Test
    public void addActivityWithPhoto() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        launchSignedIn(ann);
        tap(R.id.center_icon);
        tap(R.id.add_activity);
        tapText("Running");

        // Nothing to save without a duration, and the distance refuses six digits.
        assertFalse(screen().findViewById(R.id.btnNext).isEnabled());
        EditText distance = (EditText) screen().findViewById(R.id.distanceContainer).findViewById(R.id.editValue);
        distance.setText("123456");
        // Six digits are refused outright, so the field stays empty rather than being truncated.
        assertEquals("", distance.getText().toString());

        // The duration is set to 0 hours 45 minutes; only then does Next have something to save.
        pickDuration(screen().findViewById(R.id.durationContainer).findViewById(R.id.lblDuration), 0, 45);
        distance.setText("3.1");

        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The clock is fixed at 12:30 UTC today, so the time picker opens at minute 30 as asserted
        // below.
        SystemClock.setCurrentTimeMillis(LocalDate.now().atTime(12, 30).toInstant(java.time.ZoneOffset.UTC).toEpochMilli());
        tap(R.id.date);
        android.widget.DatePicker date = frontDialog().findViewById(R.id.datePicker);
        // DatePicker months count from zero, hence the minus one on `getMonthValue`.
        date.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        tapInDialog(R.id.datepicker_set);
        android.widget.TimePicker time = frontDialog().findViewById(R.id.timePicker);
        // The time picker opens at the time now (the clock the framework reads says half past).
        assertEquals(30, (int) time.getMinute());
        time.setHour(7);
        time.setMinute(30);
        tapInDialog(R.id.timepicker_set);
        // Back on the date picker keeps the date and time already set.
        tap(R.id.date);
        frontDialog().onBackPressed();
        host.settle();
        assertNull(frontDialog().findViewById(R.id.timePicker));
        assertTrue(screenTexts().toString(), screenTexts().contains("0hr 45min"));

        tap(R.id.btnNext);
        // 45 minutes give 45 points, at one point a minute.
        assertTrue(screenTexts().toString(), screenTexts().contains("45\nPoints"));

        tap(R.id.btnNext);
        assertTrue(screenTexts().toString(), screenTexts().contains("3.1 mi • 0hr 45min • 45 points"));
        type(R.id.activity_msg, "Morning loop");
        tap(R.id.add_photo);
        choosePhoto();
        Activity addActivity = screen();
        tap(R.id.done);

        Store.Activity saved = store.activities.values().iterator().next();
        assertEquals(LocalDateTime.of(yesterday, java.time.LocalTime.of(7, 30)), saved.when);
        // 45 minutes are 45 × 60,000 = 2,700,000 ms.
        assertEquals(45 * 60000, saved.durationMs);
        // 3.1 mi × about 1,609.3 m comes to about 4,989 m, checked to within one metre.
        assertEquals(4989, saved.distanceMeters, 1);
        assertEquals("Morning loop", saved.comment);
        assertTrue(saved.shared);
        assertNotNull(saved.streamItem.get("ImageUrl"));
        // The add screen was captured before Done, because `screen()` afterwards is a different
        // activity; it must be finishing.
        assertTrue(addActivity.isFinishing());
    }

    @Test
    public void dashboard() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        LocalDate today = LocalDate.now();
        // Today holds 45 + 30 + 60 activity minutes plus 12,000 steps (120 points), and yesterday
        // has 4,000 steps (40 points). The yoga two months ago falls outside both windows.
        log(ann, "Running", today, "0h 45m", "5 km", 0);
        log(ann, "Walking", today, "0h 30m", "2 km", 0);
        log(ann, "Yoga", today, "1h 0m", null, 0);
        log(ann, "Steps", today, null, null, 12000);
        log(ann, "Steps", today.minusDays(1), null, null, 4000);
        log(ann, "Yoga", today.minusMonths(2), "2h 0m", null, 0);
        launchSignedIn(ann);
        openFromMore("Dashboard");

        // The last 7 days: 45 + 30 + 60 + 120 points today and 40 yesterday, the older yoga left
        // out; the three types with the most time, then steps (one day of 10,000 or more).
        String shown = screenTexts().toString();
        // 135 + 120 + 40 = 295 points over 2 active days. Yoga leads with 60 minutes, shown as
        // "1h0m".
        assertTrue(shown, shown.contains("LAST 7 DAYS, 295, Points, 2, Active Days, YOGA, 1, Sessions, 1h0m"));
        // Distances are shown rounded up to whole miles: 5 km is about 3.1 mi and shows as "4mi",
        // 2 km is about 1.2 mi and shows as "2mi".
        assertTrue(shown, shown.contains("RUNNING, 1, Runs, 4mi, Distance, 45m, Duration, WALKING, 1, Trips, 2mi"));
        // 12,000 + 4,000 steps give "16k", and only the 12,000-step day reaches 10K.
        assertTrue(shown, shown.contains("STEPS, 1, 10K Days, 16k, Steps"));
    }

    @Test
    public void leaderboardWithFilter() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.Person cy = store.addPerson("Cy Moe", "cy@example.com", "pw");
        // Only Bob is followed, so Cy's larger total must not appear on the followers board.
        ann.following.add(bob.id);
        LocalDate today = LocalDate.now();
        log(ann, "Running", today, "0h 50m", "8 km", 0);
        log(bob, "Walking", today, "0h 30m", "3 km", 0);
        log(bob, "Steps", today.minusDays(3), null, null, 12000);
        log(cy, "Cycling", today, "2h 0m", "40 km", 0);
        launchSignedIn(ann);
        openFromMore("Leaderboard");
        // Ann and the people she follows, by points over the last 30 days.
        String shown = screenTexts().toString();
        assertTrue(shown, shown.contains("Followers Points For the last 30 days"));
        // Bob has 30 minutes plus 12,000 steps three days ago, 30 + 120 = 150 points; Ann's
        // 50-minute run gives 50.
        assertTrue(shown, shown.contains("1ST, Bob Ray, 150 POINTS , 2ND, Ann Lee, 50 POINTS"));
        assertFalse(shown, shown.contains("Cy Moe"));

        // The filter opens on the first "when" (7 days) and any choice saves it with the rest.
        shadowOf(screen()).clickMenuItem(R.id.show_leaderboard_filter);
        host.settle();
        tapText("Steps ");
        tapText("Back");
        shown = screenTexts().toString();
        assertTrue(shown, shown.contains("Followers Steps For the last 7 days"));
        // Within 7 days Bob's step day still counts, 12,000 steps; Ann logged no steps, so she
        // shows 0.
        assertTrue(shown, shown.contains("1ST, Bob Ray, 12000 STEPS , 2ND, Ann Lee, 0 STEPS"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void employerBoardOnTheCompanyProfileRanksItsPeople() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.Person cy = store.addPerson("Cy Moe", "cy@example.com", "pw");
        Store.Partner acme = store.addPartner(1, "Acme Corp", null);
        store.addBusinessAccount(acme);
        store.join(ann, acme, 1, "Acme Corp");
        store.join(bob, acme, 1, "Acme Corp");
        store.join(cy, store.addPartner(1, "Beta Inc", null), 1, "Beta Inc");
        log(ann, "Running", LocalDate.now(), "0h 20m", null, 0);
        log(bob, "Walking", LocalDate.now(), "0h 40m", null, 0);
        log(cy, "Cycling", LocalDate.now(), "1h 0m", null, 0);
        launchSignedIn(ann);
        openFromMore("Acme Corp");
        tapText("Leaderboard");
        String shown = screenTexts().toString();
        // Only Acme members are ranked: Bob 40 and Ann 20. Cy belongs to another partner and is
        // left out.
        assertTrue(shown, shown.contains("1ST, Bob Ray, 40 POINTS , 2ND, Ann Lee, 20 POINTS"));
        assertFalse(shown, shown.contains("Cy Moe"));
    }

    @Test
    public void teamChallengeBoardsRankTheTeamAndTheChallenge() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Ray", "bob@example.com", "pw");
        Store.Person cy = store.addPerson("Cy Moe", "cy@example.com", "pw");
        Store.Goal move = store.addGoal("Move It!", 4);
        move.mechanicId = GoalEndpoints.TEAM_CHALLENGE_MECHANIC;
        Store.ChallengeEvent e = store.addChallengeEvent(move, null);
        for (Store.Person p : List.of(ann, bob, cy)) GoalEndpoints.join(store, e, p, 3);
        // Ann and Bob share a team and Cy is on the other, so the team board and the individual
        // board rank different sets.
        e.teams.putAll(Map.of(ann.id, "Red Rockets", bob.id, "Red Rockets", cy.id, "Blue Jays"));
        log(ann, "Running", LocalDate.now(), "0h 20m", null, 0);
        log(bob, "Walking", LocalDate.now(), "0h 40m", null, 0);
        log(cy, "Cycling", LocalDate.now(), "1h 0m", null, 0);
        launchSignedIn(ann);
        openFromMore("Leaderboard");
        shadowOf(screen()).clickMenuItem(R.id.show_leaderboard_filter);
        host.settle();
        tapText("Coworkers ");
        tapText("Movetastic ");
        tapText("Back");
        String shown = screenTexts().toString();
        // The team view ranks Ann's team only: Bob's 40 minutes, then Ann's 20.
        assertTrue(shown, shown.contains("1ST, Bob Ray, 40 POINTS , 2ND, Ann Lee, 20 POINTS"));
        assertFalse(shown, shown.contains("Cy Moe"));

        shadowOf(screen()).clickMenuItem(R.id.show_leaderboard_filter);
        host.settle();
        tapText("Individual ");
        tapText("Back");
        shown = screenTexts().toString();
        // The individual view ranks everyone in the challenge, with Cy's 60 minutes first.
        assertTrue(shown, shown.contains("1ST, Cy Moe, 60 POINTS , 2ND, Bob Ray, 40 POINTS"));
    }

    @Test
    public void googleFitStepsShowOnTheDashboard() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        HistoryApi.setDailyTotal(12345);
        launchSignedIn(ann);
        // The phone's Fit client outlives an app run; this run starts with it disconnected.
        GoogleFitConnector.getInstance(screen()).disconnect();
        // Disconnecting makes this run ask whether to count steps with the phone.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Count your steps with this phone?"));
        tapTextInDialog("Yes");

        Store.Activity steps = store.activities.values().iterator().next();
        assertEquals(12345, steps.steps);
        // Accepting posts one activity for today carrying the phone's 12,345 steps.
        assertEquals(LocalDate.now(), steps.when.toLocalDate());
        openFromMore("Dashboard");
        // 12,345 steps show as "12k" and count as one 10K day.
        assertTrue(screenTexts().toString(), screenTexts().toString().contains("STEPS, 1, 10K Days, 12k, Steps"));
    }

    @Test
    public void googleFitDeclinedConnectsNothing() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        HistoryApi.setDailyTotal(12345);
        launchSignedIn(ann);
        GoogleFitConnector.getInstance(screen()).disconnect();
        tapTextInDialog("No");

        assertTrue(store.activities.isEmpty());
        assertEquals(null, GoogleFitConnector.getInstance(screen()).getClient());
        // The defaults passed here are the opposite of the expected values, so these checks pass
        // only if declining wrote both flags.
        assertFalse(screen().getSharedPreferences("pedo_prefs", 0).getBoolean("pedo_user", true));
        assertTrue(screen().getSharedPreferences("pedo_prefs", 0).getBoolean("pedo_prompted", false));
    }

    @Test
    public void levelsFromALink() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        log(ann, "Running", LocalDate.now().minusDays(2), "2h 0m", null, 0);
        log(ann, "Walking", LocalDate.now(), "1h 20m", null, 0);
        log(ann, "Running", LocalDate.now().minusDays(40), "9h 0m", null, 0);
        host.signIn(ann);
        host.launch("veltevo://app/levels");

        // 120 + 80 points in the last 30 days (the 540 of 40 days ago dropped off): level 3 of
        // 150, reached today, three days after the first of them; level 4 needs 300.
        String shown = screenTexts().toString();
        // 2 h 2 days ago plus 1 h 20 min today give 120 + 80 = 200 points in 30 days, while the
        // 540 points 40 days ago are dropped. 120 alone is below 150, so level 3 was reached only
        // today. Level 4 then shows 200 of its 300.
        assertTrue(shown, shown.contains("Level 3, Reached 0 days ago, in 3 days, 4, Level 4, 200 / 300, Level 5"));
        assertTrue(shown, shown.contains("Level 4 needs 300 points in the last 30 days"));
    }

    @Test
    public void badgesFromTheProfile() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        log(ann, "Running", LocalDate.now(), "0h 40m", null, 0);
        launchSignedIn(ann);
        tap(R.id.nav_me);
        assertTrue(screenTexts().toString(), screenTexts().toString().contains("1, Badges"));
        tap(R.id.profile_badges);

        // The badge her first activity earned, the ones still to earn; a hidden one stays hidden.
        assertEquals(java.util.Set.of("B5001"), store.earnedBadges.get(ann.id).keySet());
        String shown = screenTexts().toString();
        assertTrue(shown, shown.contains("MY BADGES, First Step, Ten Down, Century, Thousand Club, 10K Day, Back"));
        // Each shows its picture.
        android.widget.GridView grid = screen().findViewById(R.id.gridView);
        for (int i = 0; i < grid.getChildCount(); i++)
            assertNotNull(((android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.badge_icon)).getDrawable());
        // The middle pixel of the listed icon is kept so it can be compared with the detail
        // screen's picture.
        int listed = pixel((android.widget.ImageView) ((View) shown("First Step").getParent()).findViewById(R.id.badge_icon));
        // An earned one opens the item that earning it made, with the list's picture.
        tapText("First Step");
        assertTrue(screenTexts().toString(), screenTexts().containsAll(java.util.List.of("Ann Lee", "First Step", "Log your first activity.")));
        android.widget.ImageView picture = screen().findViewById(R.id.image);
        assertTrue(picture.isShown());
        assertEquals(listed, pixel(picture));
        tapText("Back");
        tapText("Century");
        // An unearned badge opens to its name and the rule for earning it.
        assertTrue(screenTexts().toString(), screenTexts().toString().contains("Century, Earn 100 points."));
    }

    /** The colour at the middle of the picture an ImageView shows. */
    private static int pixel(android.widget.ImageView view) {
        // The drawable is cast to BitmapDrawable, so this only works for views that show a bitmap.
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void badgeOpenedFromAPushShowsTheBadge() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        launchSignedIn(ann);
        // The broadcast goes straight to the app's receiver as an opened notification, with a deep
        // link to badge B5003.
        host.app.sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_OPENED)
                .setClass(host.app, AirshipIntentReceiver.class).putExtra("DeepLink", "/badges/B5003"));
        // `settle` runs the work the broadcast queued before the screen is read.
        host.settle();
        assertTrue(screenTexts().toString(), screenTexts().containsAll(java.util.List.of("Century", "Earn 100 points.")));
        assertTrue(screen().findViewById(R.id.image).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp") // below the badge the activity earns, with its picture
    public void checkInNamesThePlaceAndTheFriendsInTheStream() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        ann.following.add(store.addPerson("Bob Roe", "bob@example.com", "pw").id);
        // The place is seeded as a map with the keys the location list reads, so "City Gym" can be
        // picked.
        store.places.add(Map.of("LocationId", store.newId(), "Name", "City Gym", "Latitude", 47.61, "Longitude", -122.33));
        launchSignedIn(ann);
        tap(R.id.center_icon);
        tap(R.id.add_activity);
        tapText("Yoga");
        pickDuration(screen().findViewById(R.id.durationContainer).findViewById(R.id.lblDuration), 0, 30);
        tap(R.id.btnNext);
        tap(R.id.btnNext);
        tap(R.id.location);
        tapText("City Gym");
        tap(R.id.tag);
        tapText("Bob Roe");
        tap(R.id.set_button);
        tap(R.id.done);

        String shown = screenTexts().toString();
        // The stream item names both the tagged friend and the chosen place.
        assertTrue(shown, shown.contains("Ann Lee with Bob Roe") && shown.contains("at City Gym"));
    }

    @Test
    public void editActivityAndDeleteItsPhoto() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        log(ann, "Running", LocalDate.now(), "0h 45m", "5 km", 0);
        Store.Activity run = store.activities.values().iterator().next();
        // A photo address on the test server is put on the stream item, so there is a photo for
        // the edit to remove.
        run.streamItem.put("ImageUrl", host.server.url() + "/photos/run.png");
        host.signIn(ann);
        host.launch("veltevo://app/activities/" + run.id);
        shadowOf(screen()).clickMenuItem(R.id.menu_item_edit);
        host.settle();
        assertTrue(screenTexts().toString(), screenTexts().contains("0hr 45min"));

        // The duration becomes 1 hour 0 minutes, saved below as 60 × 60,000 = 3,600,000 ms.
        pickDuration(screen().findViewById(R.id.durationContainer).findViewById(R.id.lblDuration), 1, 0);
        tap(R.id.btnNext);
        tap(R.id.btnNext);
        // The photo menu offers to delete only once a photo was picked here.
        tap(R.id.add_photo);
        choosePhoto();
        tap(R.id.add_photo);
        tapTextInDialog("Delete Photo");
        tap(R.id.done);

        assertEquals(60 * 60000, run.durationMs);
        // Deleting the photo clears ImageUrl on the stored item, and the detail screen shows the
        // new "1 hr 0 min".
        assertEquals(null, run.streamItem.get("ImageUrl"));
        assertTrue(screenTexts().toString(), screenTexts().toString().contains("1 hr 0 min"));
    }

    @Test
    public void suggestedActivityConfirmedOrDismissed() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Activity ride = ActivityEndpoints.suggest(store, ann, activityJson("Cycling", LocalDate.now() + "T08:00:00", "0h 30m"));
        Store.Activity yoga = ActivityEndpoints.suggest(store, ann, activityJson("Yoga", LocalDate.now() + "T07:00:00", "0h 20m"));
        launchSignedIn(ann);
        // The rows offer the answers only once the feed knows who is signed in, which loads
        // beside the stream: as on a device, a pull to refresh shows them if the stream came first.
        host.pullToRefresh(shownViews(screen().getWindow().getDecorView(), SwipeRefreshLayout.class).get(0));
        // Either answer opens the celebration (nothing to celebrate for a dismissed one).
        tapText("I didn't do this");
        // The dismissed suggestion is the ride, and its stream item leaves the stream.
        assertFalse(store.streamItems.contains(ride.streamItem));
        tapText("Continue");

        tapText("I did this");
        assertEquals(1, yoga.streamItem.get("Type"));
        // Confirming the yoga sets its item's Type to 1 and opens the celebration with its 20
        // points.
        assertTrue(screenTexts().toString(), screenTexts().contains("20\nPoints"));
    }

    /** What the app would post for an activity of the named type on that day at 9am. */
    private void log(Store.Person p, String type, LocalDate day, String duration, String distance, int steps) {
        // Keys are added only when given (a duration or distance not null, or steps above zero),
        // so each call posts only the fields its activity type uses.
        Map<String, Object> json = new HashMap<>();
        json.put("ActivityTypeId", ActivityEndpoints.typeId(type));
        // `LocalDate.toString` gives ISO yyyy-MM-dd, so "When" becomes that date at 09:00:00.
        json.put("When", day + "T09:00:00");
        if (duration != null) json.put("Duration", duration);
        if (distance != null) json.put("DataPoints", Map.of("Distance", distance));
        if (steps > 0) json.put("Steps", steps);
        ActivityEndpoints.add(store, p, json);
    }
}
