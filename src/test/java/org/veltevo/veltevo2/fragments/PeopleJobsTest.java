/*
 * Robolectric tests of profiles and the follow graph, checked both on screen and in the shared
 * store. onMyProfile creates Ann and Bob with Bob following Ann, signs Ann in and opens her own
 * profile tab. From there the tests open followers and following lists, another person's profile,
 * a follow notification, and the find and search screens. The tests change Person.following and
 * Person.blocked directly or through the UI, and check those same sets afterwards. text reads a
 * TextView of the current screen by id.
 */
package org.veltevo.veltevo2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.server.Store;

/** A tall screen, so that the lists show all their rows. */
@Config(qualifiers = "h1200dp")
public class PeopleJobsTest extends AppTestBase {

    private Store.Person ann, bob;

    /** Ann signed in, followed by Bob, on her own profile. */
    private void onMyProfile() {
        ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        bob = store.addPerson("Bob Stone", "bob@example.com", "pw");
        // Bob follows Ann, so her followers list holds Bob while her following list starts empty.
        bob.following.add(ann.id);
        launchSignedIn(ann);
        tap(R.id.nav_me);
    }

    @Test
    public void myProfileShowsWhatTheServerKeeps() {
        // Cid exists before Ann but is only followed later, after launch.
        store.addPerson("Cid Moor", "cid@example.com", "pw");
        ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        ann.tagline = "Runner";
        ann.cityName = "Springfield";
        // One earned badge, so the badge count reads "1".
        store.earnedBadges.put(ann.id, Map.of("1", "2020-01-01"));
        launchSignedIn(ann);
        // Added after sign-in but before the profile tab is opened, so the following count of 1
        // shows that the tab reads the store when it opens.
        ann.following.add(store.personByEmail("cid@example.com").id);
        tap(R.id.nav_me);

        List<String> texts = screenTexts();
        assertEquals(MainActivity.class, screen().getClass());
        assertTrue(texts.toString(), texts.containsAll(List.of("Ann Lee", "Runner", "Springfield", "Edit Profile", "YOUR ACTIVITIES")));
        assertEquals("1", text(R.id.badges_amount));
        assertEquals("1", text(R.id.following_amount));
        assertEquals("0", text(R.id.followers_amount));
        assertEquals(7, ((android.widget.GridView) screen().findViewById(R.id.stlGrid)).getAdapter().getCount());
    }

    @Test
    public void otherProfileFollowUnfollowAndBlock() {
        onMyProfile();
        tap(R.id.profile_followers);
        tap(R.id.avatar);
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Bob Stone", "BOB'S ACTIVITIES", "Follow")));

        // On another person's profile the edit button acts as follow; following Bob raises his
        // follower count to 1.
        tap(R.id.edit_profile);
        assertEquals("Following", text(R.id.edit_profile));
        assertEquals("1", text(R.id.followers_amount));
        assertTrue(ann.following.contains(bob.id));

        // A second tap on the same button asks to confirm the unfollow before it is done.
        tap(R.id.edit_profile);
        assertTrue(dialogTexts().contains("Are you sure you want to unfollow Bob Stone?"));
        tapInDialog(R.id.positive);
        assertEquals("Follow", text(R.id.edit_profile));
        assertFalse(ann.following.contains(bob.id));

        // Block is on the options menu; besides adding Bob to Ann's blocked set it removes Bob's
        // follow of Ann.
        shadowOf(screen()).clickMenuItem(R.id.block);
        assertTrue(dialogTexts().contains("Are you sure you want to block Bob Stone?"));
        tapInDialog(R.id.positive);
        assertTrue(ann.blocked.contains(bob.id));
        assertFalse(bob.following.contains(ann.id));
        // Back on Ann's followers list, which is now empty because Bob no longer follows her.
        assertEquals(List.of("Back", "0 Followers"), screenTexts());
    }

    @Test
    public void followersAndFollowing() {
        onMyProfile();
        Store.Person cid = store.addPerson("Cid Moor", "cid@example.com", "pw");
        ann.following.add(cid.id);
        tap(R.id.profile_following);
        // The whole screen text in order: Cid's row with its Following button, then the bar with
        // back, title and count, and an Add action.
        assertEquals(List.of("Cid Moor", "Following", "Back", "Following 1", "Add"), screenTexts());
        tapText("Back");
        tap(R.id.profile_followers);
        assertEquals(List.of("Bob Stone", "Follow", "Back", "1 Follower"), screenTexts());
        tap(R.id.follow);
        assertEquals(List.of("Bob Stone", "Following", "Back", "1 Follower"), screenTexts());
        assertTrue(ann.following.contains(bob.id));
        tapText("Back");
        // Two people followed now: Cid from the setup and Bob from the follow tap.
        assertEquals("2", text(R.id.following_amount));
    }

    @Test
    public void followLeavesANotificationThatOpensTheFollower() throws Exception {
        ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        bob = store.addPerson("Bob Stone", "bob@example.com", "pw");
        // The follow is posted through the server as Bob before Ann signs in, so its notification
        // is waiting at launch.
        host.server.call(bob, "POST", "v2/follow/" + ann.id, null);
        launchSignedIn(ann);
        openNotification("Bob Stone started following you.");
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Bob Stone", "BOB'S ACTIVITIES", "Follow")));
    }

    @Test
    public void findAndSearchPeople() {
        onMyProfile();
        Store.Person cid = store.addPerson("Cid Moor", "cid@example.com", "pw");
        Store.Person bea = store.addPerson("Bea Moore", "bea@example.com", "pw");
        // Bea hides herself from search with OnlyMe but still shows under WHO TO FOLLOW.
        bea.searchPrivacy = "OnlyMe";
        openFromMore("Find Friends");
        assertEquals(List.of("WHO TO FOLLOW", "Bob Stone", "Follow", "Cid Moor", "Follow", "Bea Moore", "Follow",
                "FRIENDS ON VELTEVO", "Bob Stone", "Follow"), screenTexts().subList(3, 13));
        tap(rowOf("Bea Moore").findViewById(R.id.follow));
        // following is compared as a whole set, so only Bea's follow may have been added.
        assertEquals(Set.of(bea.id), ann.following);

        shadowOf(screen()).clickMenuItem(R.id.search_for_people);
        host.settle();
        // "moo" matches both Cid Moor and Bea Moore, yet only Cid is listed because of Bea's
        // search privacy.
        type(R.id.people_search, "moo");
        host.settle();
        assertEquals(List.of("moo", "Cid Moor", "Follow", "Back", "Search VelteVo"), screenTexts());
        tap(R.id.follow);
        assertTrue(screenTexts().contains("Following"));
        // The Follow tapped in the search result adds Cid beside Bea.
        assertEquals(Set.of(bea.id, cid.id), ann.following);
    }

    /**
     * Reads a TextView on the current screen by id; it throws if the view is missing or not a
     * TextView.
     */
    private String text(int id) {
        return ((android.widget.TextView) screen().findViewById(id)).getText().toString();
    }
}
