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
import org.veltevo.veltevo2.server.Store;

public class MembershipJobsTest extends AppTestBase {

    private Store.Person ann;
    private Store.Partner acme;

    @Before
    public void seed() {
        ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        ann.cityId = "77";
        acme = store.addPartner(1, "Acme Corp", "77");
        store.addPartner(1, "Acme Labs", "88");
    }

    /** From the app's start: More, Memberships. */
    private void openMemberships() {
        host.signIn(ann);
        host.launch(null);
        tap(R.id.nav_more);
        tapText("Memberships");
        assertEquals(ModalActivity.class, screen().getClass());
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void addAnEmployerFromTheCityListThenRemoveIt() {
        openMemberships();
        assertTrue(screenTexts().containsAll(List.of("Employer", "You haven't added your employer yet.", "Add Employer")));

        tapText("Add Employer");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("No employer", "ALL EMPLOYERS", "Acme Corp", "Acme Labs")));
        ((EditText) dialog().findViewById(R.id.membership_search)).setText("acme");
        host.settle();
        assertFalse(dialogTexts().toString(), dialogTexts().contains("Acme Labs"));

        tapText(dialog(), "Acme Corp");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Acme Corp", "Verify")));
        assertSame(acme, ann.memberships.get(1).partner);

        tap(R.id.membership_edit);
        tapText(dialog(), "No employer");
        assertTrue(ann.memberships.isEmpty());
        assertTrue(screenTexts().contains("You haven't added your employer yet."));
    }

    @Test
    public void addAHealthPlanByTypedName() {
        openMemberships();
        tapText("Add Health Plan");
        ((EditText) dialog().findViewById(R.id.membership_search)).setText("Blue Cross");
        host.settle();
        ListView list = dialog().findViewById(R.id.membership_list);
        int typed = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(typed, null, list), typed, typed);
        host.settle();
        assertEquals("Blue Cross", ann.memberships.get(2).nameEntered);
        assertTrue(screenTexts().contains("Blue Cross"));
    }

    @Test
    public void verifyAnEmployerMembershipWithTheFormItAsks() {
        acme.verificationFields.add(Map.of("FieldName", "WorkEmail", "FieldLabel", "Work e-mail", "FieldType", "Email"));
        acme.verificationFields.add(Map.of("FieldName", "EmployeeId", "FieldLabel", "Employee ID", "FieldType", "Text"));
        acme.domains.add("@acme.example");
        store.join(ann, acme, 1, "Acme Corp");
        openMemberships();
        tapText("Verify");
        assertEquals(MembershipVerifyFragment.class, ((ModalActivity) screen()).getFragmentManager()
                .findFragmentById(R.id.a_container).getClass());
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Work e-mail *", "@acme.example", "Employee ID *")));

        ((EditText) screen().getWindow().getDecorView().findViewWithTag("WorkEmail")).setText("ann");
        tap(R.id.verify_submit);
        assertEquals(List.of("Employee ID is required", "OK"), dialogTexts());
        assertEquals(0, ann.memberships.get(1).verificationStatus);

        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) screen().getWindow().getDecorView().findViewWithTag("EmployeeId")).setText("E-42");
        tap(R.id.verify_submit);
        assertEquals("Please check your email to verify your membership.", ShadowToast.getTextOfLatestToast());
        assertEquals(Map.of("WorkEmail", "ann@acme.example", "EmployeeId", "E-42"), ann.memberships.get(1).verificationValues);
        assertEquals(1, ann.memberships.get(1).verificationStatus);
        assertTrue(screenTexts().contains("Acme Corp"));
    }

    @Test
    public void employerEntryOpensTheCompanyProfileWithItsAdmins() {
        Store.BusinessAccount company = store.addBusinessAccount(acme);
        company.admins.add(store.addPerson("Bob Ray", "bob@acme.example", "pw"));
        store.join(ann, acme, 1, "Acme Corp");
        host.signIn(ann);
        host.launch(null);
        tap(R.id.nav_more);
        tapText("Acme Corp");
        assertEquals(ProfileFragmentV2.class, ((ModalActivity) screen()).getFragmentManager()
                .findFragmentById(R.id.a_container).getClass());
        assertTrue(screenTexts().toString(), screenTexts().contains("Acme Corp"));
        ViewGroup admins = screen().findViewById(R.id.adminContainer);
        assertEquals(View.VISIBLE, admins.getVisibility());
        assertEquals(1, ((ViewGroup) admins.findViewById(R.id.container)).getChildCount());
    }
}
