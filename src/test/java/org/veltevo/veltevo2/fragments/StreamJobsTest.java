package org.veltevo.veltevo2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.app.Dialog;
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

@Config(qualifiers = "w360dp-h1400dp")
public class StreamJobsTest extends AppTestBase {

    /** An item of a person's, stored as the area that makes it (status updates, activities, badges) does. */
    private Map<String, Object> post(Store.Person p, int type, String date, Object... fields) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("Id", store.newId());
        item.put("Type", type);
        item.put("PersonId", p.id);
        item.put("Date", date);
        for (int i = 0; i < fields.length; i += 2) item.put((String) fields[i], fields[i + 1]);
        store.streamItems.add(item);
        return item;
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.isShown()) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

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
        post(carl, 2, "2024-05-02T10:00:00", "Description", "Carl's own news");
        post(bob, 1, "2024-05-02T07:00:00", "ActivityType", "Swimming", "PrivacyLevel", "Private");
        post(ann, 1, "2024-05-02T06:00:00", "ActivityType", "Yoga", "PrivacyLevel", "Private");
        host.signIn(ann);
        host.launch(null);

        // A private activity shows to its owner only.
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Morning run done", "Cycling", "1 hr 30 min",
                "earned the Early Bird badge", "Five runs before 7am", "Free smoothie", "at City Gym", "Yoga")));
        assertFalse(texts.contains("Carl's own news"));
        assertFalse(texts.contains("Swimming"));

        post(bob, 2, "2024-05-03T07:00:00", "Description", "New day, new ride");
        host.pullToRefresh(find(screen().getWindow().getDecorView(), SwipeRefreshLayout.class));

        texts = screenTexts();
        assertTrue(texts.toString(), texts.contains("New day, new ride")
                && texts.indexOf("New day, new ride") < texts.indexOf("Morning run done"));
    }

    /** The view with the id in the child of the container that shows the text. */
    private static View in(ViewGroup container, String text, int id) {
        for (int i = 0; i < container.getChildCount(); i++)
            if (AppHost.texts(container.getChildAt(i)).contains(text)) return container.getChildAt(i).findViewById(id);
        throw new AssertionError(text + " not in " + AppHost.texts(container));
    }

    /** Opens the notification drawer from the menu and taps the notification with the text. */
    private void openNotification(String text) {
        shadowOf(screen()).clickMenuItem(R.id.action_notifications);
        host.settle();
        tapText(text);
    }

    @Test
    public void notificationOpensItemDetailWithCommentsAndIsMarkedRead() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        Map<String, Object> item = post(ann, 2, "2024-05-02T09:00:00", "Description", "Morning run done");
        host.server.call(bob, "POST", "v2/comments", null, "ObjectId", (String) item.get("Id"), "Text", "Nice one!");
        host.signIn(ann);
        host.launch(null);

        openNotification("Bob Roe commented on your post.");
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Morning run done", "1 Comment", "Bob Roe", "Nice one!")));
        assertTrue(store.notifications.get(0).containsKey("DateReadOnAppLocal"));
    }

    @Test
    public void feedRowAndItsCommentBoxOpenTheItemWithItsComments() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        Map<String, Object> item = post(ann, 2, "2024-05-02T09:00:00", "Description", "Morning run done");
        host.server.call(bob, "POST", "v2/comments", null, "ObjectId", (String) item.get("Id"), "Text", "Nice one!");
        host.signIn(ann);
        host.launch(null);
        ListView stream = find(screen().getWindow().getDecorView(), ListView.class);
        List<String> page = List.of("Morning run done", "1 Comment", "Bob Roe", "Nice one!");

        assertEquals(ActivityDetailsActivity.class, tapText("Ann Lee").getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(page));
        screen().onBackPressed();
        host.settle();
        CheckBox comment = (CheckBox) in(stream, "Morning run done", R.id.comments);
        assertEquals(ActivityDetailsActivity.class, tap(comment).getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(page));
        assertFalse(comment.isChecked());
    }

    @Test
    public void commentIsPostedOnTheItem() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        Map<String, Object> item = post(ann, 2, "2024-05-02T09:00:00", "Description", "Morning run done");
        host.server.call(bob, "POST", "v2/comments", null, "ObjectId", (String) item.get("Id"), "Text", "Nice one!");
        host.signIn(ann);
        host.launch(null);
        openNotification("Bob Roe commented on your post.");

        type(R.id.edit_comment, "Thanks Bob");
        tap(R.id.post_button);
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("2 Comments", "Nice one!", "Ann Lee", "Thanks Bob")));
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
        host.signIn(ann);
        host.launch(null);
        openNotification("Bob Roe commented on your post.");

        ViewGroup comments = (ViewGroup) screen().findViewById(R.id.comments_container);
        tap(in(comments, "Nice one!", R.id.data_holder));
        assertFalse(ShadowDialog.getLatestDialog() instanceof DeleteCommentDialog);
        tap(in(comments, "Typo here", R.id.data_holder));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete_comment).performClick();
        host.settle();
        assertFalse(screenTexts().contains("Typo here"));
        assertTrue(screenTexts().contains("Nice one!"));
        assertEquals(1, store.comments.size());
    }

    @Test
    public void likeAndUnlikeFromTheStream() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        ann.following.add(bob.id);
        Map<String, Object> item = post(bob, 1, "2024-05-02T08:00:00", "ActivityType", "Cycling");
        host.signIn(ann);
        host.launch(null);
        ListView stream = find(screen().getWindow().getDecorView(), ListView.class);

        tap(in(stream, "Cycling", R.id.likes));
        assertTrue(AppHost.texts(stream).contains("1 Like"));
        assertEquals(Set.of(ann.id), store.likes.get(item.get("Id")));
        assertTrue(String.valueOf(store.notifications.get(0).get("Message")).contains("Ann Lee</b> liked your activity"));

        tap(in(stream, "Cycling", R.id.likes));
        assertTrue(AppHost.texts(stream).contains("Like"));
        assertTrue(store.likes.get(item.get("Id")).isEmpty());
    }

    @Test
    public void likedListShowsWhoLikedAnItem() throws Exception {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Person bob = store.addPerson("Bob Roe", "bob@example.com", "pw");
        Map<String, Object> item = post(ann, 2, "2024-05-02T09:00:00", "Description", "Morning run done");
        host.server.call(bob, "POST", "v2/likes", null, "objectId", (String) item.get("Id"));
        host.signIn(ann);
        host.launch(null);
        openNotification("Bob Roe liked your post.");
        assertEquals(ActivityDetailsActivity.class, screen().getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Morning run done", "1 Like")));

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
        host.signIn(ann);
        host.launch(null);
        openNotification("Bob Roe liked your activity.");

        shadowOf(screen()).clickMenuItem(R.id.menu_item_delete);
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive).performClick();
        host.settle();
        assertEquals(MainActivity.class, screen().getClass());
        assertFalse(screenTexts().contains("Rowing"));
        assertTrue(store.streamItems.isEmpty());
    }

    private static Map<String, Object> walk(String duration) {
        return Map.of("ActivityTypeId", ActivityEndpoints.typeId("Walking"), "When", "2024-05-02T08:00", "Duration", duration);
    }

    @Test
    public void activeDaysShowAsSummariesThatListTheirPeople() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        String[] names = {"Bob Roe", "Carl Fox", "Dan Ng"};
        for (int i = 0; i < names.length; i++) {
            Store.Person p = store.addPerson(names[i], null, "pw");
            ann.following.add(p.id);
            ActivityEndpoints.add(store, p, walk(i == 0 ? "1h 30m" : "0h 30m"));
        }
        ActivityEndpoints.add(store, ann, walk("0h 20m"));
        host.signIn(ann);
        host.launch(null);
        ListView stream = find(screen().getWindow().getDecorView(), ListView.class);

        tap(in(stream, "Ann Lee, Bob Roe, Carl Fox and 1 others had an active day", R.id.stream_cont));
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("Ann Lee", "Bob Roe", "Carl Fox", "Dan Ng")));
        ShadowDialog.getLatestDialog().dismiss();

        tap(in(stream, "Very Active Day", R.id.stream_cont));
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
        host.signIn(ann);
        host.launch(null);
        ListView stream = find(screen().getWindow().getDecorView(), ListView.class);

        tap(in(stream, "Rest day for me", R.id.profile_image));
        assertEquals(ModalActivity.class, screen().getClass());
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.contains("Rest day for me"));
        assertFalse(texts.contains("Morning run done"));
    }

    @Test
    public void companyProfileShowsTheBusinessAccountsStream() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        Store.Partner acme = store.addPartner(1, "Acme Corp", null);
        Store.BusinessAccount company = store.addBusinessAccount(acme);
        post(company.profile, 2, "2024-05-02T09:00:00", "Description", "Step challenge starts Monday");
        store.join(ann, acme, 1, "Acme Corp");
        host.signIn(ann);
        host.launch(null);
        tap(R.id.nav_more);
        tapText("Acme Corp");
        assertTrue(screenTexts().toString(), screenTexts().contains("Step challenge starts Monday"));
    }
}
