package org.veltevo.veltevo2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.server.Store;

public class AccountJobsTest extends AppTestBase {

    @Test
    public void signInWithEmailAndPassword() {
        store.addPerson("Ann Lee", "ann@example.com", "secret1");
        host.launch(null);
        tap(R.id.account_sign_in_button);
        assertEquals(SignInGenericActivity.class, screen().getClass());

        type(R.id.login_email, "ann@example.com");
        type(R.id.login_password, "wrong");
        tap(R.id.sign_in_email);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(screen().getString(R.string.login_failed)));

        type(R.id.login_password, "secret1");
        Activity reached = tap(R.id.sign_in_email);
        assertEquals(MainActivity.class, reached.getClass());
    }
}
