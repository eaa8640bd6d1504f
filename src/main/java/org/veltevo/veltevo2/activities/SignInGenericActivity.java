/*
 * Signs a user in with a Facebook session or with email and password. For Facebook, the session's
 * access token is exchanged through VelteVoAPI. Either success replaces the task with
 * OnboardingActivity. FacebookUtil's UI helper receives this activity's onCreate, pause, resume,
 * destroy, saved-state and activity-result calls. Back opens AccountViewActivity before this
 * screen closes, and a failed Facebook token exchange takes the same route. The screen shows a
 * success dialog when opened with the FORGOT_PASSWORD flag and links to the forgot-password
 * screen.
 */
package org.veltevo.veltevo2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.util.FacebookUtil;

public class SignInGenericActivity extends BaseActivity {
    /**
     * Boolean extra key; when it is true on the launching intent, onCreate shows the
     * forgot_password_success message.
     */
    public static final String FORGOT_PASSWORD = "fromForgotPasswordActivity";

    private FacebookUtil fbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in_generic);

        // A NullPointerException while reading the extras is caught and ignored, so the rest of
        // the screen still builds.
        try {
            Bundle myExtras = getIntent().getExtras();
            if (myExtras != null && myExtras.getBoolean(FORGOT_PASSWORD, false) == true) {
                DialogGeneric dialog = new DialogGeneric(this);
                dialog.setMessage(getString(R.string.forgot_password_success));
                dialog.show();
            }
        } catch(NullPointerException npe) {

        }

        ImageView logo = (ImageView)findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the logo switches the API endpoints
                VelteVoAPI.sharedAPI().setEndpoints("https://api.company.example", "https://company.example/bridgeconnection");
            }
        });

        ImageView back = (ImageView)findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The connection listener is registered before the UI helper's onCreate runs and before
        // the button can start a login.
        fbUtil = new FacebookUtil(this);

        fbUtil.addFacebookConnectionListener(new FacebookUtil.FacebookConnectionListener() {
            @Override
            public void onConnected(Session session, SessionState state) {
                // On failure this goes through onBackPressed, which lands on AccountViewActivity.
                VelteVoAPI.sharedAPI().authenticateFacebookAccessToken(SignInGenericActivity.this, session.getAccessToken(), new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        Intent intent = new Intent(SignInGenericActivity.this, OnboardingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        onBackPressed();
                    }
                });
            }

            // Closed and failed Facebook sessions do nothing here, so the user stays on this
            // screen and can try again.
            @Override
            public void onClosed(Session session, SessionState state) {}

            @Override
            public void onFailure(Session session, SessionState state, Exception e) {}
        });

        fbUtil.getUiHelper().onCreate(savedInstanceState);

        Button facebook = (Button)findViewById(R.id.sign_in_facebook);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasConnection gates both sign-in buttons; with no network, the no-connection
                // dialog is shown and no request starts.
                if (hasConnection()) {
                    fbUtil.login();
                } else {
                    showNoConnection();
                }
            }
        });

        final Button email = (Button)findViewById(R.id.sign_in_email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasConnection()) {
                    showProgressBar(true);
                    // The fields are read at click time, so the request carries whatever the user
                    // typed last.
                    String pwd = ((EditText)findViewById(R.id.login_password)).getText().toString();
                    String email = ((EditText)findViewById(R.id.login_email)).getText().toString();
                    VelteVoAPI.sharedAPI().authenticateEmailAndPassword(SignInGenericActivity.this, email, pwd, new EMAPIResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            showProgressBar(false);
                            Intent intent = new Intent(SignInGenericActivity.this, OnboardingActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }

                        // Every failure shows the same login_failed text, whatever the cause.
                        @Override
                        public void onFailure(Throwable t, String response) {
                            showProgressBar(false);
                            DialogGeneric dialog = new DialogGeneric(SignInGenericActivity.this);
                            dialog.setMessage(getString(R.string.login_failed));
                            dialog.show();
                        }
                    });
                } else {
                    showNoConnection();
                }
            }
        });

        final EditText pw = (EditText)findViewById(R.id.login_password);
        pw.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Pressing Done in the password field runs the email button's click, including its
                // connection check; other actions return false, so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    email.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        TextView forgot = (TextView)findViewById(R.id.forgot_password);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInGenericActivity.this, ForgotPasswordActivity.class);
                // The flags clear the task, so this sign-in screen does not stay behind the
                // forgot-password screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SignInGenericActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // AccountViewActivity is started before the default Back handling closes this activity, so
        // Back leads to that screen.
        Intent intent = new Intent(this, AccountViewActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {}

    @Override
    protected void onPause() {
        super.onPause();
        // Each forwarder checks fbUtil first, because it is only assigned partway through
        // onCreate.
        if (fbUtil != null) {
            fbUtil.getUiHelper().onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fbUtil != null) {
            fbUtil.getUiHelper().onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fbUtil != null) {
            fbUtil.getUiHelper().onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fbUtil != null) {
            fbUtil.getUiHelper().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fbUtil != null) {
            // Forwarding the result lets the Facebook helper complete a login started by
            // fbUtil.login().
            fbUtil.getUiHelper().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showNoConnection() {
        DialogGeneric dialog = new DialogGeneric(this);
        dialog.setMessage(getString(R.string.error_message_network_not_available));
        dialog.show();
    }
}
