/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services needs
 * the user's action. The stand-ins never throw it; it is declared where the callers catch it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
