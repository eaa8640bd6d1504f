/*
 * Opens the photo picker as soon as the activity is created and returns the outcome to the caller
 * as an activity result, then finishes. A picked bitmap is stored in the static image field with
 * RESULT_OK; a null bitmap or a cancel gives RESULT_CANCELED. Every result carries an intent with
 * the action "RESULT_GOT_PHOTO".
 */
package org.veltevo.veltevo2.activities.onboarding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import org.veltevo.veltevo2.activities.BaseActivity;

public class AddProfilePhotoActivity extends BaseActivity {

    /**
     * Holds the last picked photo so the caller can read it after RESULT_OK. The code here sets it
     * but never clears it.
     */
    public static Bitmap image;

    @Override
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        choosePhoto(false, new ChoosePhotoHandler() {
            @Override
            public void onGotPhoto(Bitmap obj) {
                if(obj == null) {
                    Intent i = new Intent("RESULT_GOT_PHOTO");
                    setResult(RESULT_CANCELED, i);
                    finish();
                } else {
                    Intent i = new Intent("RESULT_GOT_PHOTO");
                    image = obj;
                    setResult(RESULT_OK, i);
                    finish();
                }
            }

            @Override
            public void onCancel() {
                Intent i = new Intent("RESULT_GOT_PHOTO");
                setResult(RESULT_CANCELED, i);
                finish();
            }
        });
    }
}
