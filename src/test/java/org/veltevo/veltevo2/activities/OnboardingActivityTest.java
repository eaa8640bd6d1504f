/*
 * Checks the onboarding flow built from the prompts stored on a person: their order, following a
 * suggested person, adding a photo, and finishing a prompt through its own action. Each finished
 * prompt is removed from the person's prompts on the server. Once none remain, the flow hands over
 * to MainActivity, and a later launch goes straight there. The last test starts from email sign-up
 * to show a new person gets prompts built from existing people and goals.
 */
package org.veltevo.veltevo2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.server.Store;

import java.util.List;
import java.util.Map;

public class OnboardingActivityTest extends AppTestBase {

    @Test
    public void promptsInOrderThenPhotoAndFollowAreStoredAndTheStreamIsReached() throws Exception {
        Store.Person bo = store.addPerson("Bo Park", "bo@example.com", "pw");
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        // The follow prompt is added first, and the test expects it shown before the photo prompt.
        ann.prompts.add(prompt(1, "onboarding", "OnboardingFollow", 5, 5, Map.of("Title", "People to follow",
                "AdditionalProperties", Map.of("Suggestions", List.of(Map.of("PersonId", bo.id, "Name", "Bo Park"))))));
        ann.prompts.add(prompt(2, "onboarding", "OnboardingProfilePicture", 5, 5, Map.of("Title", "Add your photo",
                "PrimaryActionText", "Add a photo", "SecondaryActionText", "Skip", "DeepLink", "/profile/picture?modal=true")));

        assertEquals(OnboardingActivity.class, launchSignedIn(ann).getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("People to follow", "Bo Park")));
        tap(R.id.follow);
        // Tapping follow records Bo under Ann's following on the server at once.
        assertTrue(ann.following.contains(bo.id));
        tap(R.id.relativeLayout);
        // Moving on removes the finished follow prompt, leaving only the photo one.
        assertEquals(1, ann.prompts.size());

        assertTrue(screenTexts().toString(), screenTexts().contains("Add your photo"));
        tapText("Add a photo");
        choosePhoto();
        // Choosing a photo sends a chooser intent out of the app, recorded on `host.outside`,
        // while the onboarding screen stays in front.
        assertEquals(Intent.ACTION_CHOOSER, host.outside.getAction());
        assertEquals(OnboardingActivity.class, screen().getClass());

        assertEquals(MainActivity.class, tapText(screen().getString(R.string.use_this_image)).getClass());
        assertNotNull(store.persons.get(ann.id).pictureUri);
        // Accepting the image reaches MainActivity, stores a picture address for Ann, and removes
        // the last prompt.
        assertTrue(ann.prompts.isEmpty());
    }

    @Test
    public void promptFinishedThroughItsActionIsNotShownOnTheNextStart() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        ann.prompts.add(prompt(1, "onboarding", "OnboardingFindFriends", 5, 5, Map.of("Title", "Find your friends",
                "PrimaryActionText", "Find friends", "DeepLink", "/friends")));
        assertEquals(OnboardingActivity.class, launchSignedIn(ann).getClass());

        assertEquals(ModalActivity.class, tapText("Find friends").getClass());
        assertTrue(ann.prompts.isEmpty());
        // The primary action follows the prompt's "/friends" link into ModalActivity and removes
        // the prompt, so the next launch goes straight to MainActivity.
        assertEquals(MainActivity.class, host.launch(null).getClass());
    }

    @Test
    public void aNewPersonIsOnboardedAfterSigningUp() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        // Ann and a goal exist before sign-up so the new person's onboarding has someone to
        // suggest and a goal to offer.
        store.addGoal("Walk every day", 3);
        host.launch(null);
        tap(R.id.account_signup_email_button);
        type(R.id.sign_up_name, "Bo Park");
        type(R.id.sign_up_email, "bo@example.com");
        type(R.id.sign_up_password, "pw12345");
        assertEquals(OnboardingActivity.class, tap(R.id.sign_up_email_submit).getClass());
        assertTrue(screenTexts().toString(), screenTexts().contains("Add your photo"));
        tapText("Skip");
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("People to follow", "Ann Lee")));
        tap(R.id.follow);
        tap(R.id.relativeLayout);
        assertTrue(screenTexts().toString(), screenTexts().contains("Join a goal"));
        // Moving past the goal prompt ends onboarding at MainActivity.
        assertEquals(MainActivity.class, tap(R.id.relativeLayout).getClass());

        Store.Person bo = store.personByEmail("bo@example.com");
        assertTrue(bo.following.contains(ann.id));
        assertTrue(bo.prompts.isEmpty());
        // Bo's follow was stored and no prompts remain, so a relaunch skips onboarding.
        assertEquals(MainActivity.class, host.launch(null).getClass());
    }
}
