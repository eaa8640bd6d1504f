/*
 * Starts a Facebook login as soon as it opens and exchanges the session's access token through
 * VelteVoAPI. The int extra FACEBOOK_SIGNUP_LAUNCH_MODE decides where success leads: in the
 * default mode to AddEmployerActivity as a fresh task, in any other mode back out of this screen.
 * Closed sessions, failed sessions and API failures all go through onBackPressed. The activity
 * serves as its own FacebookConnectionListener and passes its lifecycle calls to the UI helper.
 */
package org.veltevo.veltevo2.activities;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.util.FacebookUtil;

public class SignUpFacebookActivity extends BaseActivity implements FacebookUtil.FacebookConnectionListener {

    public static final String FACEBOOK_SIGNUP_LAUNCH_MODE = "fbLaunchMode";
    /**
     * This is the value used when the extra is absent; any other value, such as APPS_AND_DEVICES,
     * makes this screen only connect and then close.
     */
    private static final int LOGIN_DEFAULT = 0;
    public static final int APPS_AND_DEVICES = 222;

    private FacebookUtil fbUtil;
    private int launchMode = LOGIN_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_facebook);

        launchMode = getIntent().getIntExtra(FACEBOOK_SIGNUP_LAUNCH_MODE, LOGIN_DEFAULT);

        fbUtil = new FacebookUtil(this);
        fbUtil.addFacebookConnectionListener(this);
        fbUtil.getUiHelper().onCreate(savedInstanceState);
        // login runs right after the helper's onCreate, so the screen starts Facebook sign-in by
        // itself, with no button.
        fbUtil.login();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // fbUtil is assigned in onCreate, which runs before these callbacks, so no null check is
        // made here.
        fbUtil.getUiHelper().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fbUtil.getUiHelper().onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fbUtil.getUiHelper().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fbUtil.getUiHelper().onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fbUtil.getUiHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected(Session session, SessionState state) {
        VelteVoAPI.sharedAPI().authenticateFacebookAccessToken(SignUpFacebookActivity.this, session.getAccessToken(), new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (launchMode == LOGIN_DEFAULT) {
                    Intent intent = new Intent(SignUpFacebookActivity.this, AddEmployerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SignUpFacebookActivity.this.startActivity(intent);
                    SignUpFacebookActivity.this.finish();
                } else {
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClosed(Session session, SessionState state) {
        onBackPressed();
    }

    @Override
    public void onFailure(Session session, SessionState state, Exception e) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only the default mode opens AccountViewActivity with a cleared task; other modes just
        // close and fall back to the previous screen.
        if (launchMode == LOGIN_DEFAULT) {
            Intent intent = new Intent(this, AccountViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
    }
}
