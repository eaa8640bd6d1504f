/*
 * Lets a user request a password recovery email by sending a non-empty address from the field
 * through the shared API. Success opens SignInGenericActivity as a fresh task with the
 * fromForgotPasswordActivity flag and finishes this screen. Failure shows a dialog with the error
 * text.
 */
package org.veltevo.veltevo2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;

public class ForgotPasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // The back arrow goes through onBackPressed, so it also opens sign-in.
        ImageView back = (ImageView)findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final EditText forgot_pw_email = (EditText)findViewById(R.id.forgot_pw_email);

        Button forgot_submit = (Button)findViewById(R.id.forgot_pw_submit);
        forgot_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field sends nothing and shows no message.
                if (forgot_pw_email.length() > 0) {

                    VelteVoAPI.sharedAPI().sendPasswordRecoveryEmail(
                            ForgotPasswordActivity.this,
                            forgot_pw_email.getText().toString(),
                            new EMAPIResponseHandler() {
                                @Override
                                public void onSuccess(String result) {
                                    super.onSuccess(result);
                                    Intent intent = new Intent(ForgotPasswordActivity.this, SignInGenericActivity.class);
                                    // CLEAR_TASK with NEW_TASK removes every activity in the task,
                                    // so sign-in becomes the only screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("fromForgotPasswordActivity", true);
                                    ForgotPasswordActivity.this.startActivity(intent);
                                    ForgotPasswordActivity.this.finish();
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    super.onFailure(error, content);
                                    DialogGeneric dg = new DialogGeneric(ForgotPasswordActivity.this);
                                    // A null message leaves the dialog without text rather than
                                    // passing null.
                                    if (error.getMessage() != null) {
                                        dg.setMessage(error.getMessage());
                                    }
                                    dg.show();
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts a sign-in instance without clearing flags, then lets super finish this screen, so
        // back always lands on sign-in.
        Intent intent = new Intent(this, SignInGenericActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Data-modified broadcasts are ignored on this screen.
     */
    @Override
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }
}
