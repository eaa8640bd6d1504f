/*
 * Robolectric UI tests for employer and health-plan memberships, each run against the in-memory
 * server store that the test base shares with the app. seed runs before every test and gives Ann
 * city 77, plus two partners of kind 1: Acme Corp in city 77 and Acme Labs in city 88. Most tests
 * open Memberships through More, which shows it in a ModalActivity. They then pick, type or verify
 * a membership in the UI and check both the Person and Partner objects and the maps that
 * host.server.call returns. Two tests instead check reward flags and the company profile reached
 * from More.
 */
package org.veltevo.veltevo2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.server.GoalEndpoints;
import org.veltevo.veltevo2.server.MembershipEndpoints;
import org.veltevo.veltevo2.server.Store;

public class MembershipJobsTest extends AppTestBase {

    /**
     * Replaced by seed before each test, so every test starts with a fresh Ann and Acme Corp.
     */
    private Store.Person ann;
    private Store.Partner acme;

    @Before
    public void seed() {
        ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        // Ann's city matches Acme Corp's city below; Acme Labs is given city 88 instead.
        ann.cityId = "77";
        acme = store.addPartner(1, "Acme Corp", "77");
        store.addPartner(1, "Acme Labs", "88");
    }

    /** From the app's start: More, Memberships. */
    private void openMemberships() {
        launchSignedIn(ann);
        openFromMore("Memberships");
        // Memberships opens in a modal screen, not inside the main activity, so screen() is
        // checked for that class.
        assertEquals(ModalActivity.class, screen().getClass());
    }

    @Test
    public void addAnEmployerFromTheCityListThenRemoveIt() {
        openMemberships();
        assertTrue(screenTexts().containsAll(List.of("Employer", "You haven't added your employer yet.", "Add Employer")));

        tapText("Add Employer");
        // The dialog texts are the failure message, so a failing run shows what the picker
        // actually listed.
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("No employer", "ALL EMPLOYERS", "Acme Corp", "Acme Labs")));
        typeInDialog(R.id.membership_search, "acme");
        assertFalse(dialogTexts().toString(), dialogTexts().contains("Acme Labs"));

        tapTextInDialog("Acme Corp");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Acme Corp", "Verify")));
        // Key 1 of ann.memberships holds the employer slot and key 2 the health plan slot, as the
        // two add tests show; assertSame checks that the stored membership links to the seeded
        // Partner object itself, not a copy.
        assertSame(acme, ann.memberships.get(1).partner);

        tap(R.id.membership_edit);
        // Choosing No employer removes the membership entry entirely rather than leaving an empty
        // one, and the screen falls back to its empty-state text.
        tapTextInDialog("No employer");
        assertTrue(ann.memberships.isEmpty());
        assertTrue(screenTexts().contains("You haven't added your employer yet."));
    }

    @Test
    public void addAHealthPlanByTypedName() {
        openMemberships();
        tapText("Add Health Plan");
        typeInDialog(R.id.membership_search, "Blue Cross");
        ListView list = frontDialog().findViewById(R.id.membership_list);
        // The row for the name as typed is the adapter's last one, so with three rows typed is 2.
        int typed = list.getAdapter().getCount() - 1;
        // performItemClick needs a row view, so getView builds one for that position instead of
        // relying on the list having laid it out.
        list.performItemClick(list.getAdapter().getView(typed, null, list), typed, typed);
        // Lets the save the click starts finish before the store and screen are read.
        host.settle();
        assertEquals("Blue Cross", ann.memberships.get(2).nameEntered);
        assertTrue(screenTexts().contains("Blue Cross"));
    }

    @Test
    public void verifyAnEmployerMembershipWithTheFormItAsks() throws Exception {
        // Two required fields: an Email field, then a Text field; neither map sets Optional, which
        // the badge test uses.
        acme.verificationFields.add(Map.of("FieldName", "WorkEmail", "FieldLabel", "Work e-mail", "FieldType", "Email"));
        acme.verificationFields.add(Map.of("FieldName", "EmployeeId", "FieldLabel", "Employee ID", "FieldType", "Text"));
        acme.domains.add("@acme.example");
        store.join(ann, acme, 1, "Acme Corp");
        Store.ChallengeEvent walk = store.addChallengeEvent(store.addGoal("Walk to work", 3), ann);
        GoalEndpoints.join(store, walk, ann, 3);
        // Before verification the goal header reports IsVerified false and the leaderboard still
        // prompts Ann to verify her employer.
        assertEquals(List.of(false, true), verifiedInAnswers(walk));
        openMemberships();
        tapText("Verify");
        assertEquals(MembershipVerifyFragment.class, ((ModalActivity) screen()).getFragmentManager()
                .findFragmentById(R.id.a_container).getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Work e-mail *", "@acme.example", "Employee ID *")));

        ((EditText) screen().getWindow().getDecorView().findViewWithTag("WorkEmail")).setText("ann");
        tap(R.id.verify_submit);
        // Only the e-mail was filled, so submit stops at a required-field alert and
        // verificationStatus stays 0.
        assertEquals(List.of("Employee ID is required", "OK"), dialogTexts());
        assertEquals(0, ann.memberships.get(1).verificationStatus);

        // The alert is closed first so that the next tap reaches the form again.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) screen().getWindow().getDecorView().findViewWithTag("EmployeeId")).setText("E-42");
        tap(R.id.verify_submit);
        assertEquals("Please check your email to verify your membership.", ShadowToast.getTextOfLatestToast());
        assertEquals(Map.of("WorkEmail", "ann@acme.example", "EmployeeId", "E-42"), ann.memberships.get(1).verificationValues);
        // The work e-mail that verification asks for verifies her: the goal and the employer board know, Verify is gone.
        assertEquals(2, ann.memberships.get(1).verificationStatus);
        assertTrue(screenTexts().contains("Acme Corp"));
        // Both answers flip once status is 2: the goal now says verified and the board stops
        // prompting.
        assertEquals(List.of(true, false), verifiedInAnswers(walk));
        assertVerifyGoneOnTheNextVisit();
    }

    @Test
    public void aBadgeNumberVerifiesWhereTheEmployerAsksForIt() throws Exception {
        // Verification type 2 marks the e-mail field Optional, so filling only the badge number is
        // enough to reach status 2.
        acme.verificationType = 2;
        acme.verificationFields.add(Map.of("FieldName", "WorkEmail", "FieldLabel", "Work e-mail", "FieldType", "Email", "Optional", true));
        acme.verificationFields.add(Map.of("FieldName", "Badge", "FieldLabel", "Badge number", "FieldType", "BadgeNumber"));
        store.join(ann, acme, 1, "Acme Corp");
        openMemberships();
        tapText("Verify");
        ((EditText) screen().getWindow().getDecorView().findViewWithTag("Badge")).setText("B-7");
        tap(R.id.verify_submit);
        assertEquals(2, ann.memberships.get(1).verificationStatus);
        // The first entry of the memberships list is Ann's only membership, Acme Corp.
        Map<?, ?> answer = (Map<?, ?>) ((List<?>) host.server.call(ann, "GET", "v1/memberships", null)).get(0);
        // The answer carries the status twice, at top level and inside Verification together with
        // the partner's verification type.
        assertEquals(List.of(2, Map.of("Status", 2, "VerificationType", 2)), List.of(answer.get("Status"), answer.get("Verification")));
        assertVerifyGoneOnTheNextVisit();
    }

    /** Memberships opened again from More (the list reads them when it opens). */
    private void assertVerifyGoneOnTheNextVisit() {
        // Going back closes the modal; settle lets the main screen resume before More's
        // Memberships row is tapped.
        screen().onBackPressed();
        host.settle();
        tapText("Memberships");
        assertTrue(screenTexts().contains("Acme Corp"));
        // The Verify button stays in the layout as INVISIBLE, not GONE, once the membership is
        // verified.
        assertEquals(View.INVISIBLE, screen().findViewById(R.id.membership_verify).getVisibility());
    }

    /** The goal header's IsVerified and the employer board's PromptVerifyEmployer, as the app gets them. */
    private List<Object> verifiedInAnswers(Store.ChallengeEvent e) throws Exception {
        // The module parameter asks for the goal header part of the challenge event, where
        // IsVerified sits.
        Map<?, ?> goal = (Map<?, ?>) host.server.call(ann, "GET", "v2/challengeevents/" + e.id, null, "module", "goals/goalheader");
        // The query values are sent as strings, as the app sends them; PromptVerifyEmployer is
        // read from the whole board answer.
        Map<?, ?> board = (Map<?, ?>) host.server.call(ann, "GET", "v1/leaderboard", null,
                "Type", "2", "Period", "12", "Grouping", "1", "AggregateType", "1");
        return List.of(goal.get("IsVerified"), board.get("PromptVerifyEmployer"));
    }

    @Test
    public void aRewardPartnersMemberSeesRewardsAndTheRewardsGranted() throws Exception {
        store.join(ann, acme, 1, "Acme Corp");
        // Being a member is not enough: ShowRewards stays false while the partner is not a reward
        // partner.
        assertEquals(false, ((Map<?, ?>) host.server.call(ann, "GET", "v1/me", null)).get("ShowRewards"));
        acme.rewardPartner = true;
        // The reward is granted after the flag is set, and it later shows on Ann's start screen
        // with its sponsor and points.
        MembershipEndpoints.grantReward(store, ann, acme, "Free smoothie", "Fit Co", 50);
        Object mine = ((Map<?, ?>) ((List<?>) host.server.call(ann, "GET", "v1/memberships", null)).get(0)).get("IsRewardPartner");
        Object listed = ((Map<?, ?>) ((List<?>) host.server.call(ann, "GET", "v1/memberships/lists", null, "id", "1", "name", "Acme Corp"))
                .get(0)).get("IsRewardPartner");
        assertEquals(List.of(true, true), List.of(mine, listed));
        launchSignedIn(ann);
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Free smoothie",
                "earned 50 points from Acme Corp, sponsored by Fit Co")));
        openFromMore("Rewards");
        // The query string is cut off so that only the page address opened outside the app is
        // compared.
        assertEquals("https://app.example/rewards/earning", host.outside.getDataString().replaceFirst("\\?.*", ""));
    }

    @Test
    public void employerEntryOpensTheCompanyProfileWithItsAdmins() {
        // The business account is built on the Partner, so the More entry named after the employer
        // leads to its profile.
        Store.BusinessAccount company = store.addBusinessAccount(acme);
        company.admins.add(store.addPerson("Bob Ray", "bob@acme.example", "pw"));
        store.join(ann, acme, 1, "Acme Corp");
        launchSignedIn(ann);
        openFromMore("Acme Corp");
        assertEquals(ProfileFragmentV2.class, ((ModalActivity) screen()).getFragmentManager()
                .findFragmentById(R.id.a_container).getClass());
        assertTrue(screenTexts().toString(), screenTexts().contains("Acme Corp"));
        ViewGroup admins = screen().findViewById(R.id.adminContainer);
        assertEquals(View.VISIBLE, admins.getVisibility());
        // One child row in the admin container for the single admin added above.
        assertEquals(1, ((ViewGroup) admins.findViewById(R.id.container)).getChildCount());
    }
}
