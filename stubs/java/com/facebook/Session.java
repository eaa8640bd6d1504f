/*
 * Stand-in for the Facebook Android SDK 3 Session: the sign-in service cannot be had here, so a
 * login opens the session at once with a generated access token and reports SessionState.OPENED.
 * The token is "fb-<user>.<random>": <user> stands for the Facebook account signed in on this
 * device (one per process), so a server can tell whose token it is, as Facebook would answer. The
 * account has a name, an e-mail address and a picture, which account() answers a server as
 * Facebook would. The active session and the token cache live in this process only.
 * State changes reach the callbacks of the resumed activities' UiLifecycleHelpers on the main
 * looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    /** The Facebook account signed in on this device: its id, name, e-mail address and picture. */
    private static final String DEVICE_USER = UUID.randomUUID().toString();
    private static final String DEVICE_USER_NAME = "Sam Rivers";
    private static final String DEVICE_USER_EMAIL = "sam.rivers@example.com";
    /** A 16x16 PNG of one plain colour. */
    private static final String DEVICE_USER_PICTURE =
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOwjpxBEmIY1TCqYfhqAAAg9SwQRjLb4gAAAABJRU5ErkJggg==";

    /**
     * Token of the last session opened and not cleared since; openActiveSessionFromCache reads it.
     */
    private static String cachedToken;

    /**
     * Callbacks of the UiLifecycleHelpers of resumed activities. They hear about whichever session
     * is active.
     */
    static final List<StatusCallback> activeSessionCallbacks = new ArrayList<StatusCallback>();

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    /**
     * The context is not needed: the token cache is kept in memory.
     */
    public Session(Context context) {
    }

    /**
     * What Facebook tells a server about the account a token names ("fb-<user>", the token up to
     * its dot): "name", "email" and "picture" (the PNG's bytes); null for an account it does not
     * know.
     */
    public static Map<String, Object> account(String user) {
        if (!("fb-" + DEVICE_USER).equals(user)) {
            return null;
        }
        Map<String, Object> account = new HashMap<String, Object>();
        account.put("name", DEVICE_USER_NAME);
        account.put("email", DEVICE_USER_EMAIL);
        account.put("picture", Base64.getDecoder().decode(DEVICE_USER_PICTURE));
        return account;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens a new active session with the cached token. Returns null, and leaves the active session
     * as it is, when there is no cached token.
     */
    public static Session openActiveSessionFromCache(Context context) {
        if (cachedToken == null) {
            return null;
        }
        Session session = new Session(context);
        setActiveSession(session);
        session.open(cachedToken);
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    /**
     * Null until the session has been opened.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Nothing is started for a result here, so no result is this session's; always false.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Only closing an open session is reported. The cached token stays for the next
     * openActiveSessionFromCache.
     */
    public void close() {
        boolean wasOpened = state.isOpened();
        state = SessionState.CLOSED;
        if (wasOpened) {
            postState();
        }
    }

    public void closeAndClearTokenInformation() {
        cachedToken = null;
        close();
    }

    /**
     * What a login asks for. The stand-in grants every permission and signs in the same way
     * whatever the behaviour, so nothing of it is kept.
     */
    public static class OpenRequest {

        /**
         * No screen is shown for a login here, so the context is not needed.
         */
        public OpenRequest(Context context) {
        }
    }

    /**
     * Signs in at once: an open session reports OPENED again, any other one opens with a new
     * token.
     */
    public void openForRead(OpenRequest openRequest) {
        if (state.isOpened()) {
            postState();
        } else {
            open("fb-" + DEVICE_USER + "." + UUID.randomUUID());
        }
    }

    private void open(String token) {
        accessToken = token;
        cachedToken = token;
        state = SessionState.OPENED;
        postState();
    }

    /**
     * Called on the main looper, as the SDK calls back after the call that changed the state has
     * returned; the callbacks then attached hear it if this is still the active session.
     */
    private void postState() {
        final SessionState reported = state;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Session.this != activeSession) {
                    return;
                }
                for (StatusCallback callback : new ArrayList<StatusCallback>(activeSessionCallbacks)) {
                    callback.call(Session.this, reported, null);
                }
            }
        });
    }
}
