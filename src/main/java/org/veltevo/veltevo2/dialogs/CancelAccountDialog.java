/*
 * Asks the user to confirm cancelling their account. On confirmation it deletes the signed-in
 * person's account through the shared API, logs out, and opens the account screen as a fresh task.
 * Cancel only dismisses. Confirm shows the host activity's progress bar, calls deleteMe with
 * MainActivity.person's id, and hides the bar again in both callbacks. On failure a generic retry
 * message appears in a DialogGeneric and this dialog stays open. baseActivity may be null, so each
 * progress-bar call checks for that.
 */
package org.veltevo.veltevo2.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.AccountViewActivity;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;

public class CancelAccountDialog extends ModalDialog {

    private final BaseActivity baseActivity;

    public CancelAccountDialog(Context context, BaseActivity baseActivity) {
        super(context);
        this.baseActivity = baseActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // modal_prev is relabelled with the back string only if the layout has it; the null check
        // skips it otherwise.
        TextView back = (TextView)findViewById(R.id.modal_prev);
        if (back!= null) {
            back.setText(R.string.back);
        }
    }

    @Override
    public void show() {
        super.show();

        // Let the dialog take focus and show the soft keyboard.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // With ADJUST_RESIZE the window shrinks to make room for the keyboard, so the buttons are
        // not hidden under it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    @Override
    public View populateInnerView(LayoutInflater inflater) {

        title.setText("Cancel Account");
        back_img.setVisibility(View.GONE);

        // Inflated with no parent, so the view gets no layout params from a container; it is
        // returned as the body of the modal.
        View child = inflater.inflate(R.layout.dialog_cancel_account, null);

        Button btnCancelAccount = (Button) child.findViewById(R.id.btnCancel);
        btnCancelAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();


            }
        });

        Button btnConfirm = (Button) child.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The progress bar stays up until one of the two callbacks below hides it.
                if (baseActivity != null) baseActivity.showProgressBar(true);

                // The id comes from the static MainActivity.person, which must already be set when
                // Confirm is tapped.
                VelteVoAPI.sharedAPI().deleteMe(baseActivity, MainActivity.person.getPersonId(), new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        if (baseActivity != null) {
                            baseActivity.showProgressBar(false);
                        }

                        // MainActivity.person is read again on the next line, after logout, so it
                        // must still hold the person at that point.
                        VelteVoAPI.sharedAPI().logout(baseActivity);
                        // The account screen asks for the reason when told whose account was cancelled.
                        context.startActivity(new Intent(context, AccountViewActivity.class).putExtra("accountcancelled", MainActivity.person.getPersonId())
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {

                        if (baseActivity != null) baseActivity.showProgressBar(false);

                        // This dialog is not dismissed here, so the user can tap Confirm again
                        // once the error is closed.
                        DialogGeneric gen = new DialogGeneric(context);
                        gen.setMessage("Oops something went wrong. Please try that again.");
                        gen.show();

                    }
                });

            }
        });

        return child;
    }
}
