/*
 * Stand-in for the Facebook Android SDK 3 SessionState: the states a stand-in Session passes
 * through (see Session).
 */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    /**
     * A failed login counts as closed too.
     */
    public boolean isClosed() {
        return this == CLOSED || this == CLOSED_LOGIN_FAILED;
    }
}
