/*
 * Robolectric tests of spreading the love from Ann's own profile. openOwnProfile creates Ann
 * following Bob and Carl, records a 30-minute run for today, signs her in and opens her profile.
 * One test sends love to Bob for today and checks the stored spread and Bob's notification; the
 * other opens the explanation screen.
 */
package org.veltevo.veltevo2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.server.ActivityEndpoints;
import org.veltevo.veltevo2.server.Store;
import org.veltevo.veltevo2.util.CustomActionBar;

/**
 * A narrow, tall screen so that the profile and the week grid show in full.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class ShareLoveJobsTest extends AppTestBase {

    /**
     * Set by openOwnProfile; carl stays local there because no test checks him.
     */
    private Store.Person ann, bob;

    /** Ann, who follows Bob and Carl and did an activity today, on her own profile. */
    private void openOwnProfile() {
        ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        Store.Person carl = store.addPerson("Carl Fox", "carl@example.com", "pw");
        ann.following.add(bob.id);
        ann.following.add(carl.id);
        // Today's activity makes today an active day, which spreading love on it needs.
        ActivityEndpoints.add(store, ann, activityJson("Running", LocalDate.now() + "T00:00", "0h 30m"));
        launchSignedIn(ann);
        tapText(screen().getString(R.string.title_profile));
    }

    @Test
    public void loveIsSpreadToAFriendOnAnActiveDay() {
        openOwnProfile();
        tap(R.id.stl);
        assertEquals(ModalActivity.class, screen().getClass());
        assertTrue(screenTexts().toString(), screenTexts().contains(screen().getString(R.string.stl_congrats)));

        GridView week = (GridView) screen().findViewById(R.id.heart_container);
        // The seventh cell of the week grid is today, as the stored spread's Day shows.
        week.performItemClick(week.getChildAt(6), 6, 6);
        host.settle();
        tapText("Bob Roe");
        // The action bar's right text sends the love to the friend picked above.
        tap(((ModalActivity) screen()).getActionBarry().getView(CustomActionBar.Text.RIGHT));
        assertEquals(screen().getString(R.string.shared), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(Map.of("From", ann.id, "To", bob.id, "Day", LocalDate.now().toString())), store.spreads);
        // The spread also leaves a notification whose message says the love was spread.
        assertTrue(String.valueOf(store.notifications.get(0).get("Message")).contains("spread the love to you"));
    }

    @Test
    public void whatIsSpreadTheLoveOpensItsExplanation() {
        openOwnProfile();
        tap(R.id.what_is_stl);
        assertEquals(ModalActivity.class, screen().getClass());
        assertTrue(screenTexts().toString(), screenTexts().contains(screen().getString(R.string.what_share_title)));
    }
}
