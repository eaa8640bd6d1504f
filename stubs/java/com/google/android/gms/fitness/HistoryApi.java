/*
 * Stand-in for Google Fit's HistoryApi, reduced to the day's step total. Google Fit counts steps
 * on the device through Play services, which no machine here has; the count the device would hold
 * is kept in memory instead and set with setDailyTotal (what the device's step sensor would do).
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;

public class HistoryApi {
    private static volatile int dailyTotal = 0;

    HistoryApi() {
    }

    /**
     * Sets the steps counted today.
     */
    public static void setDailyTotal(int steps) {
        dailyTotal = steps;
    }

    /**
     * The steps counted today. The client must be connected, as reading needs Play services.
     */
    public int readDailyTotal(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return dailyTotal;
    }
}
