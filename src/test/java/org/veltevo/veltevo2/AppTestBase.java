package org.veltevo.veltevo2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.veltevo.veltevo2.server.AppHost;
import org.veltevo.veltevo2.server.Store;

import java.util.List;

/** Hosts the app against a fresh stand-in server for each test; taps and types as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppHost host;
    protected Store store;

    @Before
    public void startHost() throws Exception {
        host = new AppHost();
        store = host.server.store;
    }

    @After
    public void stopHost() {
        host.close();
    }

    protected Activity screen() {
        return host.current;
    }

    protected void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    protected Activity tap(int id) {
        return tap(screen().findViewById(id));
    }

    protected Activity tap(View view) {
        view.performClick();
        return host.settle();
    }

    /** The texts of the dialog in front, or an empty list. */
    protected List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return AppHost.texts(d == null || !d.isShowing() ? null : d.getWindow().getDecorView());
    }

    protected List<String> screenTexts() {
        return AppHost.texts(screen().getWindow().getDecorView());
    }
}
