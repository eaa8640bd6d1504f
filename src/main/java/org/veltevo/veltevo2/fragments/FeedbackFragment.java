/*
 * Collects a free-text message and a star rating inside a ModalActivity. The action bar's right
 * (send) button stays enabled only while the message is non-empty or the rating is non-zero. The
 * text watcher and the rating listener both apply that rule, each reading the other control's
 * current value. Sending fires the API call without waiting for a reply, then either closes the
 * screen or, for a 5-star rating, first shows a dialog offering to open the app's store page.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.models.ScrollViewElements.SectionHeaderScrollViewElement;
import org.veltevo.veltevo2.models.ScrollViewElements.StarRatingElement;
import org.veltevo.veltevo2.util.CustomActionBar;
import org.json.JSONException;

public class FeedbackFragment extends BaseFragment
{
    private StarRatingElement ratingElement;
    private CustomActionBar.Builder.ActionBarry barry;
    private EditText feedbackMessage;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The left button closes through validOnBackPressed, and send starts disabled until some
        // input appears.
        barry = ((ModalActivity) getActivity()).getActionBarry();
        barry.setClickListener(CustomActionBar.Text.LEFT, new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                validOnBackPressed();
            }
        });
        barry.setEnabled(CustomActionBar.Text.RIGHT, false);
        barry.setClickListener(CustomActionBar.Text.RIGHT, new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                sendFeedback();
            }
        });

        // The content is built in code inside contentContainer; if that container is missing, no
        // fields are created and the fields stay null.
        View child = inflater.inflate(R.layout.edit_profile, container, false);
        LinearLayout ll = (LinearLayout) child.findViewById(R.id.contentContainer);
        if (ll != null) {
            ll.addView(SectionHeaderScrollViewElement.Create(inflater, "FEEDBACK"));

            View msgView = inflater.inflate(R.layout.feedback_edit_text, null);
            feedbackMessage = (EditText) msgView.findViewById(R.id.feedback_msg);
            feedbackMessage.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void onTextChanged (CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void afterTextChanged (Editable editable)
                {
                    // For example, rating 0 with empty text disables send, and typing a single
                    // character enables it.
                    barry.setEnabled(CustomActionBar.Text.RIGHT, ratingElement.getRating() != 0 || editable.toString().length() != 0);
                }
            });

            ll.addView(msgView);

            ll.addView(SectionHeaderScrollViewElement.Create(inflater, "HOW HAPPY ARE YOU WITH OUR APP?"));
            ratingElement = StarRatingElement.Create(inflater, 0);
            if (ratingElement != null) {
                final TextView lblRating = (TextView) ratingElement.findViewById(R.id.lblRating);
                ratingElement.setStarRatingListener(new StarRatingElement.StarRatingChangedListener()
                    {
                        @Override
                        public void onRatingChanged (int rating)
                        {
                            // The label index is rating - 1, so rating 3 shows the third string
                            // and rating 0 clears the label.
                            String[] msgs =
                            {
                                    getString(R.string.rate_app_1_star), getString(R.string.rate_app_2_star), getString(R.string.rate_app_3_star),
                                        getString(R.string.rate_app_4_star), getString(R.string.rate_app_5_star)
                            };
                            lblRating.setText(rating > 0 ? msgs[rating - 1] : "");
                            barry.setEnabled(CustomActionBar.Text.RIGHT, rating != 0 || feedbackMessage.getText().length() != 0);
                        }
                    });
            }

            ll.addView(ratingElement);
        }
        return child;
    }

    /**
     * Sends the message, the rating and an empty third argument with a default handler, so the
     * outcome is never observed. A JSONException thrown while building the request is only
     * printed, and the flow continues to close the screen.
     */
    private void sendFeedback ()
    {

        try {
            VelteVoAPI.sharedAPI().sendFeedback(getContext(),
                                                  feedbackMessage.getText().toString(),
                                                  ratingElement.getRating(),
                                                  "",
                                                  new EMAPIResponseHandler());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a 5-star rating offers the store prompt. Both dialog buttons, and every other
        // rating, end in validOnBackPressed.
        if (ratingElement.getRating() == 5) {
            View v = getView();
            if (v != null) {
                DialogGeneric dlg = new DialogGeneric(getView().getContext());
                dlg.setMessage(getString(R.string.rate_app));
                dlg.setPositiveButton(getString(R.string.rate_app_confirm), new View.OnClickListener()
                {
                    @Override
                    public void onClick (View view)
                    {
                        // Opens the store page in an external viewer as a new task, then closes
                        // this screen.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.veltevo.veltevo2"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        validOnBackPressed();
                    }
                });
                dlg.setNegativeButton(getString(R.string.rate_app_deny), new View.OnClickListener()
                {
                    @Override
                    public void onClick (View view)
                    {
                        validOnBackPressed();
                    }
                });
                dlg.show();
            }
        } else {
            validOnBackPressed();
        }
    }

    /**
     * Empty override: data-change notifications have no effect on this form.
     */
    @Override
    public void handleDataModified (String sourceAPI, String sourceClassId, String action, String objectId)
    {
    }
}
