package org.veltevo.veltevo2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.server.ActivityEndpoints;
import org.veltevo.veltevo2.server.Store;

@Config(qualifiers = "w360dp-h1400dp")
public class PromptJobsTest extends AppTestBase {

    /** A prompt waiting for the person, as the server keeps them. */
    private static Map<String, Object> prompt(long id, String list, int type, String title, String description, String imageUrl) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("Title", title);
        message.put("Description", description);
        message.put("ImageUrl", imageUrl);
        Map<String, Object> prompt = new LinkedHashMap<>();
        prompt.put("UserActionPromptId", id);
        if (list != null) prompt.put("List", list);
        prompt.put("UserActionPromptMessageLocation", 2);
        prompt.put("UserActionPromptMessageType", type);
        prompt.put("Message", message);
        return prompt;
    }

    @Test
    public void promptsShowOnTheStreamAndDismissingDeletesThem() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        ann.prompts.add(prompt(501, null, 2, null, "Connect your tracker to log steps", null));
        ann.prompts.add(prompt(502, "announcements", 5, "Goals are here", "Pick a goal and a plan", ""));
        host.signIn(ann);
        host.launch(null);

        // The announcement popped up once and was deleted then; the stream may close it when it
        // resumes, as the app's own showUserMessage does.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.lblTitle);
        assertEquals("Goals are here", title.getText().toString());
        assertEquals(1, ann.prompts.size());

        assertTrue(screenTexts().toString(), screenTexts().contains("Connect your tracker to log steps"));
        tap(R.id.btnClose);
        assertFalse(screenTexts().contains("Connect your tracker to log steps"));
        assertTrue(ann.prompts.isEmpty());
    }

    /** A walk of half an hour on a day, as the activities' server records it. */
    private static Map<String, Object> walk(String day) {
        return Map.of("ActivityTypeId", ActivityEndpoints.typeId("Walking"), "When", day + "T08:00", "Duration", "0h 30m");
    }

    @Test
    public void confirmedSyncedActivityIsCelebratedWithItsPointsAndStreak() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        ActivityEndpoints.add(store, ann, walk("2024-05-01"));
        ActivityEndpoints.add(store, ann, walk("2024-05-02"));
        Map<String, Object> synced = ActivityEndpoints.suggest(store, ann, walk("2024-05-03")).streamItem;
        host.signIn(ann);
        host.launch(null);

        tapText(screen().getString(R.string.i_did_this));
        assertEquals(ModalActivity.class, screen().getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("30\nPoints", "3 day streak", "Active 3 days in a row")));
        assertEquals(1, synced.get("Type"));
    }
}
