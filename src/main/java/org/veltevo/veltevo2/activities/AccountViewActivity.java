/*
 * Entry screen for signing up with Facebook or email, signing in, opening the terms page, or
 * resetting the API endpoints by tapping the logo. A Facebook login goes through FacebookUtil, and
 * a connected session's access token is sent to the API. If that succeeds, onboarding opens as a
 * fresh task; if it fails, this screen is left. Every lifecycle and result callback is passed on
 * to the Facebook UI helper, which gets its onCreate call after the connection listener is
 * registered. A non-empty "accountcancelled" extra opens a cancel-feedback dialog for that user
 * id.
 */
package org.veltevo.veltevo2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.CancelAccountFeedbackDialog;
import org.veltevo.veltevo2.util.FacebookUtil;

/**
 * Activity class for representing the account view
 */
public class AccountViewActivity extends BaseActivity {


	/**
	 * Set in onCreate; each later callback checks it for null before passing the call on to its UI
	 * helper.
	 */
	private FacebookUtil fbUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_view);

		fbUtil = new FacebookUtil(this);
		fbUtil.addFacebookConnectionListener(new FacebookUtil.FacebookConnectionListener() {
			@Override
			public void onConnected(Session session, SessionState state) {
				// Login alone does not move the user on; the session's access token must also be
				// accepted by the API.
				VelteVoAPI.sharedAPI().authenticateFacebookAccessToken(AccountViewActivity.this,
						session.getAccessToken(), new EMAPIResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// The new-task and clear-task flags together with finish() make onboarding
						// the only screen on the stack, so back cannot return here.
						Intent intent = new Intent(AccountViewActivity.this, OnboardingActivity.class);
						//Utilizing the flags to clear the task stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}

					@Override
					public void onFailure(Throwable e, String response) {
						// When the API rejects the token, the user leaves this screen through the
						// normal back action.
						onBackPressed();
					}
				});
			}

			@Override
			public void onClosed(Session session, SessionState state) {
				// A closed or failed session only pauses the UI helper, and the user stays here.
				fbUtil.getUiHelper().onPause();
			}

			@Override
			public void onFailure(Session session, SessionState state, Exception exception) {
				fbUtil.getUiHelper().onPause();
			}
		});
		fbUtil.getUiHelper().onCreate(savedInstanceState);


		Button signUpFB = (Button) findViewById(R.id.account_signup_facebook_button);
		signUpFB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hasConnection comes from BaseActivity; with no connection the tap does nothing
				// here.
				if(hasConnection()){
					fbUtil.login();
				}
			}
		});

		Button signUpEmail = (Button) findViewById(R.id.account_signup_email_button);
		signUpEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountViewActivity.this, SignUpEmailActivity.class);
				// The clear-task flag removes this screen along with the rest of the stack, even
				// though finish() is not called.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});

		Button signIn = (Button) findViewById(R.id.account_sign_in_button);
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountViewActivity.this, SignInGenericActivity.class);
				startActivity(intent);
				// Sign-in keeps this screen on the back stack and fades between the two screens.
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

		TextView tos = (TextView) findViewById(R.id.account_tos);
		tos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountViewActivity.this, WebViewActivity.class);
				// WebViewActivity is given the terms page address through the "extra_path" extra.
				intent.putExtra("extra_path", "https://app.example/tos?render=ncr");
				startActivity(intent);
			}
		});

		//Tapping the logo resets the API endpoints
		View resetBtn = findViewById(R.id.logo);
		// findViewById returns null when the layout has no logo view, so the reset listener is
		// attached only when the logo exists.
		if(resetBtn != null){
			resetBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					VelteVoAPI.sharedAPI().setEndpoints(AccountViewActivity.this, "https://api.app.example", "https://app.example/bridgeconnection");
				}
			});
		}

		Bundle args = getIntent().getExtras();
		if(args != null ){
			// A non-empty "accountcancelled" extra is used as the user id for the cancel-feedback
			// dialog.
			String userId = getIntent().getExtras().getString("accountcancelled");
			if(userId != null && !TextUtils.isEmpty(userId)){
				CancelAccountFeedbackDialog dlg = new CancelAccountFeedbackDialog(this,this,userId);
				dlg.show();
			}
		}


	}


	@Override
	protected void onPause(){
		super.onPause();
		if(fbUtil != null) fbUtil.getUiHelper().onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(fbUtil != null) fbUtil.getUiHelper().onDestroy();
	}

	@Override
	protected void onResume(){
		super.onResume();
		if(fbUtil != null) fbUtil.getUiHelper().onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(fbUtil != null) fbUtil.getUiHelper().onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login result comes back through this callback, so the helper must receive
		// it to finish the session.
		if(fbUtil != null) fbUtil.getUiHelper().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * This screen ignores data-change notifications.
	 */
	@Override
	protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

	}
}
