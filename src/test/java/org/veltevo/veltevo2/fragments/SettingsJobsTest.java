package org.veltevo.veltevo2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.server.Store;

/** A tall screen, so that the More list shows all its rows. */
@Config(qualifiers = "h1200dp")
public class SettingsJobsTest extends AppTestBase {

    private Store.Person ann;

    /** Ann signed in, on the Settings screen through the More tab. */
    private void onSettings() {
        ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        host.signIn(ann);
        host.launch(null);
        tap(R.id.nav_more);
        tapOn("Settings");
    }

    @Test
    public void editProfile() {
        store.cities.add(Map.of("CityId", "77", "Name", "Springfield", "StateName", "Ohio"));
        onSettings();
        tapOn("Edit your Profile");
        type(R.id.name, "Ann Lee-Park");
        type(R.id.tagline, "Runs daily");
        tap(R.id.city);
        typeInDialog(R.id.city_text, "Spr");
        tapOn("Springfield, Ohio");
        ((Spinner) screen().findViewById(R.id.visibility)).setSelection(0);
        tap(R.id.photo);
        pickPhoto();
        tapOn("Save");

        assertEquals("Ann Lee-Park", ann.name);
        assertEquals("Runs daily", ann.tagline);
        assertEquals("Springfield", ann.cityName);
        assertEquals("OnlyMe", ann.profilePrivacy);
        assertTrue(host.server.files.containsKey(ann.pictureUri.replace(host.server.url() + "/", "")));
        assertTrue(screenTexts().contains("Edit your Profile"));
        tapOn("Edit your Profile");
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Ann Lee-Park", "Runs daily", "Springfield", "Only Me")));
    }

    /** Picks a photo from the gallery in the photo chooser in front. */
    private void pickPhoto() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tapOn("Choose Photo");
        Uri photo = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen()).receiveResult(shadowOf(screen()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        host.settle();
    }

    private void typeInDialog(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
        host.settle();
    }
}
