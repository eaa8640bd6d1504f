/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: Play services is
 * missing from the device. The stand-ins never throw it; it is declared where the callers catch it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
