/*
 * Collects the current, new and confirm passwords in three masked fields and submits them when
 * Save is pressed. The fields are built in populateInnerView, which ModalDialog calls during
 * onCreate, so they exist only after the dialog has first been shown. saveAndDismiss first checks
 * on the device that the new and confirm entries match, then calls the API, and closes the dialog
 * only when the server accepts the change.
 */
package org.veltevo.veltevo2.dialogs;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.ScrollViewElements.EditTextScrollViewElement;

public class EditPasswordDialog extends ModalDialog {
    /**
     * References to the three rows are kept so saveAndDismiss can read their text.
     */
    private EditTextScrollViewElement currentPassword;
    private EditTextScrollViewElement newPassword;
    private EditTextScrollViewElement confirmPassword;

    @Override
    public void show() {
        // Clearing these flags lets the password fields take focus and show the soft keyboard;
        // ADJUST_RESIZE keeps the fields visible above it.
        super.show();
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public EditPasswordDialog(Context context)
    {
        super(context);
    }

    @Override
    public View populateInnerView(LayoutInflater inflater) {
        // Set title for what this section is regarding
        title.setText("Edit Privacy");

        // Hide the back arrow and set up the save action.
        back_img.setVisibility(View.GONE);
        action.setText("Save");
        action.setOnClickListener
        (
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAndDismiss();
                }
            }
        );
        // ModalDialog stores this returned view in its own child field and adds it to the
        // container.
        View child = inflater.inflate(R.layout.edit_profile, null);

        LinearLayout ll = (LinearLayout)child.findViewById(R.id.contentContainer);
        if (ll != null)
        {
            // TYPE_TEXT_VARIATION_PASSWORD masks the characters as they are typed.
            currentPassword = EditTextScrollViewElement.Create(inflater, "Current Password",
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            ll.addView(currentPassword);
            newPassword = EditTextScrollViewElement.Create(inflater, "New Password",
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ll.addView(newPassword);
            confirmPassword = EditTextScrollViewElement.Create(inflater, "Confirm Password",
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ll.addView(confirmPassword);
        }

        return child;
    }

    private void saveAndDismiss()
    {
        // Only the new and confirm entries are compared here; the current password is checked by
        // the server. On a mismatch a message is shown and the dialog stays open with the entries
        // kept.
        if (!newPassword.getText().equals(confirmPassword.getText())) {
            DialogGeneric generic = new DialogGeneric(getContext());
            generic.setMessage("The new password entered does not match. Please confirm your new password.");
            generic.show();
        } else {
            // The dialog is built from a plain Context, so the progress bar is used only when that
            // context is a BaseActivity.
            if (getContext() instanceof BaseActivity) {
                ((BaseActivity)getContext()).showProgressBar(true);
            }

            VelteVoAPI.sharedAPI().updatePassword(getContext(),
                    currentPassword.getText(), newPassword.getText(), new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    if (EditPasswordDialog.this.getContext() instanceof BaseActivity) {
                        ((BaseActivity)EditPasswordDialog.this.getContext()).showProgressBar(false);
                    }

                    // Closing happens only here, after a successful update.
                    EditPasswordDialog.this.dismiss();
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    if (EditPasswordDialog.this.getContext() instanceof BaseActivity) {
                        ((BaseActivity)EditPasswordDialog.this.getContext()).showProgressBar(false);
                    }

                    Log.d("DEBUG", response);

                    // On failure the dialog stays open so the user can correct the fields and save
                    // again.
                    DialogGeneric generic = new DialogGeneric(EditPasswordDialog.this.getContext());
                    generic.setMessage("Unable to change password. Please make sure your " +
                            "current password is entered correctly and that your new password matches your confirm password.");
                    generic.show();
                }
            });
        }
    }
}
