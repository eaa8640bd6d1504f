package org.veltevo.veltevo2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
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

        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("Goals are here", "Pick a goal and a plan")));
        assertEquals(1, ann.prompts.size());
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnClose).performClick();
        host.settle();
        assertFalse(popup.isShowing());

        assertTrue(screenTexts().toString(), screenTexts().contains("Connect your tracker to log steps"));
        tap(screen().findViewById(R.id.prompt_content).getRootView().findViewById(R.id.btnClose));
        assertFalse(screenTexts().contains("Connect your tracker to log steps"));
        assertTrue(ann.prompts.isEmpty());
    }
}
