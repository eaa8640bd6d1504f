/*
 * Checks where a launch of the app lands. With no session it lands on the account screen, and a
 * reset deep link opens password reset. A signed-in person reaches the main screen, and a pending
 * onboarding prompt sends them to onboarding instead. The second test serves a JSON file named
 * after the app's version from the test server, and the splash screen then stays up and shows that
 * message and button in a dialog.
 */
package org.veltevo.veltevo2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.Application;
import org.veltevo.veltevo2.server.Store;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void startsSignedOutSignedInOrAtTheDeepLink() {
        assertEquals(AccountViewActivity.class, host.launch(null).getClass());
        assertEquals(ResetPasswordActivity.class, host.launch("veltevo://app/reset/abc123").getClass());

        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "secret1");
        assertEquals(MainActivity.class, launchSignedIn(ann).getClass());
        assertEquals("Ann Lee", MainActivity.person.getName());

        // The prompt is added only after the signed-in launch, so the next plain launch shows that
        // the prompt takes priority over the main screen.
        ann.prompts.add(prompt(7, "onboarding", "OnboardingGeneric", 5, 5,
                Map.of("Title", "Welcome aboard", "Description", "Let's get moving")));
        assertEquals(OnboardingActivity.class, host.launch(null).getClass());
    }

    @Test
    public void lockoutMessageStopsTheStart() {
        host.server.files.put(Application.versionName + ".json",
                "{\"message\":\"Please update the app\",\"buttonTitle\":\"Update\",\"url\":\"\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(SplashActivity.class, host.launch(null).getClass());
        List<String> texts = dialogTexts();
        assertTrue(texts.toString(), texts.contains("Please update the app") && texts.contains("Update"));
    }
}
