/*
 * Serves as the launch screen: it turns an incoming deep link into an app path, checks a remote
 * lockout file, and then sends the user to the signed-in or signed-out flow. onCreate parses the
 * intent URI into _path and route, and the two screen loaders read both fields later. With a
 * connection, the lockout JSON is fetched first. A failed request or unparsable body falls through
 * to loadInitialView, while a parsed body shows a dialog instead. Every navigation goes through
 * GotoIntent, which starts the target as the root of a new task and finishes this activity.
 */
package org.veltevo.veltevo2.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.Session;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.veltevo.veltevo2.Application;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.layouts.UserActionPrompt;
import org.veltevo.veltevo2.models.Person;
import org.veltevo.veltevo2.models.UserActionPromptModel;
import org.veltevo.veltevo2.util.Prompts;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * The deep-link path with each query value appended. It stays null when the intent has no data
     * string or the URI fails to parse. loadAuthenticatedScreen uses it to choose between the
     * onboarding check and passing it on as "extra_route".
     */
    private String _path;
    /**
     * Whatever Router.getRouteForPath returned for _path. It is null without a deep link, and
     * loadUnauthenticatedScreen tests it for null before reading route.cls.
     */
    private Router.Route route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("SPLASH", "onCreate");

        // Turn the query values of a deep link into extra path segments
        String data = getIntent().getDataString();
        String[] params;
        String[] paramsVal;
        if(data!=null)
        {
            try {
                URI url = new URI(data);
                String path = url.getPath();
                String query = url.getQuery();
                // Only values are kept and keys are dropped, in query order. For example, path
                // "/reset" with query "token=abc&id=7" becomes "/reset/abc/7".
                if(query != null && query.length() > 0) {
                    params = query.split("&");
                    paramsVal = new String[params.length];
                    for (int i=0; i<params.length; i++)
                    {
                        // Only the text between the first and second "=" is taken, so "a=b=c"
                        // yields "b".
                        String[] temp = params[i].split("=");
                        // A pair without a value ("flag", or "k=", since split drops trailing
                        // empty strings) still adds an empty segment. So "a=1&flag" appends "/1/".
                        if(temp.length > 1)
                        {
                            paramsVal[i] = temp[1];
                        }
                        else
                        {
                            paramsVal[i] = "";
                        }
                           }
                    for (String val : paramsVal) {
                        path = path + "/" + val;
                    }
                }
                _path = path;
                route = Router.getRouteForPath(path);
            } catch (URISyntaxException e) {
                Log.e("VelteVo", e.getMessage());
            }
        }
        setContentView(R.layout.activity_splash);

        initThirdPartyLibraries();

        if (hasConnection()) {
            Log.d("SPLASH", "hasConnection");
            checkForLockoutMessage(new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // A lockout body that is not valid JSON is treated as no lockout.
                    try {
                        showLockoutMessage(response);
                    } catch (JSONException e) {
                        loadInitialView();
                    }
                }

                @Override
                public void onFailure(Throwable error, String response) {
                    // Any failed request, such as a non-success status or the 30-second timeout
                    // set below, lets startup continue normally.
                    loadInitialView();
                }
            });

        } else {
            loadInitialView();
        }
    }

    @Override
    protected void handleDataModified(String api, String className, String type, String objId) {
    }

    private void initThirdPartyLibraries() {
        //initialize BugSenseHandler
        BugSenseHandler.initAndStartSession(this, getResources().getString(R.string.bugsense_app_id));
    }

    /**
     * The file name is the version name plus ".json". The host comes from the "prefs" key
     * "lockout_host" and falls back to the string resource. It is joined to the file name with no
     * separator added, so the host must carry its own trailing slash.
     */
    private void checkForLockoutMessage(AsyncHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();

        String fileName = Application.versionName + ".json";

        client.setTimeout(30000);
        client.setUserAgent("VelteVoAndroid/" + Application.versionName);
        client.get(getSharedPreferences("prefs", MODE_PRIVATE).getString("lockout_host", getString(R.string.lockout_host)) + fileName, handler);
    }

    private void loadInitialView() {
        Log.d("SPLASH", "loadInitialView");
        // A stored token is checked with the server. The Facebook session is restored from cache
        // only after that check succeeds, and a failed check goes to the signed-out screen.
        if (VelteVoAPI.sharedAPI().hasAccessToken(SplashActivity.this)) {
            Log.d("SPLASH", "hasAccessToken");
            VelteVoAPI.sharedAPI().validateAccessToken(this, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // Try to load fb from facebook cache
                    Session.openActiveSessionFromCache(SplashActivity.this);
                    loadAuthenticatedScreen();

                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error, String response) {
                    Log.d("VelteVo", "validate: failure: " + response + " + " + error.toString());
                    loadUnauthenticatedScreen();
                }
            });
        }else {

            // Check Facebook active session
            Session session = Session.getActiveSession();
            // Without an app token, an already open Facebook session alone counts as signed in.
            if(session != null && session.isOpened()) {
                loadAuthenticatedScreen();
            } else {
                loadUnauthenticatedScreen();
            }
        }
    }

    private void loadUnauthenticatedScreen() {
        // When signed out, only a deep link to ResetPasswordActivity is honoured. Any other link
        // is dropped and the account screen opens.
        Intent i = route != null && route.cls == ResetPasswordActivity.class ? Router.getIntentForRoute(route) : new Intent(SplashActivity.this, AccountViewActivity.class);
        GotoIntent(i);
    }

    private void loadAuthenticatedScreen() {
        // The refreshed user is stored in the static MainActivity.person, which other screens
        // read. A response Jackson cannot map to Person sends the user to the signed-out screen.
        VelteVoAPI.sharedAPI().refreshMe(SplashActivity.this, false, new EMAPIResponseHandler() {
            public void onSuccess(String response) {
                ObjectMapper map = new ObjectMapper();
                try {
                    MainActivity.person = map.readValue(response, Person.class);
                    // Onboarding prompts are checked only on a launch with no deep-link path. A
                    // linked launch goes straight to the stream with the path handed over as
                    // "extra_route".
                    if (_path==null || _path.length()==0) {
                        // Check if we need to show the onboarding prompts
                        VelteVoAPI.sharedAPI().getOnboardingPrompts(SplashActivity.this, new EMAPIResponseHandler(){
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                ObjectMapper map = new ObjectMapper();
                                try {
                                    UserActionPromptModel[] actions = map.readValue(response, UserActionPromptModel[].class);
                                    // The prompts are filtered to onboarding popups. If any
                                    // remain, the raw response is forwarded so OnboardingActivity
                                    // can parse it again.
                                    ArrayList<UserActionPromptModel> promptsToShow = new ArrayList<>(Prompts.getPrompts(actions, UserActionPrompt.MessageLocationOnboarding, UserActionPrompt.MessageTypePopup));
                                    if (!promptsToShow.isEmpty()) {
                                        // Goto the onboarding screen
                                        GotoIntent(new Intent(SplashActivity.this, OnboardingActivity.class).putExtra("userprompts", response));
                                        // The return skips the stream fallback below, so only one
                                        // navigation happens.
                                        return;
                                    }
                                } catch (IOException e) {
                                    // A prompts response that cannot be parsed falls through to
                                    // the stream.
                                    e.printStackTrace();
                                }
                                GotoIntent(Router.getIntentForRoute("/stream"));

                            }

                            @Override
                            public void onFailure(Throwable error, String response) {
                                super.onFailure(error, response);
                                // When the prompts cannot be loaded, startup is not blocked; the
                                // stream opens.
                                GotoIntent(Router.getIntentForRoute("/stream"));
                            }
                        });
                    }else {
                        GotoIntent(Router.getIntentForRoute("/stream").putExtra("extra_route", _path));
                    }
                } catch (IOException e) {
                   loadUnauthenticatedScreen();
                }
            }

            public void onFailure(Throwable error, String response) {
                loadUnauthenticatedScreen();
            }
        });
    }

    /**
     * Missing keys read as empty strings through optString, so only a body that is not JSON
     * throws. A JSON body with no keys still shows a dialog, with empty text.
     */
    private void showLockoutMessage(String response) throws JSONException {
        JSONObject json = new JSONObject(response);

        String buttonTitle = json.optString("buttonTitle").trim();
        String message = json.optString("message").trim();
        final String url = json.optString("url").trim();

        final DialogGeneric dlg = new DialogGeneric(this);
        dlg.setMessage(message);
        final Activity activity = this;
        dlg.setPositiveButton(buttonTitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                // With an empty url, the button only dismisses the dialog. Neither this activity
                // nor loadInitialView is reached, so the splash stays on screen.
                if(url.length() > 0) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    activity.startActivity(browserIntent);
                    activity.finish();
                }
            }
        });

        dlg.show();
    }

    /**
     * CLEAR_TASK with NEW_TASK makes the target the root of a fresh task, so Back cannot return to
     * the splash. finish() also removes this activity, and the transition fades between screens.
     */
    private void GotoIntent(Intent i) {
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        overridePendingTransition (R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
