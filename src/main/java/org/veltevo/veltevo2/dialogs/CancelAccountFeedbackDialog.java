/*
 * Collects free-text feedback after an account is cancelled and sends it, with the cancelled
 * person's id, through sendCancellationFeedback. The modal's action button is relabelled Send. A
 * TextWatcher keeps it enabled only while the text box is non-empty. Focusing the box, or tapping
 * the area around it, raises the soft keyboard and moves the cursor to the end. Success and
 * failure both hide the progress bar and dismiss the dialog, so a failed send is not reported to
 * the user.
 */
package org.veltevo.veltevo2.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;

public class CancelAccountFeedbackDialog extends ModalDialog {

    private final BaseActivity baseActivity;
    /**
     * This id is sent with the feedback. It comes from the caller, not from the current session,
     * because the account has already been cancelled.
     */
    private final String cancelledPersonId;

    public CancelAccountFeedbackDialog(Context context, BaseActivity baseActivity, String cancelledPersonId) {
        super(context);
        this.baseActivity = baseActivity;
        this.cancelledPersonId = cancelledPersonId;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public View populateInnerView(LayoutInflater inflater) {
        title.setText("Edit Email Address");
        back_img.setVisibility(View.GONE);

        View child = inflater.inflate(R.layout.dialog_cancel_account_feedback, null);

        // Every listener below is set up inside this null check, so a layout without feedback_msg
        // gives a dialog whose Send button is never wired.
        final EditText feedback = (EditText) child.findViewById(R.id.feedback_msg);

        if (feedback != null) {
            feedback.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (action != null) {
                        // Typing "a" enables Send and deleting back to "" disables it. Text made
                        // only of spaces counts as non-empty and enables it.
                        action.setEnabled(!editable.toString().isEmpty());
                    }
                }
            });

            feedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // b is true only when the box gains focus; losing focus does nothing.
                    if (b) focusDamnit(feedback);
                }
            });

            // Clicks on the body that no child view consumes send focus to the box and raise the
            // keyboard, even when it already has focus.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedback.requestFocus();
                    focusDamnit(feedback);
                }
            });

            if (action != null) {
                // Starts disabled because the box starts empty, and the watcher only reacts to
                // later edits.
                action.setEnabled(false);
                action.setText("Send");
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checking the enabled state again means a click can only send while the
                        // box holds text.
                        if (action.isEnabled()) {

                            if (baseActivity != null) baseActivity.showProgressBar(true);

                            // The feedback text is read at the moment of the tap, not when it was
                            // typed.
                            VelteVoAPI.sharedAPI().sendCancellationFeedback(baseActivity, cancelledPersonId, feedback.getText().toString(),
                                     new EMAPIResponseHandler() {
                                        @Override
                                        public void onSuccess(String response) {
                                            if (baseActivity != null) baseActivity.showProgressBar(false);
                                            dismiss();
                                        }

                                        @Override
                                        public void onFailure(Throwable e, String response) {
                                            if (baseActivity != null) baseActivity.showProgressBar(false);
                                            dismiss();
                                        }
                                    });
                        }
                    }
                });
            }
        }
        return child;
    }

    /**
     * Asks the input method to show the keyboard with SHOW_IMPLICIT, then puts the cursor after
     * the last character. For example, with "thanks" (6 characters) in the box the selection
     * becomes 6.
     */
    private void focusDamnit(EditText feedback) {
        if (feedback != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(feedback, InputMethodManager.SHOW_IMPLICIT);
            feedback.setSelection(feedback.length());
        }
    }
}
