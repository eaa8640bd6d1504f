/*
 * Creates an account from a name, email and password through VelteVoAPI.signup, and on success
 * replaces the task with OnboardingActivity. The submit button is disabled while a request is
 * pending and enabled again in both callbacks. The terms and privacy links open in
 * WebViewActivity, and Back returns to AccountViewActivity as a fresh task.
 */
package org.veltevo.veltevo2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;

public class SignUpEmailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        ImageView back = (ImageView)findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView tos = (TextView)findViewById(R.id.account_tos);
        tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both legal links start WebViewActivity without clearing the task, so Back from
                // the page returns to this form.
                Intent intent = new Intent(SignUpEmailActivity.this, WebViewActivity.class);
                intent.putExtra("extra_path", "https://company.example/tos?render=ncr");
                SignUpEmailActivity.this.startActivity(intent);
            }
        });

        TextView pp = (TextView)findViewById(R.id.account_privacy_policy);
        pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpEmailActivity.this, WebViewActivity.class);
                intent.putExtra("extra_path", "https://company.example/privacy?render=ncr");
                SignUpEmailActivity.this.startActivity(intent);
            }
        });

        final EditText name = (EditText)findViewById(R.id.sign_up_name);
        final EditText email = (EditText)findViewById(R.id.sign_up_email);
        final EditText pwd = (EditText)findViewById(R.id.sign_up_password);

        final Button submit = (Button)findViewById(R.id.sign_up_email_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling keeps the user from submitting the sign-up more than once
                submit.setEnabled(false);
                // The values are sent exactly as typed, with no local checks on empty or malformed
                // input.
                VelteVoAPI.sharedAPI().signup(
                        SignUpEmailActivity.this,
                        name.getText().toString(),
                        email.getText().toString(),
                        pwd.getText().toString(),
                        new EMAPIResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                Intent intent = new Intent(SignUpEmailActivity.this, OnboardingActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                SignUpEmailActivity.this.startActivity(intent);
                                SignUpEmailActivity.this.finish();

                                submit.setEnabled(true);
                            }

                            @Override
                            public void onFailure(Throwable e, String response) {
                                super.onFailure(e, response);
                                DialogGeneric dg = new DialogGeneric(SignUpEmailActivity.this);

                                if (e.getMessage() != null) {
                                    // A message of "UNAUTHORIZED", in any letter case, becomes the
                                    // account_exists string; any other message is shown as it is,
                                    // and a null message leaves the dialog without text.
                                    if (e.getMessage().equalsIgnoreCase("UNAUTHORIZED")) {
                                        dg.setMessage(R.string.account_exists);
                                    } else {
                                        dg.setMessage(e.getMessage());
                                    }
                                }
                                dg.show();

                                // Enabling the button again lets the user correct the fields and
                                // submit once more.
                                submit.setEnabled(true);
                            }
                        }
                );
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Clearing the task and finishing means Back never returns to a screen below this one.
        Intent intent = new Intent(this, AccountViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {}

}
