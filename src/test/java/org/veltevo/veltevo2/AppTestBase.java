package org.veltevo.veltevo2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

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

    /**
     * Taps the shown view with this text on the screen: a list row through its list, else the
     * nearest clickable view holding the text.
     */
    protected Activity tapText(String text) {
        // A screen still filling in gets the time a user would give it.
        if (find(screen().getWindow().getDecorView(), text, true) == null) host.settle();
        return tapText(screen().getWindow().getDecorView(), text);
    }

    /** The same, among the views under root (e.g. a dialog's window). */
    protected Activity tapText(View root, String text) {
        View v = find(root, text, true);
        if (v == null && tapRow(root, text)) return host.settle();
        if (v == null) throw new AssertionError("No \"" + text + "\" among " + AppHost.texts(root));
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            // A row with its own click handler takes the tap itself, as on a device.
            if (c.getParent() instanceof AdapterView && !c.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return host.settle();
            }
            if (c.isClickable()) return tap(c);
        }
        return tap(v);
    }

    /** Taps a list row that is not on screen, the list scrolled to it. */
    private static boolean tapRow(View root, String text) {
        if (root instanceof AdapterView && root.isShown()) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // A row with its own click listener takes the tap itself, as on a device.
                if (find(row, text, false) != null)
                    return (row.hasOnClickListeners() ? row.performClick() : list.performItemClick(row, i, list.getItemIdAtPosition(i))) || true;
            }
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (tapRow(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    private static View find(View root, String text, boolean shownOnly) {
        if (shownOnly && !root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, shownOnly);
                if (found != null) return found;
            }
        return null;
    }

    /** The dialog in front: the last shown that still shows (a progress dialog may have come and gone since), or null. */
    protected Dialog frontDialog() {
        Dialog front = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) front = d;
        return front;
    }

    /** Taps a view of the dialog in front. */
    protected Activity tapInDialog(int id) {
        return tap(frontDialog().findViewById(id));
    }

    /** Taps the view with this text in the dialog in front. */
    protected Activity tapTextInDialog(String text) {
        return tapText(frontDialog().getWindow().getDecorView(), text);
    }

    /** The shown view with this text: in the dialog in front first, else on the screen. */
    protected View shown(String text) {
        Dialog d = frontDialog();
        View v = d == null ? null : find(d.getWindow().getDecorView(), text, true);
        if (v == null) v = find(screen().getWindow().getDecorView(), text, true);
        if (v == null) throw new AssertionError("No \"" + text + "\" among " + dialogTexts() + screenTexts());
        return v;
    }

    /** The texts of the dialog in front, or an empty list. */
    protected List<String> dialogTexts() {
        Dialog d = frontDialog();
        return AppHost.texts(d == null ? null : d.getWindow().getDecorView());
    }

    protected List<String> screenTexts() {
        return AppHost.texts(screen().getWindow().getDecorView());
    }
}
