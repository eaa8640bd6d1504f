/*
 * Shows an onboarding prompt that asks for a profile photo, filling its labels, image and buttons
 * from the prompt model's message. setupView runs once from the constructor and again on each
 * setImage call, so the button labels and listeners follow whether a bitmap is held. The buttons
 * report back through the prompt handler, and completeStep uploads the held bitmap, if any,
 * through the shared API.
 */
package org.veltevo.veltevo2.layouts.onboarding;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.UserActionPromptModel;
import org.veltevo.veltevo2.util.Prompts;

public class AddProfilePhotoView extends RelativeLayout implements Prompts.PromptStepCompletion {
	private final Prompts.PromptHandler handler;
	private final UserActionPromptModel model;
	/**
	 * Bitmap the user picked. It stays null until setImage is called, and once set it switches
	 * both buttons to the image-specific labels.
	 */
	private Bitmap image;

	public AddProfilePhotoView(Context context, UserActionPromptModel model, Prompts.PromptHandler handler) {
		super(context);

		this.model = model;
		this.handler = handler;

		inflate(context, R.layout.onboarding_profile_picture, this);
		setupView();
	}

	private void setupView() {
		View btnClose = findViewById(R.id.btnClose);
		if (btnClose != null) {
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(handler != null) handler.onComplete(AddProfilePhotoView.this, null);
				}
			});
		}

		// A newly constructed view has no parent, so the call from the constructor skips this. The
		// header in the parent layout is only filled when setupView runs again after the view is
		// attached, for example from setImage.
		if(getParent() instanceof View) {
			TextView lblHeader = (TextView) ((View) getParent()).findViewById(R.id.header);
			if (lblHeader != null) lblHeader.setText(model.message.header);
		}

		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		if (lblTitle != null) lblTitle.setText(model.message.title);

		TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
		if (lblMessage != null) lblMessage.setText(model.message.description);

		CircleImage bgImage = (CircleImage) findViewById(R.id.bgImage);
		if (bgImage != null) {
			bgImage.setImageUrl(model.message.imageUrl);
		}

		Button btnAction = (Button) findViewById(R.id.btnAction);
		if (btnAction != null) {
			String actionText = null;
			// A held bitmap takes precedence over the model's text. With an image set, the button
			// shows the select-another label even if primaryActionText is empty, and a tap still
			// hands the deep link to the handler.
			if (image != null) {
				actionText = getResources().getString(R.string.select_another_image);
			} else if(!TextUtils.isEmpty(model.message.primaryActionText)){
				actionText = model.message.primaryActionText;
			}
			if(actionText != null) {
				btnAction.setVisibility(VISIBLE);
				btnAction.setText(actionText);
				btnAction.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(handler != null) handler.onComplete(AddProfilePhotoView.this, model.message.deepLink);
					}
				});
			} else {
				btnAction.setVisibility(GONE);
			}
		}

		Button btnSecond = (Button) findViewById(R.id.btnSecond);
		if(btnSecond != null) {
			String actionText = null;
			// Same precedence as the primary button, but a tap here passes null to the handler, so
			// the caller gets no deep link.
			if (image != null) {
				actionText = getResources().getString(R.string.use_this_image);
			} else if(!TextUtils.isEmpty(model.message.secondaryActionText)){
				actionText = model.message.secondaryActionText;
			}
			if(actionText != null) {
				btnSecond.setVisibility(View.VISIBLE);
				btnSecond.setText(actionText);
				btnSecond.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(handler != null) handler.onComplete(AddProfilePhotoView.this, null);
					}
				});
			} else {
				btnSecond.setVisibility(GONE);
			}
		}
	}

	public void setImage(Bitmap bmp) {
		// Store the bitmap before re-running setupView, since the labels are chosen from this
		// field.
		image = bmp;
		setupView();
	}

	@Override
	public void completeStep() {
		// Without a bitmap, completing the step makes no request.
		if(image != null) {
			VelteVoAPI.sharedAPI().updateProfilePicture(getContext(),image, new EMAPIResponseHandler());
		}
	}
}
