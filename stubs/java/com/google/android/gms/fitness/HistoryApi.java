/*
 * Stand-in for Google Fit's HistoryApi, reduced to the day's step total. Google Fit counts steps
 * on the device through Play services, which no machine here has; the count the device would hold
 * is kept in memory instead and set with setDailyTotal (what the device's step sensor would do).
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.DailyTotalResult;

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
     * Today's total of the given type, as one data point of the steps counted. The client must be
     * connected, as reading needs Play services.
     */
    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType type) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        DataSet total = new DataSet();
        total.add(dailyTotal);
        return new PendingResult<DailyTotalResult>(new DailyTotalResult(new Status(true), total));
    }
}
