/*
 * Stand-in for the Facebook Android SDK 3 SessionLoginBehavior: how a login would reach the
 * user. The stand-in Session signs in the same way whatever is chosen.
 */
package com.facebook;

public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
