/*
 * Drives the account screens end to end, on top of AppTestBase, against an in-process server whose
 * `store` each test seeds and then inspects. Each test starts the app with `host.launch`, taps and
 * types through sign-in, email or Facebook sign-up, password reset by deep link, sign-out and
 * endpoint settings. It then checks two things: the screen reached, which `tap` returns, and what
 * the server recorded in persons, tokens and reset codes. `MainActivity.person` is read after a
 * tap to confirm who ended up signed in. `freshDevice` swaps `host` and `store` for new ones, so
 * any code after it must use the fields, not earlier copies.
 */
package org.veltevo.veltevo2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.DualImageEditText;
import org.veltevo.veltevo2.server.AppHost;
import org.veltevo.veltevo2.server.Store;

import java.util.Collections;

public class AccountJobsTest extends AppTestBase {

    @Test
    public void signInWithEmailAndPassword() {
        // The person is added before launch so the server already knows these credentials when the
        // form is submitted.
        store.addPerson("Ann Lee", "ann@example.com", "secret1");
        host.launch(null);
        tap(R.id.account_sign_in_button);
        assertEquals(SignInGenericActivity.class, screen().getClass());

        type(R.id.login_email, "ann@example.com");
        type(R.id.login_password, "wrong");
        tap(R.id.sign_in_email);
        // The assertion message prints every dialog text, so a failure shows what was actually on
        // screen instead of only false.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(screen().getString(R.string.login_failed)));

        type(R.id.login_password, "secret1");
        // `tap` returns the activity in front once the tap has settled, which is how the test sees
        // that the second attempt left the sign-in screen.
        Activity reached = tap(R.id.sign_in_email);
        assertEquals(MainActivity.class, reached.getClass());
        // `MainActivity.person` is static, so it still holds the signed-in person after the screen
        // changes.
        assertEquals("Ann Lee", MainActivity.person.getName());
    }

    @Test
    public void signUpWithEmail() {
        host.launch(null);
        tap(R.id.account_signup_email_button);
        type(R.id.sign_up_name, "Bo Park");
        type(R.id.sign_up_email, "not-an-email");
        type(R.id.sign_up_password, "pw12345");
        tap(R.id.sign_up_email_submit);
        assertEquals(SignUpEmailActivity.class, screen().getClass());
        // The malformed address is refused by the server with "Bad Request", the form stays open,
        // and no person is stored under that text.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Bad Request"));
        assertNull(store.personByEmail("not-an-email"));

        // Only the email is retyped; the name and password typed earlier are still in their fields
        // for the second submit.
        type(R.id.sign_up_email, "bo@example.com");
        assertEquals(OnboardingActivity.class, tap(R.id.sign_up_email_submit).getClass());
        assertEquals(MainActivity.class, tapText("Skip").getClass());
        Store.Person bo = store.personByEmail("bo@example.com");
        assertEquals("Bo Park", bo.name);
        assertEquals(bo.id, MainActivity.person.getPersonId());
    }

    @Test
    public void signUpAsTheFacebookAccountUseItsPictureThenSignIn() {
        host.launch(null);
        tap(R.id.account_signup_facebook_button);
        // Facebook sign-up leaves exactly one person, linked to a Facebook user; its name and
        // email are checked to confirm the account's profile was copied.
        assertEquals(1, store.persons.size());
        Store.Person fb = store.persons.values().iterator().next();
        assertNotNull(fb.facebookUser);
        assertEquals("Sam Rivers", fb.name);
        assertEquals("sam.rivers@example.com", fb.email);
        assertEquals(MainActivity.class, tapText("Skip").getClass());
        assertEquals(fb.id, MainActivity.person.getPersonId());
        // Started again from the launcher while the Me tab is in front.
        tap(R.id.nav_me);
        // A relaunch of a signed-in app, even with the Me tab in front, comes back to MainActivity
        // rather than the account screens.
        assertEquals(MainActivity.class, host.launch(null).getClass());

        // The account's Facebook picture becomes the profile photo, as the app asks for it.
        VelteVoAPI.sharedAPI().updateProfilePicture(screen(), null, true, new EMAPIResponseHandler());
        host.settle();
        // `pictureUri` is an absolute address on the test server, and the files map is keyed by
        // the path after it. Removing `url() + "/"` leaves that key; for a uri of url + "/" +
        // name, the key is name.
        byte[] picture = host.server.files.get(fb.pictureUri.replace(host.server.url() + "/", ""));
        // The decoded width of 16 shows the stored bytes are the account's picture and form a
        // readable bitmap.
        assertEquals(16, BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());

        VelteVoAPI.sharedAPI().logout(screen());
        host.settle();
        tap(R.id.account_sign_in_button);
        tap(R.id.sign_in_facebook);
        assertEquals(1, store.persons.size());
        // After logout and a second Facebook sign-in, exactly one token maps to the person.
        // Sign-in reused the existing person instead of creating another, and only one live token
        // remains for it.
        assertEquals(1, Collections.frequency(store.tokens.values(), fb.id));
        assertEquals(fb.id, MainActivity.person.getPersonId());
    }

    @Test
    public void facebookSignUpSignsInOnceAndEachStartIsAFreshDevice() throws Exception {
        host.launch(null);
        tap(R.id.account_signup_facebook_button);
        Store.Person fb = store.persons.values().iterator().next();
        // The single Facebook sign-up issued exactly one token for the new person.
        assertEquals(1, Collections.frequency(store.tokens.values(), fb.id));

        // The next runs, each on a fresh device: no Facebook session is open there, and no
        // screen of an earlier run hears a login.
        freshDevice();
        // A reset deep link on the new device opens the reset screen. A plain launch then shows
        // the account screen, so no signed-in state carried over.
        assertEquals(ResetPasswordActivity.class, host.launch("veltevo://app/reset/abc123").getClass());
        assertEquals(AccountViewActivity.class, host.launch(null).getClass());
        freshDevice();
        host.launch(null);
        tap(R.id.account_signup_facebook_button);
        assertEquals(1, store.persons.size());
        // The second Facebook sign-up still leaves one person and one token in the store that
        // `store` now points to.
        assertEquals(1, store.tokens.size());
    }

    /**
     * Closes the running host before building a new one; `store` must be re-read because it
     * belongs to the new host's server.
     */
    private void freshDevice() throws Exception {
        host.close();
        host = new AppHost();
        store = host.server.store;
    }

    @Test
    public void forgotThenResetPasswordThroughTheDeepLink() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "old-pw");
        host.launch(null);
        tap(R.id.account_sign_in_button);
        tap(R.id.forgot_password);
        type(R.id.forgot_pw_email, "nobody@example.com");
        tap(R.id.forgot_pw_submit);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Not Found"));
        // An unknown email gets "Not Found" from the server and no reset code is created.
        assertTrue(store.resetCodes.isEmpty());

        type(R.id.forgot_pw_email, "ann@example.com");
        assertEquals(SignInGenericActivity.class, tap(R.id.forgot_pw_submit).getClass());
        assertTrue(dialogTexts().contains(screen().getString(R.string.forgot_password_success)));
        // The only key in resetCodes is the code just issued, and the deep link below needs it.
        String code = store.resetCodes.keySet().iterator().next();

        host.launch("veltevo://app/reset/" + code);
        assertEquals(ResetPasswordActivity.class, screen().getClass());
        tap(R.id.reset_password);
        // Submitting with both password fields empty is refused with "Bad Request"; the dialog's
        // positive button is tapped to dismiss it before editing.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Bad Request"));
        tapInDialog(R.id.positive);
        ((DualImageEditText) screen().findViewById(R.id.new_password)).setText("new-pw");
        ((DualImageEditText) screen().findViewById(R.id.confirm_password)).setText("new-pX");
        tap(R.id.reset_password);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Passwords do not match."));
        // The mismatch is caught with "Passwords do not match." and the stored password is
        // untouched. `ann` is the store's own object, so it shows server state directly.
        assertEquals("old-pw", ann.password);
        tapInDialog(R.id.positive);
        ((DualImageEditText) screen().findViewById(R.id.confirm_password)).setText("new-pw");
        assertEquals(SignInGenericActivity.class, tap(R.id.reset_password).getClass());
        // Matching passwords return to sign-in and replace the stored password on the same object.
        assertEquals("new-pw", ann.password);

        type(R.id.login_email, "ann@example.com");
        type(R.id.login_password, "old-pw");
        tap(R.id.sign_in_email);
        // The old password now fails, so the screen stays on sign-in; only the new one reaches
        // MainActivity.
        assertEquals(SignInGenericActivity.class, screen().getClass());
        type(R.id.login_password, "new-pw");
        assertEquals(MainActivity.class, tap(R.id.sign_in_email).getClass());
    }

    @Test
    public void signOutFromSettings() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        launchSignedIn(ann);
        // The token is read before signing out so it can be looked up on the server afterwards.
        String token = prefs().getString("ACCESS_TOKEN", "");
        openFromMore("Settings");
        assertEquals(AccountViewActivity.class, tapText("Sign Out").getClass());
        assertEquals("", prefs().getString("ACCESS_TOKEN", ""));
        // Sign-out clears the saved token to "" and the server no longer maps that token to
        // anyone.
        assertNull(store.personForToken(token));
    }

    @Test
    public void endpointOptionsArePersistedAndSignOut() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        ann.betaLevel = 5;
        launchSignedIn(ann);
        openFromMore("Settings");
        // The new endpoint is the same test server with a trailing slash, so requests after the
        // save still reach it.
        String other = host.server.url() + "/";
        type(R.id.APIEndpoint, other);
        assertEquals(AccountViewActivity.class, tap(R.id.btnSave).getClass());
        assertEquals(other, prefs().getString("api_host", null));
        assertEquals(other, VelteVoAPI.sharedAPI().getApiHost());
        // Saving returns to the account screen and stores the host both in prefs under "api_host"
        // and in the shared API. The access token is gone, so changing the endpoint signs the
        // person out.
        assertFalse(VelteVoAPI.sharedAPI().hasAccessToken(screen()));
    }

    private android.content.SharedPreferences prefs() {
        // Reads the app's private "prefs" file, where the token and endpoint are kept, through the
        // host's application context.
        return host.app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }
}
