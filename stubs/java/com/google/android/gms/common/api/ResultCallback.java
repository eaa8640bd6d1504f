/*
 * Stand-in for Google Play services' ResultCallback: what a PendingResult hands its result to.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
