/*
 * Renders a general onboarding prompt from the prompt model's message: header, title, description,
 * an optional background image and up to two buttons. setupView runs once from the constructor.
 * The close and secondary buttons report completion to the handler with no deep link, while the
 * primary button passes the message's deep link. completeStep performs no work.
 */
package org.veltevo.veltevo2.layouts.onboarding;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.UserActionPromptModel;
import org.veltevo.veltevo2.util.Prompts;

public class GenericOnboardingView extends RelativeLayout implements Prompts.PromptStepCompletion {
	private final Prompts.PromptHandler handler;
	private final UserActionPromptModel model;

	public GenericOnboardingView(Context context, UserActionPromptModel model, Prompts.PromptHandler handler) {
		super(context);
		this.model = model;
		this.handler = handler;

		inflate(context, R.layout.onboarding_default, this);
		setupView();
	}

	private void setupView() {
		View btnClose = findViewById(R.id.btnClose);
		if (btnClose != null) {
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(handler != null) handler.onComplete(GenericOnboardingView.this, null);
				}
			});
		}

		// This only succeeds once the view is attached. At construction there is no parent, so the
		// header is left as it is.
		if(getParent() instanceof View) {
			TextView lblHeader = (TextView) ((View) getParent()).findViewById(R.id.header);
			if (lblHeader != null)
				lblHeader.setText(model.message.header);
		}

		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		if (lblTitle != null)
			lblTitle.setText(model.message.title);

		TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
		if (lblMessage != null)
			lblMessage.setText(model.message.description);

		ImageView bgImage = (ImageView) findViewById(R.id.bgImage);
		if(bgImage != null) {
			// Picasso loads the image asynchronously; with a null or empty URL the layout's own
			// image is left in place.
			if (model.message.imageUrl != null && !model.message.imageUrl.isEmpty()) {
				Picasso.with(getContext()).load(model.message.imageUrl).into(bgImage);
			}
		}

		Button btnAction = (Button) findViewById(R.id.btnAction);
		if (btnAction != null) {
			// A button shows only when its text is non-empty. Otherwise it is set to GONE so it
			// takes no space in the layout.
			if(!TextUtils.isEmpty(model.message.primaryActionText)){
				btnAction.setVisibility(VISIBLE);
				btnAction.setText(model.message.primaryActionText);
				btnAction.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The null check covers views built without a handler; in that case taps
						// do nothing.
						if(handler != null) handler.onComplete(GenericOnboardingView.this, model.message.deepLink);
					}
				});
			} else {
				btnAction.setVisibility(GONE);
			}
		}

		Button btnSecond = (Button) findViewById(R.id.btnSecond);
		if(btnSecond != null) {
			if(!TextUtils.isEmpty(model.message.secondaryActionText)){
				btnSecond.setVisibility(VISIBLE);
				btnSecond.setText(model.message.secondaryActionText);
				btnSecond.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(handler != null) handler.onComplete(GenericOnboardingView.this, null);
					}
				});
			} else {
				btnSecond.setVisibility(GONE);
			}
		}
	}

	@Override
	public void completeStep() {

	}
}
