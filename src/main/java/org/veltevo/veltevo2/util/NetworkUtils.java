package org.veltevo.veltevo2.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.veltevo.veltevo2.R;

/**
 * Endpoints the API starts with: the ones VelteVoAPI.setEndpoints(Activity, ...) stored in the
 * "prefs" file, else the defaults in settings.xml.
 */
public class NetworkUtils {

    public static String getApiHost(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return sp.getString("api_host", context.getString(R.string.default_api_host));
    }

    public static String getBridgeConnectionEndpoint(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return sp.getString("bridge_connection_endpoint", context.getString(R.string.default_bridge_connection_endpoint));
    }
}
