/*
 * Stand-in for Google Play services' Fitness (Google Fit): the API and scope a GoogleApiClient is
 * built with, and the history of the day's steps (see HistoryApi).
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Fitness {
    public static final Api API = new Api("Fitness.API");

    public static final Scope SCOPE_ACTIVITY_READ = new Scope("https://www.googleapis.com/auth/fitness.activity.read");

    public static final HistoryApi HistoryApi = new HistoryApi();

    private Fitness() {
    }
}
