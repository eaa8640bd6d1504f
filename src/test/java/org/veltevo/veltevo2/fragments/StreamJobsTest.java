/*
 * Robolectric tests of the activity stream, detail and comment screens, driven through the UI
 * against items posted straight into the shared store. Items are made with post or
 * ActivityEndpoints.add; comments and likes by other people go through host.server.call before Ann
 * signs in, so their notifications exist at launch. Tests then check what the feed shows, open
 * items from notifications or rows, and check the store's comments, likes, spreads of
 * notifications and stream items. annSignedInWithBobsComment builds the common setup of one post
 * by Ann with Bob's comment on it.
 */
package org.veltevo.veltevo2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;
import java.util.Set;

import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.ActivityDetailsActivity;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.dialogs.DeleteCommentDialog;
import org.veltevo.veltevo2.server.ActivityEndpoints;
import org.veltevo.veltevo2.server.AppHost;
import org.veltevo.veltevo2.server.Store;

/**
 * A narrow, tall screen so that more stream rows are laid out at once.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class StreamJobsTest extends AppTestBase {

    @Test
    public void feedShowsOwnAndFollowedItemsDayByDayAndPullRefreshes() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        Store.Person carl = store.addPerson("Carl Fox", "carl@example.com", "pw");
        ann.following.add(bob.id);
        post(ann, 2, "2024-05-02T09:00:00", "Description", "Morning run done");
        post(bob, 1, "2024-05-02T08:00:00", "ActivityType", "Cycling", "Points", 12,
                "DataPoints", List.of(Map.of("Type", 2, "Value", 5400000)));
        post(bob, 7, "2024-05-01T08:00:00", "Description", "earned the Early Bird badge", "BadgeDescription", "Five runs before 7am");
        post(bob, 6, "2024-04-30T08:00:00", "Description", "redeemed a reward", "RewardName", "Free smoothie");
        post(bob, 3, "2024-04-29T18:00:00", "LocationName", "City Gym",
                "Activities", List.of(Map.of("Id", "77", "Type", 1, "PersonId", bob.id, "Date", "2024-04-29T18:00:00", "ActivityType", "Rowing")));
        // Ann does not follow Carl, so his news must not show in her feed.
        post(carl, 2, "2024-05-02T10:00:00", "Description", "Carl's own news");
        post(bob, 1, "2024-05-02T07:00:00", "ActivityType", "Swimming", "PrivacyLevel", "Private");
        post(ann, 1, "2024-05-02T06:00:00", "ActivityType", "Yoga", "PrivacyLevel", "Private");
        launchSignedIn(ann);

        // A private activity shows to its owner only.
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Morning run done", "Cycling", "1 hr 30 min",
                "earned the Early Bird badge", "Five runs before 7am", "Free smoothie", "at City Gym", "Yoga")));
        assertFalse(texts.contains("Carl's own news"));
        assertFalse(texts.contains("Swimming"));

        // Posted after launch, so it only shows after the refresh; being dated a day later it is
        // expected above Ann's post.
        post(bob, 2, "2024-05-03T07:00:00", "Description", "New day, new ride");
        // The feed's first SwipeRefreshLayout is pulled as a user would.
        host.pullToRefresh(shownViews(screen().getWindow().getDecorView(), SwipeRefreshLayout.class).get(0));

        texts = screenTexts();
        assertTrue(texts.toString(), texts.contains("New day, new ride")
                && texts.indexOf("New day, new ride") < texts.indexOf("Morning run done"));
    }

    /** Ann signed in, with Bob's comment "Nice one!" on her post "Morning run done". */
    private Store.Person annSignedInWithBobsComment() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        Map<String, Object> item = post(ann, 2, "2024-05-02T09:00:00", "Description", "Morning run done");
        // Bob's comment goes through the server, which also creates the notification that later
        // tests open.
        host.server.call(bob, "POST", "v2/comments", null, "ObjectId", (String) item.get("Id"), "Text", "Nice one!");
        launchSignedIn(ann);
        return ann;
    }

    @Test
    public void notificationOpensItemDetailWithCommentsAndIsMarkedRead() throws Exception {
        annSignedInWithBobsComment();
        openNotification("Bob Roe commented on your post.");
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Morning run done", "1 Comment", "Bob Roe", "Nice one!")));
        // Opening the notification marks it read by adding this date key.
        assertTrue(store.notifications.get(0).containsKey("DateReadOnAppLocal"));
    }

    @Test
    public void feedRowAndItsCommentBoxOpenTheItemWithItsComments() throws Exception {
        annSignedInWithBobsComment();
        ListView stream = shownViews(screen().getWindow().getDecorView(), ListView.class).get(0);
        List<String> page = List.of("Morning run done", "1 Comment", "Bob Roe", "Nice one!");

        // tapText returns the screen that the tap opened, here the item detail.
        assertEquals(ActivityDetailsActivity.class, tapText("Ann Lee").getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(page));
        screen().onBackPressed();
        // Settle after going back so that the feed is showing before its row is looked up.
        host.settle();
        CheckBox comment = (CheckBox) rowOf(stream, "Morning run done").findViewById(R.id.comments);
        assertEquals(ActivityDetailsActivity.class, tap(comment).getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(page));
        // The comments control is a CheckBox, but tapping it must not leave it checked.
        assertFalse(comment.isChecked());
    }

    @Test
    public void commentIsPostedOnTheItem() throws Exception {
        Store.Person ann = annSignedInWithBobsComment();
        openNotification("Bob Roe commented on your post.");

        type(R.id.edit_comment, "Thanks Bob");
        tap(R.id.post_button);
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("2 Comments", "Nice one!", "Ann Lee", "Thanks Bob")));
        // Index 1 is the new comment; index 0 is Bob's.
        assertEquals("Thanks Bob", store.comments.get(1).get("LinkifiedText"));
        assertEquals(ann.id, store.comments.get(1).get("PersonId"));
    }

    @Test
    public void ownCommentIsDeletedFromItsDialog() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        Map<String, Object> item = post(ann, 2, "2024-05-02T09:00:00", "Description", "Morning run done");
        host.server.call(ann, "POST", "v2/comments", null, "ObjectId", (String) item.get("Id"), "Text", "Typo here");
        host.server.call(bob, "POST", "v2/comments", null, "ObjectId", (String) item.get("Id"), "Text", "Nice one!");
        launchSignedIn(ann);
        openNotification("Bob Roe commented on your post.");

        ViewGroup comments = (ViewGroup) screen().findViewById(R.id.comments_container);
        // Tapping another person's comment must not offer deletion.
        tap(rowOf(comments, "Nice one!").findViewById(R.id.data_holder));
        assertFalse(ShadowDialog.getLatestDialog() instanceof DeleteCommentDialog);
        tap(rowOf(comments, "Typo here").findViewById(R.id.data_holder));
        tapInDialog(R.id.delete_comment);
        assertFalse(screenTexts().contains("Typo here"));
        assertTrue(screenTexts().contains("Nice one!"));
        // Only Ann's own comment was removed; Bob's remains.
        assertEquals(1, store.comments.size());
    }

    @Test
    public void likeAndUnlikeFromTheStream() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        ann.following.add(bob.id);
        Map<String, Object> item = post(bob, 1, "2024-05-02T08:00:00", "ActivityType", "Cycling");
        launchSignedIn(ann);
        ListView stream = shownViews(screen().getWindow().getDecorView(), ListView.class).get(0);

        tap(rowOf(stream, "Cycling").findViewById(R.id.likes));
        // Only the stream's texts are read, so the count must sit in the list itself.
        assertTrue(AppHost.texts(stream).contains("1 Like"));
        assertEquals(Set.of(ann.id), store.likes.get(item.get("Id")));
        // The like also notifies Bob; the message holds markup around Ann's name.
        assertTrue(String.valueOf(store.notifications.get(0).get("Message")).contains("Ann Lee</b> liked your activity"));

        tap(rowOf(stream, "Cycling").findViewById(R.id.likes));
        // After the unlike the button reads plain "Like" and the item's like set is empty.
        assertTrue(AppHost.texts(stream).contains("Like"));
        assertTrue(store.likes.get(item.get("Id")).isEmpty());
    }

    @Test
    public void likedListShowsWhoLikedAnItem() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        Map<String, Object> item = post(ann, 2, "2024-05-02T09:00:00", "Description", "Morning run done");
        // The likes call uses a lower-case objectId key, unlike the comments call.
        host.server.call(bob, "POST", "v2/likes", null, "objectId", (String) item.get("Id"));
        launchSignedIn(ann);
        openNotification("Bob Roe liked your post.");
        assertEquals(ActivityDetailsActivity.class, screen().getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Morning run done", "1 Like")));

        // Tapping the like count opens the list of people who liked the item.
        tap(R.id.likes_box);
        assertEquals(ModalActivity.class, screen().getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Likes", "Bob Roe")));
    }

    @Test
    public void ownItemIsDeletedFromItsDetailMenu() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        Map<String, Object> item = post(ann, 1, "2024-05-02T09:00:00", "ActivityType", "Rowing");
        host.server.call(bob, "POST", "v2/likes", null, "objectId", (String) item.get("Id"));
        launchSignedIn(ann);
        openNotification("Bob Roe liked your activity.");

        // Delete is on the detail screen's menu; settle lets its confirmation dialog appear.
        shadowOf(screen()).clickMenuItem(R.id.menu_item_delete);
        host.settle();
        tapInDialog(R.id.positive);
        assertEquals(MainActivity.class, screen().getClass());
        assertFalse(screenTexts().contains("Rowing"));
        // Deleting returns to the main screen, and the store holds no stream items.
        assertTrue(store.streamItems.isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h2800dp") // below the badges the activities earned today, each with its picture
    public void activeDaysShowAsSummariesThatListTheirPeople() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        String[] names = {"Bob Roe", "Carl Fox", "Dan Ng"};
        // Bob's private activity of the day before makes no active day that Ann sees.
        Map<String, Object> hidden = new java.util.HashMap<>(activityJson("Walking", "2024-05-01T08:00", "0h 30m"));
        hidden.put("PrivacyLevel", "Private");
        for (int i = 0; i < names.length; i++) {
            // These three people are made without an e-mail address.
            Store.Person p = store.addPerson(names[i], null, "pw");
            ann.following.add(p.id);
            // Bob walks 1h 30m and the others 30 minutes; only Bob's day is shown as a Very Active
            // Day below.
            ActivityEndpoints.add(store, p, activityJson("Walking", "2024-05-02T08:00", i == 0 ? "1h 30m" : "0h 30m"));
            if (i == 0) ActivityEndpoints.add(store, p, hidden);
        }
        ActivityEndpoints.add(store, ann, activityJson("Walking", "2024-05-02T08:00", "0h 20m"));
        launchSignedIn(ann);
        ListView stream = shownViews(screen().getWindow().getDecorView(), ListView.class).get(0);
        // Scrolled to the end, where the older days load.
        stream.setSelection(stream.getCount() - 1);
        host.settle();
        // Four people were active that day: Ann, Bob, Carl and Dan. Three are named and the fourth
        // counts as "1 others", and exactly one such summary row is expected.
        assertEquals(List.of("Ann Lee, Bob Roe, Carl Fox and 1 others had an active day"),
                screenTexts().stream().filter(t -> t.contains("had an active day")).collect(java.util.stream.Collectors.toList()));

        tap(rowOf(stream, "Ann Lee, Bob Roe, Carl Fox and 1 others had an active day").findViewById(R.id.stream_cont));
        // The summary's dialog lists all four people, including the one left out of the headline.
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("Ann Lee", "Bob Roe", "Carl Fox", "Dan Ng")));
        ShadowDialog.getLatestDialog().dismiss();

        // The Very Active Day row opens a screen listing Bob but not Carl, whose walk was only 30
        // minutes.
        tap(rowOf(stream, "Very Active Day").findViewById(R.id.stream_cont));
        assertEquals(ModalActivity.class, screen().getClass());
        assertTrue(screenTexts().toString(), screenTexts().contains("Bob Roe"));
        assertFalse(screenTexts().contains("Carl Fox"));
    }

    @Test
    public void personsStreamOnTheirProfileHoldsOnlyTheirItems() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        ann.following.add(bob.id);
        post(ann, 2, "2024-05-02T09:00:00", "Description", "Morning run done");
        post(bob, 2, "2024-05-02T08:00:00", "Description", "Rest day for me");
        launchSignedIn(ann);
        ListView stream = shownViews(screen().getWindow().getDecorView(), ListView.class).get(0);

        // The row's picture opens Bob's own profile stream, which holds his items and not Ann's.
        tap(rowOf(stream, "Rest day for me").findViewById(R.id.profile_image));
        assertEquals(ModalActivity.class, screen().getClass());
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.contains("Rest day for me"));
        assertFalse(texts.contains("Morning run done"));
    }

    @Test
    public void companyProfileShowsTheBusinessAccountsStream() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        // This partner has no city.
        Store.Partner acme = store.addPartner(1, "Acme Corp", null);
        Store.BusinessAccount company = store.addBusinessAccount(acme);
        // The company's profile posts like a person, and that post shows on the company profile
        // reached from More.
        post(company.profile, 2, "2024-05-02T09:00:00", "Description", "Step challenge starts Monday");
        store.join(ann, acme, 1, "Acme Corp");
        launchSignedIn(ann);
        openFromMore("Acme Corp");
        assertTrue(screenTexts().toString(), screenTexts().contains("Step challenge starts Monday"));
    }
}
