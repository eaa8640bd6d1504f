package org.veltevo.veltevo2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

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

    @Test
    public void promptsShowOnTheStreamAndDismissingDeletesThem() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        ann.prompts.add(prompt(501, null, null, 2, 2, Map.of("Description", "Connect your tracker to log steps")));
        ann.prompts.add(prompt(502, "announcements", null, 5, 2,
                Map.of("Title", "Goals are here", "Description", "Pick a goal and a plan", "ImageUrl", "")));
        launchSignedIn(ann);

        // The announcement popped up once and was deleted then; the stream may close it when it
        // resumes, as the app's own showUserMessage does.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.lblTitle);
        assertEquals("Goals are here", title.getText().toString());
        // Only the announcement is gone at this point; the stream card's prompt stays in Ann's
        // list until it is closed.
        assertEquals(1, ann.prompts.size());

        assertTrue(screenTexts().toString(), screenTexts().contains("Connect your tracker to log steps"));
        tap(R.id.btnClose);
        assertFalse(screenTexts().contains("Connect your tracker to log steps"));
        // Closing the card removes the text from the screen and also deletes the prompt from Ann's
        // list in the store.
        assertTrue(ann.prompts.isEmpty());
    }

    @Test
    public void confirmedSyncedActivityIsCelebratedWithItsPointsAndStreak() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        ActivityEndpoints.add(store, ann, activityJson("Walking", "2024-05-01T08:00", "0h 30m"));
        ActivityEndpoints.add(store, ann, activityJson("Walking", "2024-05-02T08:00", "0h 30m"));
        // Walks on May 1 and 2 are logged. The May 3 walk is only suggested, as a synced item
        // awaiting confirmation, so confirming it makes three days in a row.
        Map<String, Object> synced = ActivityEndpoints.suggest(store, ann, activityJson("Walking", "2024-05-03T08:00", "0h 30m")).streamItem;
        launchSignedIn(ann);

        tapText(screen().getString(R.string.i_did_this));
        assertEquals(ModalActivity.class, screen().getClass());
        // The modal is expected to show 30 points for the 30-minute walk and a streak of 3 days.
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("30\nPoints", "3 day streak", "Active 3 days in a row")));
        // The map kept from suggest is read after the tap, so a change the store makes to that
        // item in place shows here.
        assertEquals(1, synced.get("Type"));
    }
}
