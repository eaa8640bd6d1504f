/*
 * Shows an onboarding step listing suggested people to follow, with the header, title and
 * description taken from the prompt model's message. Each suggestion becomes an inflated row whose
 * follow button calls the shared API with that person's id. No handler is kept, so the view never
 * reports completion itself, and completeStep does nothing.
 */
package org.veltevo.veltevo2.layouts.onboarding;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.UserActionPromptModel;
import org.veltevo.veltevo2.util.Prompts;

public class FollowSuggestionsOnboardingView extends RelativeLayout implements Prompts.PromptStepCompletion {

	private final UserActionPromptModel model;

	public FollowSuggestionsOnboardingView(Context context, UserActionPromptModel model) {
		super(context);
		this.model = model;

		inflate(context, R.layout.onboarding_following, this);
		setupView();
	}

	private void setupView() {
		// setupView runs only from the constructor, before the view has a parent, so at that point
		// this branch has nothing to look up.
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

		LinearLayout ll = (LinearLayout) findViewById(R.id.suggested_follows);

		// A null additionalProperties, a null suggestions list or an empty list all add no rows.
		if(model.message.additionalProperties != null && model.message.additionalProperties.suggestions != null) {
			for (UserActionPromptModel.Suggestion s : model.message.additionalProperties.suggestions) {

				// If the container is missing, inflate returns the detached row itself, so v still
				// points at the row to fill.
				View v = inflate(getContext(), R.layout.follow_suggestion_view, ll);
				// inflate returns the container when attached; use the row just added
				if (ll != null)
					v = ll.getChildAt(ll.getChildCount() - 1);
				CircleImage ci = (CircleImage) v.findViewById(R.id.avatar);
				ci.setImageUrl(s.avatarUrl, R.drawable.unknown_avatar);

				TextView name = (TextView) v.findViewById(R.id.name);
				name.setText(s.name);

				TextView loc = (TextView) v.findViewById(R.id.location);
				// A null or empty location hides its text view rather than leaving a blank line in
				// the row; the tagline below follows the same rule.
				if (s.location != null && s.location.length() > 0 ) {
					loc.setText(s.location);
				} else {
					loc.setVisibility(GONE);
				}

				TextView bio = (TextView) v.findViewById(R.id.bio);
				if (s.tagLine != null && s.tagLine.length() > 0) {
					bio.setText(s.tagLine);
				} else {
					bio.setVisibility(GONE);
				}

				Button follow = (Button) v.findViewById(R.id.follow);
				// The anonymous listener can only capture a final local, so each row's button
				// keeps its own person's id.
				final String personId = s.personId;
				follow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap sends a new follow request; nothing here changes or disables
						// the button afterwards.
						VelteVoAPI.sharedAPI().followPerson(getContext(), personId, new EMAPIResponseHandler());
					}
				});
			}
		}
	}

	@Override
	public void completeStep() {
		// do nothing
	}
}
