/*
 * Hosts the signed-in home screen. On first resume it loads the current person and the activity
 * types in one batched request, then builds the bottom navigation and routes between screens.
 * navigateToRoute resolves a path through Router and does one of three things: opens the browser
 * with an auto-login token, starts a separate activity, or shows a fragment inside R.id.container,
 * keeping one cached fragment per route and hiding the previous one. The loaded person and
 * activity types live in static fields that ModalActivity also reads, so onCreate clears them
 * first. Data-change notices that arrive through onNewIntent are forwarded to every cached
 * BaseFragment.
 */
package org.veltevo.veltevo2.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.veltevo.veltevo2.EMNotification;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.adapters.BottomNavInjector;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.fragments.BaseFragment;
import org.veltevo.veltevo2.fragments.StreamFragment;
import org.veltevo.veltevo2.layouts.RadialSelection;
import org.veltevo.veltevo2.models.ActivityType;
import org.veltevo.veltevo2.models.Person;
import org.veltevo.veltevo2.util.CustomActionBar;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseNavDrawerActivity implements CustomActionBar {
    /**
     * Delay in milliseconds before the email-prompt redirect runs, posted on the container view.
     */
    private static final long DELAY_TIME = 150;
    /**
     * Signed-in user shared across activities; it stays null until the batch in onPostResume
     * parses, and ModalActivity treats null as a reason to send the user back to the stream.
     */
    public static Person person;
    /**
     * Once loaded, this list always starts with a locally built unknown-activity entry, followed
     * by the server's types.
     */
    public static List<ActivityType> activityTypes;
    public static EMNotification notificationItem;

    /**
     * Copied from the loaded person and reset to 0 in onCreate.
     */
    private static int BetaLevel = 0;

    /**
     * One fragment per exact route string, created on the first visit and afterwards only hidden
     * and shown, so each screen keeps its state between visits.
     */
    private final Map<String, Fragment> fragmentStore = new HashMap<>();
    private Builder.ActionBarry barry;
    private BottomNavInjector bni;
    private RadialSelection rs;
    private View overlay;
    private ImageView centerIcon;

    /**
     * Route of the fragment now on display; it is hidden when another fragment route is shown.
     */
    private String currentScreen;
    /**
     * isResuming blocks a second batch while one is in flight, and isInitialized stops reloading
     * after the first full success.
     */
    private boolean isResuming = false;
    private boolean isInitialized = false;

    public Person getPerson() {
        return person;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static fields outlive the activity, so a previous session's person and beta level are
        // dropped before anything can read them.
        person = null;
        BetaLevel = 0;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The action bar helper must exist before the first navigation, because fragment routes
        // call barry.pullBundleData.
        onActionBarryCreated(new CustomActionBar.Builder());
        initNavDrawers();
        navigateToRoute("/stream");
    }

    @Override
    public void onStart() {
        super.onStart();
        requestPedometer();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Passing this guard also starts the background thread below, so that thread runs again on
        // every resume until setup succeeds.
        if (isInitialized || isResuming) return;

        isResuming = true;
        // refreshMe and getActivityTypes are queued between beginBatch and endBatch, and their
        // bodies come back as results[0] and results[1] in that order.
        VelteVoAPI.sharedAPI().beginBatch();
        VelteVoAPI.sharedAPI().refreshMe(this, false, null);
        VelteVoAPI.sharedAPI().getActivityTypes(MainActivity.this, null);
        VelteVoAPI.sharedAPI().endBatch(MainActivity.this, new VelteVoAPI.BatchRequestHandler() {
            @Override
            public void onSuccess(String[] results) {
                isResuming = false;
                // An empty result leaves isInitialized false, so the next resume tries again.
                if (results == null || results.length == 0) return;
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // A missing person result goes to the catch below, which leaves isInitialized
                    // false so the load is retried on the next resume.
                    if (results[0] == null) {
                        throw new IOException(
                                "Invalid results from v1/me call in MainActivity.onResume");
                    }
                    person = objectMapper.readValue(results[0], Person.class);
                    if (results.length > 1) {
                        if (results[1] == null) {
                            throw new IOException(
                                    "Invalid results from v1/activitytypes call in MainActivity.onResume");
                        }

                        activityTypes = Arrays.asList(objectMapper.readValue(results[1], ActivityType[].class));

                        // The final list puts the unknown activity first, then the server types in
                        // their given order; three server types, for example, give a list of four.
                        ActivityType[] types = objectMapper.readValue(results[1], ActivityType[].class);
                        activityTypes = new ArrayList<>();

                        // construct unknown activity
                        ActivityType unkAct = new ActivityType();
                        unkAct.ActivityTypeId = Long.toString(3940649673949312L);
                        unkAct.DisplayName = getString(R.string.unknown_activity);
                        unkAct.VerbPast = getString(R.string.unknown_activity_past_tense);
                        activityTypes.add(unkAct);

                        for (ActivityType at : types)
                            activityTypes.add(at);
                    }

                    // Crash reporting and tracking start only once a person is known, so the
                    // person id can be attached to them.
                    bugsenseTracking(person.getPersonId());
                    mixpanelTrackPerson("view-stream", person);
                    Log.d("VelteVo", person.getPersonId());

                    BetaLevel = person.getBetaLevel();

                    String primaryEmail = person.getPrimaryEmail();
                    // Without a primary email, the email prompt page opens 150 ms later and this
                    // activity finishes; the setup below still runs before that.
                    if (primaryEmail == null || primaryEmail.length() == 0) {
                        findViewById(R.id.container).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = Router.getIntentForRoute(new Router.Route(WebViewActivity.class,
                                        1, new HashMap<String, String>() {
                                    {
                                        put("extra_path", "prompt_for_email.html");
                                    }
                                }));
                                // Passed to WebViewActivity so it drops its left button.
                                intent.putExtra("extra_remove_left_button", true);
                                startActivity(intent);
                                finish();
                            }
                        }, DELAY_TIME);
                    }
                } catch (IOException e) {
                    Log.w("VelteVo", e.toString());
                    return;
                }

                // Rebuilds the menu so onCreateOptionsMenu recomputes the notification icon.
                invalidateOptionsMenu();

                // Bottom navigation is built only here, after the person loads; until then bni,
                // rs, overlay and centerIcon stay null, which is why the methods that use them
                // check for null.
                initBottomNav();

                // A route handed in with the launching intent is followed once; removing the extra
                // keeps a later resume from replaying it.
                Intent intent = getIntent();
                if (intent != null) {
                    String route = intent.getStringExtra("extra_route");
                    if (route != null) {
                        navigateToRoute(route, null);
                        intent.removeExtra("extra_route");
                    }
                }

                isInitialized = true;
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // Any batch failure shows a blocking error. Confirming it deletes the stored
                // access token and starts sign-in in a new task, clearing this task.
                isResuming = false;
                Log.d("VelteVo", "Failed getting batched calls: " + response + " " + e.toString());
                DialogGeneric dg = new DialogGeneric(MainActivity.this);
                dg.setMessage(getString(R.string.critical_failure));
                dg.setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VelteVoAPI.sharedAPI().deleteAccessToken(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, SignInGenericActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                dg.show();
            }
        });

        // The device-token, time-zone and session calls run on a plain background thread,
        // independent of whether the batch succeeds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apid = PushManager.shared().getAPID();
                // With no push id yet, no device token is sent.
                if (apid != null) {
                    VelteVoAPI.sharedAPI().saveDeviceToken(MainActivity.this, apid, new EMAPIResponseHandler() {
                    });
                }

                try {
                    String localTimeZone = TimeZone.getDefault().getID();
                    VelteVoAPI.sharedAPI().sendTimeZone(MainActivity.this, localTimeZone, new EMAPIResponseHandler() { });
                } catch (JSONException e) {
                    Log.d("VelteVo", "Failed to send timezone: " + e.toString());
                }

                VelteVoAPI.sharedAPI().getSession(getApplicationContext());
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the radial menu so it is not left open when the activity comes back.
        if (rs != null)
            rs.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The first menu item is the notifications button, and its icon switches on whether the
        // unread count is above zero.
        MenuItem notifications = menu.getItem(0);
        if (getNumberUnreadNotifications() > 0)
            notifications.setIcon(getResources().getDrawable(R.drawable.icon_notification_on));
        else
            notifications.setIcon(getResources().getDrawable(R.drawable.icon_notification_off));

        if (barry != null) {
            barry.offsetMenu(this, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case R.id.menu_item_add:
                navigateToRoute("/activities/add");
                b = true;
                break;
            case R.id.menu_item_devices:
                navigateToRoute("/networks");
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // A data-modified bundle is forwarded only when feed_path, calling_page and action are
        // non-empty and object_id is present. That object_id is also passed on so the stream can
        // jump to the item.
        String objectId = null;
        Bundle dm = newIntent.getBundleExtra("extra_data_modified");
        if (dm != null) {
            String sourceAPI = dm.getString("feed_path");
            String sourceClassId = dm.getString("calling_page");
            String action = dm.getString("action");
            objectId = dm.getString("object_id");

            if (sourceAPI != null && sourceAPI.length() > 0
                    && sourceClassId != null && sourceClassId.length() > 0
                    && action != null && action.length() > 0
                    && objectId != null) {
                handleDataModified(sourceAPI, sourceClassId, action, objectId);
            }
        }

        // An intent without a route returns the user to the stream.
        String route = newIntent.getStringExtra("extra_route");
        if (route != null) {
            navigateToRoute(route, objectId);
        } else
            navigateToRoute("/stream");
    }

    private Fragment getFragmentFromName(String name) {
        return Fragment.instantiate(this, name);
    }

    @Override
    public void navigateToRoute(String route) {
        navigateToRoute(route, null);
    }

    /**
     * The route's screenType chooses the path: 2 opens a browser, 1 starts another activity, and
     * any other value shows a fragment in this activity.
     */
    private void navigateToRoute(String route, String objectId) {
        Log.i("VelteVo", "finishing " + Boolean.toString(isFinishing()));
        mixpanelTempTracking(route);

        Router.Route r = Router.getRouteForPath(route);
        // An unknown path falls back to /stream.
        if (r == null) {
            route = "/stream";
            r = Router.getRouteForPath(route);
        }

        if (r.screenType == 2) {
            // external page opened in the browser with an auto-login token
            String initialUrl = r.parameters.get("extra_path");
            if (r.parameters.containsKey("eventId") &&
                    r.parameters.get("eventId").equalsIgnoreCase("<special>")) {
                // The special marker appends the person's SpecialChallengeId to the page path.
                initialUrl += person.SpecialChallengeId;
            }
            final String url = initialUrl;

            // On success, the deviceToken field is URL-encoded and appended as the _at query
            // parameter; a token "abc+1", for example, gives page?_at=abc%2B1. A response that
            // lacks that JSON opens the page without a token.
            EMAPIResponseHandler handler = new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    String finalUrl = url;

                    try {
                        JSONObject responseObject = new JSONObject(response);
                        String token = responseObject.getString("deviceToken");
                        token = Uri.encode(token);
                        finalUrl += "?_at=" + token;
                    } catch (JSONException e) {
                        if (e.getMessage() != null)
                            Log.e("VelteVo", e.getMessage());
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                    startActivity(intent);
                }

                // On failure no page opens; the error is only logged.
                @Override
                public void onFailure(Throwable e, String response) {
                    if (e.getMessage() != null)
                        Log.e("VelteVo", e.getMessage());
                }
            };
            VelteVoAPI.sharedAPI().getAutologinToken(this, handler);
        } else if (r.screenType == 1) {
            Intent intent = Router.getIntentForRoute(r);
            startActivity(intent);
        } else {
            // Copies the route's extras into the action bar before the fragment switch.
            barry.pullBundleData(this, Router.getIntentForRoute(r).getExtras());
            FragmentManager fragmentManager = getFragmentManager();

            // A cached fragment is reused as it is; a new one is built only on the first visit to
            // this exact path string.
            Fragment fragment = fragmentStore.get(route);
            if (fragment == null) {
                if (r.parameters.get("fragment_id") != null) {
                    final String className = r.parameters.get("fragment_id");
                    fragment = getFragmentFromName(className);
                    if (fragment == null) {
                        return;
                    }
                    // The /me screen gets the signed-in person's id as its argument.
                    if (route.equals("/me")) {
                        Bundle b = new Bundle();
                        b.putString("person_id", person.getPersonId());
                        fragment.setArguments(b);
                    }
                }
                if (fragment == null) {
                    return;
                }
                // Path variables reach the fragment as the extra_parameters string list.
                if (r.variables != null && r.variables.size() > 0) {
                    Bundle b = new Bundle();
                    b.putStringArrayList("extra_parameters", new ArrayList<>(r.variables));
                    fragment.setArguments(b);
                }
                fragmentStore.put(route, fragment);
                // commitAllowingStateLoss lets navigation go ahead even after the activity state
                // was saved; the cost is that the transaction can be lost if that saved state is
                // restored.
                fragmentManager.beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
            }

            // Hides the previous screen and then shows the target. Navigating to the current route
            // hides and reshows the same fragment.
            if (currentScreen != null) {
                Fragment f = fragmentStore.get(currentScreen);
                if (f != null) {
                    fragmentManager.beginTransaction().hide(fragmentStore.get(currentScreen)).commitAllowingStateLoss();
                }
            }
            Fragment f = fragmentStore.get(route);
            if (f != null) {
                fragmentManager.beginTransaction().show(f).commitAllowingStateLoss();
            }
            // Only the stream scrolls to an object, and only when onNewIntent supplied one.
            if (route.equals("/stream") && objectId != null &&
                    f instanceof StreamFragment) {
                StreamFragment sf = (StreamFragment)f;
                sf.navigateToItem(objectId);
            }
            currentScreen = route;

            // Keeps the bottom navigation's selection in step with the route on display.
            if (bni != null) {
                bni.checkRoute(route);
            }
        }
    }

    /**
     * Redraws the menu so the notification icon is recomputed from the unread count.
     */
    public void clearNewNotifications() {
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open radial overlay by acting as a tap on the center icon. From any
        // tab other than the stream it returns to the stream tab. It leaves through the default
        // behavior only from the stream once setup is done; before setup finishes, back does
        // nothing.
        if (centerIcon != null && overlay != null && overlay.getVisibility() == View.VISIBLE) {
            centerIcon.callOnClick();
        } else if (bni != null && currentScreen != null && !currentScreen.equals("/stream")) {
            bni.callOnClick(0);
        } else if (person != null && currentScreen != null && rs != null) {
            super.onBackPressed();
        }
    }

    /**
     * Wires the bottom navigation and the radial quick-add menu. The visibility listener keeps the
     * overlay shown, and the three action buttons clickable, only while the radial menu is open.
     */
    private void initBottomNav() {
        bni = new BottomNavInjector(this);
        bni.callOnSoftClick(0);

        overlay = findViewById(R.id.overlay);
        // swallow touches so nothing behind the overlay reacts
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        centerIcon = (ImageView)findViewById(R.id.center_icon);

        final ImageView addActivity = (ImageView)findViewById(R.id.add_activity);
        final ImageView photoStatus = (ImageView)findViewById(R.id.photo_status);
        final ImageView statusUpdate = (ImageView)findViewById(R.id.status_update);
        final View.OnClickListener radialClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each choice closes the radial menu and then opens the matching add screen; the
                // photo option reuses the status-update route with photo set to true.
                if (view == addActivity) {
                    rs.close();
                    startActivity(Router.getIntentForRoute("/activities/add"));
                } else if (view == photoStatus) {
                    rs.close();
                    Intent intent = Router.getIntentForRoute("/statusUpdates/add");
                    intent.putExtra("photo", true);
                    startActivity(intent);
                } else if (view == statusUpdate) {
                    rs.close();
                    startActivity(Router.getIntentForRoute("/statusUpdates/add"));
                }
            }
        };
        addActivity.setOnClickListener(radialClick);
        photoStatus.setOnClickListener(radialClick);
        statusUpdate.setOnClickListener(radialClick);
        rs = (RadialSelection)findViewById(R.id.radial_selection);
        rs.setRadialVisibilityChangedListener(new RadialSelection.RadialVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                overlay.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                addActivity.setClickable(isVisible);
                photoStatus.setClickable(isVisible);
                statusUpdate.setClickable(isVisible);
            }
        });
    }

    /**
     * Starts crash reporting and tags later crash reports with the person id.
     */
    private void bugsenseTracking(String personId) {
        BugSenseHandler.initAndStartSession(this, getString(R.string.bugsense_app_id));
        BugSenseHandler.addCrashExtraData("PersonId", personId);
    }

    /**
     * Sends a tracking event only for the listed routes; any other route sends nothing. Matching
     * is on the exact string, so pattern forms such as /persons/:personId match only when passed
     * literally.
     */
    private void mixpanelTempTracking(String route) {
        if (route.equals("/dashboard"))
            mixpanelTrackEvent("view-dashboard");
        else if (route.equals("/settings"))
            mixpanelTrackEvent("view-settings");
        else if (route.equals("/stream"))
            mixpanelTrackEvent("view-stream");
        else if (route.equals("/rewards/earning"))
            mixpanelTrackEvent("view-rewards-earning");
        else if (route.equals("/rewards/earned"))
            mixpanelTrackEvent("view-rewards-earned");
        else if (route.equals("/rewards"))
            mixpanelTrackEvent("view-rewards-all");
        else if (route.equals("/rewardInventoryItems/:rewardInventoryItemId"))
            mixpanelTrackEvent("view-rewards-detail");
        else if (route.equals("/memberships/employer"))
            mixpanelTrackEvent("view-company");
        else if (route.equals("/friends"))
            mixpanelTrackEvent("view-friends");
        else if (route.equals("/persons/:personId"))
            mixpanelTrackEvent("view-profile");
        else if (route.equals("/networks"))
            mixpanelTrackEvent("view-connections");
        else if (route.equals("/networks/:networkId"))
            mixpanelTrackEvent("view-connections-detail");
        else if (route.equals("/leaderboard"))
            mixpanelTrackEvent("view-leaderboard");
        else if (route.equals("/activities"))
            mixpanelTrackEvent("view-profile-activities");
    }

    @Override
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
        // Every cached fragment hears the change, hidden ones included, so screens off display can
        // refresh before they are shown again.
        for (Fragment f : fragmentStore.values()) {
            if (f instanceof BaseFragment) {
                ((BaseFragment)f).handleDataModified(sourceAPI, sourceClassId, action, objectId);
            }
        }
    }

    @Override
    public void onActionBarryCreated(Builder builder) {
        barry = builder.initialize(this);
    }
}
