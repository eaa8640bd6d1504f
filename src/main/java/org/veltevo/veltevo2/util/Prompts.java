/*
 * Turns user action prompt models into dialogs or onboarding views and reports their outcome
 * through PromptHandler. getPrompts filters a model array by location and type. showPrompt deletes
 * the prompt on the server, builds its view from a caller-supplied layout, shows it in an
 * AlertDialog, and calls onComplete with nulls when the dialog is dismissed. Button presses pass
 * the view itself as a PromptStepCompletion when it implements that interface, and the primary
 * action also passes the message's deep link.
 */
package org.veltevo.veltevo2.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.onboarding.AddProfilePhotoView;
import org.veltevo.veltevo2.layouts.onboarding.FollowSuggestionsOnboardingView;
import org.veltevo.veltevo2.layouts.onboarding.GenericOnboardingView;
import org.veltevo.veltevo2.layouts.onboarding.GoalsOnboardingView;
import org.veltevo.veltevo2.models.UserActionPromptModel;

/**
 * Utility that shows The user action prompt items as a dialog
 */
public class Prompts {

    /**
     * Implemented by prompt views that can be told their step is finished; handlers receive such a
     * view through onComplete.
     */
    public static interface PromptStepCompletion {
        public void completeStep();
    }

    public static interface PromptHandler {
        public void onComplete(final PromptStepCompletion stepSource, String deepLink);
    }

    /**
     * Keeps only prompts matching both location and type, in array order; an empty array yields an
     * empty list.
     */
    public static List<UserActionPromptModel> getPrompts(UserActionPromptModel[] model, int promptLocation, int promptType) {
        List<UserActionPromptModel> ret = new ArrayList<UserActionPromptModel>();
        for (UserActionPromptModel uap : model) {
            if (uap.userActionPromptMessageLocation == promptLocation && uap.userActionPromptMessageType == promptType)
                ret.add(uap);
        }

        return ret;
    }

    /**
     * Shows a prompt based on the user action prompt model
     * @param context the context
     * @param uap the user action prompt model
     */
    public static AlertDialog showPrompt(final Context context, UserActionPromptModel uap, final int defaultLayout, final boolean fullScreen, final PromptHandler handler) {
        deletePrompt(context, uap); // Don't show this prompt again

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setView(createInAppAnnouncementPromptView(context, uap, defaultLayout, handler));
        AlertDialog ad = adb.create();
        // copyFrom keeps the dialog's existing window attributes, so only width and height change.
        if (fullScreen) {
            // Scaling a dialog to full screen
            WindowManager.LayoutParams wm = new WindowManager.LayoutParams();
            wm.copyFrom(ad.getWindow().getAttributes());
            wm.width = WindowManager.LayoutParams.MATCH_PARENT;
            wm.height= WindowManager.LayoutParams.MATCH_PARENT;
            ad.getWindow().setAttributes(wm);
        }
        ad.show();
        // Registered after show; it still fires on any later dismissal, whether by the user or by
        // code.
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handler != null)
                    handler.onComplete(null, null);
            }
        });

        return ad;
    }

    /**
     * Chooses the view class by a case-insensitive match on uap.handler. A null handler yields
     * null, and an unmatched name falls back to GenericOnboardingView.
     * FollowSuggestionsOnboardingView is the only one built without the PromptHandler.
     */
    private static View getViewForPrompt(final Context context, UserActionPromptModel uap, final PromptHandler handler) {
        View v;
        if (uap.handler == null) return null;
        if (uap.handler.equalsIgnoreCase("OnboardingGoals")) {
            v = new GoalsOnboardingView(context, uap, handler);
        } else if (uap.handler.equalsIgnoreCase("OnboardingProfilePicture")) {
            v = new AddProfilePhotoView(context, uap, handler);
        } else if (uap.handler.equalsIgnoreCase("OnboardingFollow")){
            v = new FollowSuggestionsOnboardingView(context, uap);
        } else {
            v = new GenericOnboardingView(context, uap, handler);
        }

        return v;
    }

    public static View createOnboardingPromptView(final Context context, UserActionPromptModel uap, final PromptHandler handler) {
        View view = null;
        // A prompt with no message completes at once through the handler and returns a null view.
        if (uap.message == null) {
            if (handler != null)
                handler.onComplete(null, null);
        } else {
            view = getViewForPrompt(context, uap, handler);

        }

        return view;
    }
    /**
     * Creates a prompt view for a given UserActionPromptModel object
     * @param context the context
     * @param uap the prompt model
     * @return the view
     */
    private static View createInAppAnnouncementPromptView(final Context context, final UserActionPromptModel uap, int defaultLayout, final PromptHandler handler) {
        View v = null;

        // With no message, the handler completes immediately and null is returned. A zero
        // defaultLayout also returns null, but without calling the handler.
        if (uap.message == null) {
            if (handler != null)
                handler.onComplete(null, null);
        } else if (defaultLayout != 0) {
            final LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(defaultLayout, null);

            setupDefaultView(v, uap, handler);
        }

        return v;
    }

    /**
     * Sets up the default view for a given prompt
     * @param v the view to set up
     * @param uap the UserActionPromptModel instance
     */
    @SuppressWarnings("ConstantConditions")
    private static void setupDefaultView(final View v,  final UserActionPromptModel uap, final PromptHandler handler) {
        View btnClose = v.findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (handler != null) {
                        if (v instanceof PromptStepCompletion)
                            handler.onComplete(((PromptStepCompletion) v), null);
                        else
                            handler.onComplete(null, null);
                    }
                }
            });
        }

        // The header label belongs to the parent's layout, so it is set only when v is already
        // attached to a parent.
        if (v.getParent() instanceof View) {
            final TextView lblHeader = (TextView) ((View) v.getParent()).findViewById(R.id.header);
            if (lblHeader != null) {
                lblHeader.setText(uap.message.header);
            }
        }

        // Each label, image and button is looked up by id and skipped when absent, so a layout may
        // include any subset of them.
        final TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);
        if (lblTitle != null)
            lblTitle.setText(uap.message.title);

        final TextView lblMessage = (TextView) v.findViewById(R.id.lblMessage);
        if (lblMessage != null)
            lblMessage.setText(uap.message.description);

        final ImageView bgImage = (ImageView) v.findViewById(R.id.bgImage);
        // A null or empty imageUrl skips loading.
        if (bgImage != null && !TextUtils.isEmpty(uap.message.imageUrl)) {
            Picasso.with(v.getContext()).load(uap.message.imageUrl).into(bgImage);
        }

        // The action button is shown only when there is primary action text; otherwise it is
        // removed from the layout with GONE.
        final Button btnAction = (Button) v.findViewById(R.id.btnAction);
        if (btnAction != null) {
            if (!TextUtils.isEmpty(uap.message.primaryActionText)) {
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setText(uap.message.primaryActionText);
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands over the message's deep link along with the step source; the close
                        // button sends a null link instead.
                        if (handler != null) {
                            if (v instanceof PromptStepCompletion)
                                handler.onComplete(((PromptStepCompletion) v), uap.message.deepLink);
                            else
                                handler.onComplete(null, uap.message.deepLink);
                        }
                    }
                });
            } else {
                btnAction.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delete a user action prompt
     * @param context the context
     * @param uap the prompt to delete
     */
    public static void deletePrompt(Context context, UserActionPromptModel uap) {
        // The ID is formatted as a decimal string for the API call. The response handler is a
        // fresh EMAPIResponseHandler whose result is not inspected here.
        String id = String.format("%d", uap.userActionPromptId);
        VelteVoAPI.sharedAPI().deleteUserActionPrompt(context, id, 16, new EMAPIResponseHandler());
    }
}
