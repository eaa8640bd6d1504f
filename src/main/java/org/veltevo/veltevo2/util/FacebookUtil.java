/*
 * Wraps Facebook login behind a LoginButton that is never shown and is clicked from code, and
 * forwards session state changes to a single listener. The constructor configures the button and
 * creates a UiLifecycleHelper whose status callback feeds onSessionStateChanged. getUiHelper
 * exposes that helper so the owning activity can forward its lifecycle calls.
 */
package org.veltevo.veltevo2.util;

import android.app.Activity;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.List;

/**
 * Generic FacebookUtil implementation
 */
public class FacebookUtil {
    private final UiLifecycleHelper uiHelper;
    private final LoginButton lb;
    private FacebookConnectionListener fbcl;

    public FacebookUtil(final Activity activity) {
        // Hidden fb login button for programmatic login
        final List<String> PERMISSIONS = Arrays.asList("email", "user_friends", "user_friends");

        final Session.StatusCallback callback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChanged(session, state, exception);
            }
        };

        lb = new LoginButton(activity);
        lb.setReadPermissions(PERMISSIONS);
        // SUPPRESS_SSO makes the button log in through the web dialog instead of the installed
        // Facebook app.
        lb.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);

        uiHelper = new UiLifecycleHelper(activity, callback);
    }

    public void login()
    {
        lb.callOnClick();
    }

    public UiLifecycleHelper getUiHelper()
    {
        return uiHelper;
    }

    /**
     * With no listener nothing happens. Opened states go to onConnected, CLOSED_LOGIN_FAILED goes
     * to onFailure, and other closed states go to onClosed. States that are neither opened nor
     * closed, such as opening, are dropped.
     */
    private void onSessionStateChanged (Session session, SessionState state, Exception e)
    {
        if (fbcl != null) {
            if (state.isOpened())
                fbcl.onConnected(session, state);
            else if (state.isClosed() && !state.equals(SessionState.CLOSED_LOGIN_FAILED))
                fbcl.onClosed(session, state);
            else if (state.equals(SessionState.CLOSED_LOGIN_FAILED))
                fbcl.onFailure(session, state, e);
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addFacebookConnectionListener (FacebookConnectionListener listener)
    {
        fbcl = listener;
    }

    public interface FacebookConnectionListener {
        void onConnected(Session session, SessionState state);
        void onClosed(Session session, SessionState state);
        void onFailure(Session session, SessionState state, Exception e);
    }
}
