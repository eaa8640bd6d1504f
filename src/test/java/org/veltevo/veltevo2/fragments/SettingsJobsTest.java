/*
 * Robolectric tests of the Settings screens and the More menu, each checked against the shared
 * server store. onSettings adds Ann, signs her in and opens Settings from More. The tests cover
 * profile and cover photo uploads, e-mail addresses, the password, account cancellation,
 * notification choices, feedback, blocked people, and the links and entries that open other
 * screens. served checks that an uploaded picture address points to a file the test server holds.
 * dialogFields lists the text fields of the dialog in front, in order.
 */
package org.veltevo.veltevo2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.AccountViewActivity;
import org.veltevo.veltevo2.dialogs.EditPasswordDialog;
import org.veltevo.veltevo2.server.Store;

/** A tall screen, so that the More list shows all its rows. */
@Config(qualifiers = "h1200dp")
public class SettingsJobsTest extends AppTestBase {

    /**
     * Set by onSettings or by a test; nothing else fills it.
     */
    private Store.Person ann;

    /** Ann signed in, on the Settings screen through the More tab. */
    private void onSettings() {
        ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        launchSignedIn(ann);
        openFromMore("Settings");
    }

    @Test
    public void editProfile() throws Exception {
        // A city in the store lets the city search dialog find "Springfield, Ohio".
        store.cities.add(Map.of("CityId", "77", "Name", "Springfield", "StateName", "Ohio"));
        onSettings();
        tapText("Edit your Profile");
        type(R.id.name, "Ann Lee-Park");
        type(R.id.tagline, "Runs daily");
        tap(R.id.city);
        typeInDialog(R.id.city_text, "Spr");
        tapTextInDialog("Springfield, Ohio");
        ((Spinner) screen().findViewById(R.id.visibility)).setSelection(0);
        tap(R.id.photo);
        // Makes AsyncTasks run at once on the calling thread, so the photo upload has finished
        // before Save; it must come before choosePhoto.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        choosePhoto();
        tapText("Save");

        assertEquals("Ann Lee-Park", ann.name);
        assertEquals("Runs daily", ann.tagline);
        assertEquals("Springfield", ann.cityName);
        assertEquals("OnlyMe", ann.profilePrivacy);
        // The picture address must point to a file the test server now holds.
        assertTrue(served(ann.pictureUri));
        assertTrue(screenTexts().contains("Edit your Profile"));
        tapText("Edit your Profile");
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Ann Lee-Park", "Runs daily", "Springfield", "Only Me")));
    }

    @Test
    public void coverPhotoFromMyProfile() throws Exception {
        ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        launchSignedIn(ann);
        tap(R.id.nav_me);
        tap(R.id.edit_cover_photo);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        choosePhoto();
        // The cover photo is saved straight away, without a Save step, and a toast reports it.
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        assertTrue(served(ann.coverUri));
    }

    @Test
    public void emailsAddedConfirmedAndRemoved() throws Exception {
        // Bob owns this address, so Ann's attempt to add it is refused.
        store.addPerson("Bob Stone", "bob@example.com", "pw");
        onSettings();
        tapText("Edit your Email Address");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("ann@example.com"));

        dialogFields().get(0).setText("bob@example.com");
        tapInDialog(R.id.btnAdd);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("This e-mail address is already in use."));
        // Closes the error alert; the e-mail dialog stays open for the next try.
        tapInDialog(R.id.positive);

        dialogFields().get(0).setText("ann@work.example");
        tapInDialog(R.id.btnAdd);
        // A new address is listed as Pending until its confirmation link is followed.
        assertEquals(List.of("Back", "Edit Email Address", "Primary", "ann@example.com", "Pending", "ann@work.example"), dialogTexts());
        assertEquals(List.of("ann@work.example"), ann.secondaryEmails);

        // The link in the e-mail sent to the address is followed.
        host.server.call(ann, "GET", "v1/emails/confirm", null, "code", store.emailConfirmations.keySet().iterator().next());
        // Closing and reopening the dialog reloads the list, now without the Pending label.
        tapTextInDialog("Back");
        tapText("Edit your Email Address");
        assertEquals(List.of("Back", "Edit Email Address", "Primary", "ann@example.com", "ann@work.example"), dialogTexts());
        tapTextInDialog("ann@work.example");
        assertEquals(List.of("Set Primary", "Delete", "Cancel"), dialogTexts());
        tapTextInDialog("Delete");
        assertEquals(List.of("Back", "Edit Email Address", "Primary", "ann@example.com"), dialogTexts());
        assertTrue(ann.secondaryEmails.isEmpty());
    }

    @Test
    public void passwordChangedOnlyWithTheCurrentOne() {
        onSettings();
        tapText("Update Password");
        // The same three fields are used for the whole test, because the password dialog stays
        // open after each failure: current, new, then confirm.
        List<EditText> fields = dialogFields();
        fields.get(0).setText("wrong");
        fields.get(1).setText("newpw1");
        fields.get(2).setText("newpw1");
        tapInDialog(R.id.modal_action);
        assertTrue(dialogTexts().get(0).startsWith("Unable to change password. Please make sure your current password is entered correctly"));
        assertEquals("pw", ann.password);
        // Only the alert is closed; the wrong attempt left the password as "pw".
        tapInDialog(R.id.positive);

        fields.get(0).setText("pw");
        fields.get(2).setText("newpw2");
        tapInDialog(R.id.modal_action);
        assertEquals(List.of("The new password entered does not match. Please confirm your new password.", "OK"), dialogTexts());
        tapInDialog(R.id.positive);

        fields.get(2).setText("newpw1");
        tapInDialog(R.id.modal_action);
        assertEquals("newpw1", ann.password);
        // After a successful change the password dialog is no longer the one in front.
        assertFalse(frontDialog() instanceof EditPasswordDialog);
    }

    @Test
    public void cancelAccountWithFeedback() {
        onSettings();
        tapText("Cancel Account");
        tapInDialog(R.id.btnConfirm);
        // The account is removed from the store at once, and the app drops back to the signed-out
        // account screen.
        assertFalse(store.persons.containsKey(ann.id));
        assertEquals(AccountViewActivity.class, screen().getClass());
        assertTrue(dialogTexts().contains("We are sorry to see you go. Please tell us why you cancelled your account."));
        typeInDialog(R.id.feedback_msg, "Too busy");
        tapInDialog(R.id.modal_action);
        // The reason is stored together with the removed person's id.
        assertEquals(List.of(Map.of("PersonId", ann.id, "Reason", "Too busy")), store.cancellationFeedback);

        tap(R.id.account_sign_in_button);
        type(R.id.login_email, "ann@example.com");
        type(R.id.login_password, "pw");
        tap(R.id.sign_in_email);
        // Signing in with the old address and password now fails.
        assertTrue(dialogTexts().contains(screen().getString(R.string.login_failed)));
    }

    @Test
    public void emailNotificationsSaved() {
        onSettings();
        tapText("Email Notifications");
        assertEquals(List.of("Cancel", "Edit Privacy", "Save", "Social", "Someone follows you", "Someone likes or comments on your activity",
                "Progress", "You earn a badge", "Your weekly summary"), dialogTexts());
        // The checkbox is found through the label's parent, the row that holds both.
        tap(((View) shown("Your weekly summary").getParent()).findViewById(R.id.checkBox));
        tapInDialog(R.id.modal_action);
        // Only the weekly summary is off, stored by its setting id "202".
        assertEquals(Set.of("202"), ann.notificationsOff);

        tapText("Email Notifications");
        View row = (View) shown("Your weekly summary").getParent();
        assertFalse(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        // Reopening reads the saved choices back: the weekly summary is unchecked, the badge one
        // still checked.
        assertTrue(((CheckBox) ((View) shown("You earn a badge").getParent()).findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void feedbackWithRatingSent() {
        onSettings();
        tapText("Feedback & Support");
        type(R.id.feedback_msg, "Love the badges");
        // The fourth star gives HappinessLevel 4 and the label "Liked it"; no separate happiness
        // text is sent.
        tap(R.id.star4);
        assertTrue(screenTexts().contains("Liked it"));
        tapText("Send");
        assertEquals(List.of(Map.of("Message", "Love the badges", "HappinessLevel", 4, "HappinessText", "", "PersonId", ann.id)), store.feedback);
        assertTrue(screenTexts().contains("Feedback & Support"));
    }

    @Test
    public void pageRowsOpenTheirPages() {
        onSettings();
        String[][] rows = {{"Terms of Service", "https://veltevo.org/tos?render=ncr"}, {"Privacy Policy", "https://veltevo.org/privacy?render=ncr"},
                {"FAQ", "https://veltevo.org/faq?render=ncr"}, {"Like Us", "https://www.facebook.com/180011678675791"},
                {"Tweet Us", "https://www.twitter.com/VelteVo"}};
        for (String[] row : rows) {
            View v = shown(row[0]);
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            v.performClick();
            Intent opened = shadowOf(host.app).getNextStartedActivity();
            // External links arrive as the intent's data; in-app pages carry their address in the
            // "extra_path" extra instead.
            String page = opened.getData() != null ? opened.getData().toString() : opened.getStringExtra("extra_path");
            // The row name is the failure message, so a mismatch names the row.
            assertEquals(row[0], row[1], page);
        }
    }

    @Test
    public void blockedPeopleListedAndUnblocked() {
        onSettings();
        Store.Person bob = store.addPerson("Bob Stone", "bob@example.com", "pw");
        ann.blocked.add(bob.id);
        tapText("Blocked People");
        assertTrue(screenTexts().containsAll(List.of("Bob Stone", "Unblock")));
        assertFalse(screenTexts().contains("Follow"));
        tap(R.id.btnUnblock);
        assertEquals(List.of("Are you sure you want to unblock Bob Stone?", "No", "Yes"), dialogTexts());
        tapInDialog(R.id.positive);
        assertTrue(ann.blocked.isEmpty());
        assertFalse(screenTexts().contains("Unblock"));
    }

    @Test
    public void moreMenuEntriesOpenTheirScreens() {
        ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        launchSignedIn(ann);
        tap(R.id.nav_more);
        assertEquals(List.of("Find Friends", "Find and invite your friends", "Dashboard", "See your activity at a glance", "Leaderboard",
                "See how you rank", "Memberships", "Employers and health plans", "Apps & Devices", "Connect your apps and devices",
                "Settings", "Profile, notifications and privacy"), screenTexts().subList(0, 12));
        String[][] entries = {{"Find Friends", FindPeopleFragment.class.getName()}, {"Dashboard", DashboardFragment.class.getName()},
                {"Leaderboard", LeaderboardFragment.class.getName()}, {"Memberships", MembershipsFragment.class.getName()},
                {"Apps & Devices", AppsDevicesFragment.class.getName()}, {"Settings", SettingsFragment.class.getName()}};
        for (String[] entry : entries) {
            View row = rowOf(entry[0]);
            ListView list = (ListView) row.getParent();
            // The row is clicked at the position the list gives for it, so the list's item
            // listener runs.
            list.performItemClick(row, list.getPositionForView(row), 0);
            Intent opened = shadowOf(host.app).getNextStartedActivity();
            // Each entry starts a screen whose "fragment_id" extra holds the full class name of
            // the fragment to show.
            assertEquals(entry[0], entry[1], opened.getStringExtra("fragment_id"));
        }
    }

    private boolean served(String url) {
        // A null address is never served; otherwise the server's base address and its slash are
        // removed to get the file key.
        return url != null && host.server.files.containsKey(url.replace(host.server.url() + "/", ""));
    }

    /** The text fields of the dialog in front, in order. */
    private List<EditText> dialogFields() {
        return shownViews(frontDialog().getWindow().getDecorView(), EditText.class);
    }
}
