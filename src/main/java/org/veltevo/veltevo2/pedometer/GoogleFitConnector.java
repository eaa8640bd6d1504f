package org.veltevo.veltevo2.pedometer;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;

import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.google.GoogleInterface;

/**
 * The app's one Google Fit connection. Each time it connects, today's step count is read from
 * Google Fit and posted to the API.
 */
public class GoogleFitConnector extends GoogleInterface {

    private static final int GOOGLE_FIT_REQUEST = 1001;

    private static GoogleFitConnector instance;

    private GoogleFitConnector(Activity activity) {
        this.CLIENT_REQUEST = GOOGLE_FIT_REQUEST;
        this.activity = activity;
        // Built on the application context, since the client outlives the activity.
        this.client = new GoogleApiClient.Builder(activity.getApplicationContext())
                .addApi(Fitness.API)
                .addScope(Fitness.SCOPE_ACTIVITY_READ)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * The connector is made once. Each call makes the given activity the one that shows a
     * connection resolution and sends the steps.
     */
    public static synchronized GoogleFitConnector getInstance(Activity activity) {
        if (instance == null) {
            instance = new GoogleFitConnector(activity);
        } else {
            instance.activity = activity;
        }
        return instance;
    }

    @Override
    protected void connected() {
        Fitness.HistoryApi.readDailyTotal(client, DataType.TYPE_STEP_COUNT_DELTA).setResultCallback(new ResultCallback<DailyTotalResult>() {
            @Override
            public void onResult(DailyTotalResult result) {
                DataSet total = result.getTotal();
                if (!result.getStatus().isSuccess() || total == null) {
                    Log.e("VelteVo", "Google Fit steps read failed: " + result.getStatus());
                    return;
                }
                final int steps = total.isEmpty() ? 0 : total.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();

                // One entry, so only today is posted.
                VelteVoAPI.sharedAPI().updateVelteVoSteps(activity, new int[]{steps}, new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d("VelteVo", "Google Fit steps posted: " + steps);
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        Log.e("VelteVo", "Google Fit steps failed: " + response);
                    }
                });
            }
        });
    }
}
