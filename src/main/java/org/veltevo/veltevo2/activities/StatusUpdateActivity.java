/*
 * Composes and sends a status update with an optional photo, as a new post, a goal post, or an
 * edit prefilled with text and an image URL. Intent extras keyed by the public constants pick the
 * mode and supply the prefill. postStatus sends the text through the shared response handler. On
 * success, that handler uploads the photo against the returned status id, announces the change,
 * and closes the screen. The photo field is shared state written by the picker, the delete action
 * and the Picasso load, and read by postStatus and the handler.
 */
package org.veltevo.veltevo2.activities;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.models.StatusUpdateModel;
import org.veltevo.veltevo2.util.DataUtils;
import org.veltevo.veltevo2.util.DrawingUtils;

public class StatusUpdateActivity extends BaseActivity {
    private ImageView statusPhoto;
    private EditText msg;
    private final int privacy = 100;
    /**
     * The image to upload; null means none. It is set by the picker, cleared by delete, and filled
     * from Picasso when an existing update with an image is edited.
     */
    private Bitmap photo;
    private boolean photoUpdate = false;
    private boolean goalUpdate = false;
    private String eventId;
    public static final String STATUS_PHOTO = "photo";
    public static final String GOAL_POST  = "goal";
    public static final String EDIT_UPDATE = "/update";
    public static final String TEXT = "/text";
    public static final String IMG_URL = "/img";
    public static final String EVENT_ID = "/event";

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        setContentView(R.layout.activity_status_updates);

        ActionBar ab = getActionBar();
        if(ab != null) {
            ab.hide();
        }

        // The share icons are toggled only when the user is loaded; otherwise the layout's
        // defaults stand.
        if (MainActivity.person != null) {
            DrawingUtils.show(findViewById(R.id.share_facebook), MainActivity.person.hasFacebookConnection());
            DrawingUtils.show(findViewById(R.id.share_twitter), MainActivity.person.hasTwitterConnection());
        }

        photoUpdate = getIntent().getBooleanExtra(STATUS_PHOTO, false);
        goalUpdate = getIntent().getBooleanExtra(GOAL_POST, false);
        statusPhoto = (ImageView)findViewById(R.id.status_photo);
        msg = (EditText)findViewById(R.id.status_write_post);

        TextView postStatus = (TextView)findViewById(R.id.status_post_pre);
        postStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postStatus();
            }
        });

        final ImageView photoButton = (ImageView)findViewById(R.id.status_get_photo);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // choosePhoto is told whether a photo is already set.
                choosePhoto(photo != null, new ChoosePhotoHandler(){
                    @Override
                    public void onGotPhoto(Bitmap newPhoto) {
                        photo = newPhoto;
                        // Cancelling the pending Picasso request keeps an edit-mode image load
                        // from replacing the chosen photo after it arrives.
                        Picasso.with(StatusUpdateActivity.this).cancelRequest(statusPhoto);
                        statusPhoto.setImageBitmap(photo);

                    }

                    @Override
                    public void onDeletePhoto() {
                        photo = null;
                        Picasso.with(StatusUpdateActivity.this).cancelRequest(statusPhoto);
                        statusPhoto.setImageBitmap(null);
                    }
                });
            }
        });

        // This runs 150 ms after onCreate. In photo mode it opens the picker instead of the
        // keyboard.
        msg.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (photoUpdate) {
                    photoButton.callOnClick();
                } else {
                    InputMethodManager lManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(msg, 0);
                }
            }
        }, 150);

        boolean editUpdate = getIntent().getBooleanExtra(EDIT_UPDATE, false);
        eventId = getIntent().getStringExtra(EVENT_ID);
        if (editUpdate) {
            String text_ = getIntent().getStringExtra(TEXT);
            msg.setText(text_ == null ? "" : text_);

            String imageUrl = getIntent().getStringExtra(IMG_URL);
            if (imageUrl != null) {
                // The runnable above reads photoUpdate when it runs, not when it is posted. So
                // editing an update that has an image also opens the photo picker.
                photoUpdate = true;
                Picasso.with(this).load(imageUrl).into(statusPhoto, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The loaded bitmap becomes photo, so saving the edit uploads the existing
                        // image again. On error, photo stays null and the edit posts text only.
                        photo = ((BitmapDrawable) statusPhoto.getDrawable()).getBitmap();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }

    /**
     * A single handler serves both the normal and goal requests. It parses the returned status id
     * and, when a photo is set, finishes inside the upload callback; otherwise it finishes
     * directly below.
     */
    private final EMAPIResponseHandler response = new EMAPIResponseHandler(){
        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            try {
                ObjectMapper map = new ObjectMapper();
                StatusUpdateModel model = map.readValue(response, StatusUpdateModel.class);
                if (photo!= null) {
                    // The photo is sent as a second request keyed by the new status update id, so
                    // it can only follow a parsed response.
                    VelteVoAPI.sharedAPI().postPhoto(getApplicationContext(), photo, "" + model.getStatusUpdateId(), new EMAPIResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            showProgressBar(false);
                            Toast.makeText(StatusUpdateActivity.this, R.string.status_update_success, Toast.LENGTH_LONG).show(); //Let's anounce that we said something
                            onBackPressed();
                        }

                        @Override
                        public void onFailure(Throwable error, String response) {
                            showProgressBar(false);
                            Toast.makeText(StatusUpdateActivity.this, R.string.post_photo_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (IOException e) {
                Log.e("VelteVo", " failed to update status");
                // If parsing fails with a photo pending, the failure is shown and the screen stays
                // open. Without a photo, the parse error is ignored, and the success steps below
                // still run.
                if (photo != null) {
                    showProgressBar(false);
                    Toast.makeText(StatusUpdateActivity.this, R.string.post_photo_failed, Toast.LENGTH_LONG).show();
                }
            }
            // The data-change notice goes out before any photo upload finishes.
            DataUtils.notifyDataChanged(StatusUpdateActivity.this, "v1/activities", this.getClass().getName(), "new", "");
            // With a photo set, hiding the spinner and leaving are left to the upload callback
            // above.
            if (photo == null)
            {
                showProgressBar(false);
                Toast.makeText(StatusUpdateActivity.this, R.string.status_update_success, Toast.LENGTH_LONG).show(); //Let's anounce that we said something
                onBackPressed();
            }
        }

        @Override
        public void onFailure(Throwable error, String response) {
            super.onFailure(error, response);
            DialogGeneric dg = new DialogGeneric(StatusUpdateActivity.this);
            dg.setMessage(getString(R.string.status_update_fail));
            dg.show();
            showProgressBar(false);
        }
    };

    @Override
    protected void handleDataModified(String api, String className, String type, String objId) {

    }

    /**
     * The spinner is shown first. The empty-input branch hides it, and the other branches hand off
     * to the response handler, which hides it in both outcomes.
     */
    private void postStatus() {
        showProgressBar(true);

        // Goal posts skip the empty check, so they are sent even with no text.
        if (goalUpdate) {
            postGoalStatus();
        } else if (msg.getText().length() == 0 && photo == null) {
            showProgressBar(false);
            Toast.makeText(this, R.string.status_need_msg, Toast.LENGTH_LONG).show();
        } else {
            // New and edited posts both go through editStatusUpdate. The privacy value is passed
            // as the string "100", and eventId is null when no EVENT_ID extra was given.
            VelteVoAPI.sharedAPI().editStatusUpdate(getApplicationContext(), msg.getText().toString(), "100", eventId, response);
        }
    }

    private void postGoalStatus() {
        VelteVoAPI.sharedAPI().postStatusUpdateGoal(this, msg.getText().toString(), "100", eventId, response);

    }
}
