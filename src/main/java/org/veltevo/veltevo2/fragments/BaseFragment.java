/*
 * Gives app fragments shared plumbing: argument lookup, a deduplicated progress-bar switch on the
 * host activity, action bar and back helpers, analytics and Mixpanel reporting, and a refresh of
 * the signed-in person. Whenever the fragment's hidden state changes, it reloads the intent string
 * into argument and posts a screen view named after the concrete class. onDestroy cancels API
 * requests tied to the activity context. Several helpers cast the activity to BaseActivity, so the
 * host must extend it.
 */
package org.veltevo.veltevo2.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.HashMap;

import org.veltevo.veltevo2.Application;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.interfaces.GoogleAnalyticsScreenSetter;
import org.veltevo.veltevo2.models.Person;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements GoogleAnalyticsScreenSetter {

    /**
     * Intent extra key that pullArgs reads into argument.
     */
    static final String BASE_FRAGMENT_ARG = "FRAG_ARGS";
    protected String argument;
    /**
     * Last state sent to the host's progress bar, so repeated calls with the same value are not
     * forwarded.
     */
    private boolean progressVisible = false;

    public BaseFragment() {
        super();
    }

    @Override
    public Context getContext() {
        return getActivity() == null ? null : getActivity();
    }

    @Override
    public void onDestroy() {
        // Cancels API requests associated with the host activity's context when the fragment is
        // destroyed.
        VelteVoAPI.cancelRequests(getContext());
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so argument is re-read and a screen view is posted even when
        // the fragment becomes hidden.
        pullArgs();
        if (getActivity() != null) {
            postScreenName(getActivity(), this.getClass().getSimpleName());
        }
    }

    /**
     * Returns a map holding each requested key; a key absent from the bundle maps to null. If the
     * fragment has no arguments, every lookup throws NullPointerException, which is logged per
     * key, and the map comes back empty.
     */
    protected HashMap<String, Object> obtainArgs(String... args) {
        HashMap<String, Object> map = new HashMap<>();
        Bundle bundle = getArguments();
        for (String s : args) {
            try {
                Object o = bundle.get(s);
                map.put(s, o);
            } catch (NullPointerException e) {
                Log.i("VelteVo", "Could not find : " + s + " extra ");
            }
        }
        return map;
    }

    public abstract void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId);

    protected void showProgress(boolean visible) {
        // Example: showProgress(true) twice forwards only once, and showProgress(false) then hides
        // it. The flag changes even when no activity is attached, and that change is not replayed
        // later.
        if (progressVisible != visible) {
            progressVisible = visible;
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showProgressBar(visible);
            }
        }
    }

    protected void validShowActionBar(boolean show) {
        // Shows or hides the action bar only when the activity has one.
        if ((getActivity()).getActionBar() != null) {
            if (show) getActivity().getActionBar().show();
            else getActivity().getActionBar().hide();
        }
    }

    protected void validOnBackPressed() {
        if (getActivity() != null) getActivity().onBackPressed();
    }

    /**
     * Fetches the current person, stores it in MainActivity.person and then reports to handler;
     * both success and failure go to handler, so it must not be null.
     */
    protected void refreshMe(final EMAPIResponseHandler handler) {

        VelteVoAPI.sharedAPI().refreshMe(getActivity(), false, new EMAPIResponseHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // The parsed person is stored globally before the caller is notified. On a
                    // parse error, the caller's failure callback runs.
                    MainActivity.person = mapper.readValue(response, Person.class);
                    handler.onSuccess(response);
                } catch (IOException e) {
                    handler.onFailure(e, response);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                handler.onFailure(e, response);
            }
        });
    }

    @Override
    public boolean postScreenName(Context context, String className) {
        try {
            // [START screen_view_hit]
            Tracker t = ((Application) getActivity().getApplication()).getTracker();
            t.setScreenName(className);
            t.send(new HitBuilders.ScreenViewBuilder().build());
            // [END screen_view_hit]
            Log.i("VelteVo", className + " logged to Google Analytics");
            return true;
        } catch (NullPointerException e) {
            Log.e("VelteVo", className + " failed on Google Analytics post");
            return false;
        }
    }

    protected void mixpanelTrackView(String view) {
        ((BaseActivity)getActivity()).mixpanelTrackEvent(view);
    }

    protected void mixpanelTrackViewWithProps(String view, JSONObject props) {
        ((BaseActivity)getActivity()).mixpanelTrack(view, props);
    }

    /**
     * Any failure, such as a missing activity or intent, leaves argument at its previous value and
     * is logged only at debug level.
     */
    private void pullArgs() {
        try {
            argument = getActivity().getIntent().getStringExtra(BASE_FRAGMENT_ARG);
        } catch (Exception e) {
            Log.d("VelteVo", "NullArgs : " + getClass().getSimpleName());
        }
    }

    /**
     * Logs with the stack trace and always hides the progress bar; error() below only logs the
     * exception's text.
     */
    protected void errorMessage(Throwable e, String message) {
        Log.e("VelteVo", message, e);
        showProgress(false);
    }

    protected void error(Throwable e) {
        Log.e("VelteVo", e.toString());
    }

    protected FragmentManager getValidFragmentManager() {
        // getChildFragmentManager exists only from API 17, so older devices fall back to the
        // fragment's own manager.
        return (Build.VERSION.SDK_INT < 17) ? getFragmentManager() : getChildFragmentManager();
    }
}
