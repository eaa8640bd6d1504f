/*
 * Lets the user set a new password using a reset token, which is the first entry of the
 * "extra_parameters" string list. The button checks that both fields match and then sends the
 * password and token through VelteVoAPI.setPassword. On success the sign-in screen replaces the
 * task; on failure the error message appears in a dialog.
 */
package org.veltevo.veltevo2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.layouts.DualImageEditText;

public class ResetPasswordActivity extends BaseActivity {
    /**
     * Stays null when the extra is missing or empty, and null is then passed to setPassword.
     */
    private String token = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        ArrayList<String> params = this.getIntent().getStringArrayListExtra("extra_parameters");
        if (params != null && params.size() > 0) {
            token = params.get(0);
        }

        final DualImageEditText new_pwd = (DualImageEditText)findViewById(R.id.new_password);
        new_pwd.setPasswordInput();

        final DualImageEditText confirm_pwd = (DualImageEditText)findViewById(R.id.confirm_password);
        confirm_pwd.setPasswordInput();

        Button reset = (Button)findViewById(R.id.reset_password);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pwd = new_pwd.getText();
                String confirm = confirm_pwd.getText();
                // A mismatch is either a null value against a non-null one or two differing
                // strings; for example "abc1" and "abc2" show the dialog and return before any API
                // call.
                if (pwd == null ? confirm != null : !pwd.equals(confirm)) {
                    DialogGeneric dialog = new DialogGeneric(ResetPasswordActivity.this);
                    dialog.setMessage("Passwords do not match.");
                    dialog.show();
                    return;
                }
                resetWithAPI(pwd, token);
            }
        });


    }

    private void resetWithAPI(String password, String token) {
        EMAPIResponseHandler responder = new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Clearing the task means Back from the sign-in screen cannot return to this reset
                // form.
                Intent intent = new Intent(ResetPasswordActivity.this, SignInGenericActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ResetPasswordActivity.this.startActivity(intent);
                ResetPasswordActivity.this.finish();
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                DialogGeneric dialog = new DialogGeneric(ResetPasswordActivity.this);
                // A failure with no message still shows the dialog, just without text set.
                if (e.getMessage() != null) {
                    dialog.setMessage(e.getMessage());
                }
                dialog.show();
            }
        };
        VelteVoAPI.sharedAPI().setPassword(ResetPasswordActivity.this, password, token, responder);
    }

    @Override
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {}
}
