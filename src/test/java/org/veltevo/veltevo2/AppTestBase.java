package org.veltevo.veltevo2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.veltevo.veltevo2.server.ActivityEndpoints;
import org.veltevo.veltevo2.server.AppHost;
import org.veltevo.veltevo2.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Hosts the app against a fresh stand-in server for each test; taps and types as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppHost host;
    protected Store store;

    @Before
    public void startHost() throws Exception {
        // The tests log activities "today" at set hours (before 7am, at 9am) and count by day and
        // week: each runs in the early afternoon, by the time zone, whatever the hour here.
        int hour = java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).getHour();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(
                java.time.ZoneOffset.ofHours(Math.floorMod(13 - hour + 12, 24) - 12)));
        host = new AppHost();
        store = host.server.store;
    }

    @After
    public void stopHost() {
        host.close();
    }

    /** Signs the person in and starts the app from its launcher entry. */
    protected Activity launchSignedIn(Store.Person p) {
        host.signIn(p);
        return host.launch(null);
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

    /** Taps the More tab, then its entry with this text. */
    protected Activity openFromMore(String entry) {
        tap(R.id.nav_more);
        return tapText(entry);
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

    /** The first TextView under root (root too) with this text, or null; with shownOnly, a shown one. */
    protected static View find(View root, String text, boolean shownOnly) {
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

    /** Types into a field of the dialog in front. */
    protected void typeInDialog(int id, String text) {
        ((EditText) frontDialog().findViewById(id)).setText(text);
        host.settle();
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

    /** The list row that shows the text: in the dialog in front first, else on the screen. */
    protected View rowOf(String text) {
        View row = shown(text);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        return row;
    }

    /** The child of the container that holds a view with the text, or null. */
    protected static View rowOf(ViewGroup container, String text) {
        for (int i = 0; i < container.getChildCount(); i++)
            if (find(container.getChildAt(i), text, false) != null) return container.getChildAt(i);
        return null;
    }

    /** The shown views of the class under root (root too), in order. */
    protected static <T extends View> List<T> shownViews(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(root) && root.isShown()) out.add(cls.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            out.addAll(shownViews(((ViewGroup) root).getChildAt(i), cls));
        return out;
    }

    /** Opens the notification drawer from the menu and taps the notification with the text. */
    protected void openNotification(String text) {
        shadowOf(screen()).clickMenuItem(R.id.action_notifications);
        host.settle();
        tapText(text);
    }

    /** Taps a duration field and sets the hours and minutes in the time picker it opens. */
    protected void pickDuration(View field, int hours, int minutes) {
        tap(field);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hours, minutes);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Picks "Choose Photo" in the photo menu in front and answers the gallery it opens with a picture. */
    protected void choosePhoto() throws IOException {
        tapTextInDialog("Choose Photo");
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen()).receiveResult(host.outside, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.settle();
    }

    /** An item of a person's in the stream, stored as the area that makes it (status updates, activities, badges) does. */
    protected Map<String, Object> post(Store.Person p, int type, String date, Object... fields) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("Id", store.newId());
        item.put("Type", type);
        item.put("PersonId", p.id);
        item.put("Date", date);
        for (int i = 0; i < fields.length; i += 2) item.put((String) fields[i], fields[i + 1]);
        store.streamItems.add(item);
        return item;
    }

    /** An activity of the type, as the app posts it (when as 2024-05-01T08:00, duration as 0h 30m). */
    protected static Map<String, Object> activityJson(String type, String when, String duration) {
        return Map.of("ActivityTypeId", ActivityEndpoints.typeId(type), "When", when, "Duration", duration);
    }

    /**
     * A prompt waiting for the person, as the server keeps them: of a list ("onboarding",
     * "announcements") and with a handler, each where not null.
     */
    protected static Map<String, Object> prompt(long id, String list, String handler, int type, int location, Map<String, Object> message) {
        Map<String, Object> prompt = new LinkedHashMap<>();
        prompt.put("UserActionPromptId", id);
        if (list != null) prompt.put("List", list);
        if (handler != null) prompt.put("Handler", handler);
        prompt.put("UserActionPromptMessageType", type);
        prompt.put("UserActionPromptMessageLocation", location);
        prompt.put("Message", message);
        return prompt;
    }
}
