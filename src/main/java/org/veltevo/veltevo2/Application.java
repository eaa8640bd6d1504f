/*
 * Sets up process-wide services when the app starts: it records the installed version name,
 * configures Urban Airship push with a custom notification layout, gives API and bridge endpoints
 * to the shared API client, and sets a default font for Calligraphy. It also offers a static
 * application context, a lazily created analytics tracker and a connectivity check. The version
 * name is read before push registration because push mode depends on it.
 */
package org.veltevo.veltevo2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;

import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.push.airship.AirshipIntentReceiver;
import org.veltevo.veltevo2.util.NetworkUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class Application extends android.app.Application {

	/**
	 * Set in onCreate, so getContext returns null before the application is created.
	 */
	private static Context context;

    /**
     * Keeps its default if the package lookup fails, which leaves push in non-production mode.
     */
    public static String versionName = "unknown_dev";

    private Tracker tracker;

    /**
     * Builds the tracker on the first call and returns that same instance afterwards; synchronized
     * so two concurrent first calls cannot create two trackers.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            tracker = ga.newTracker(0);
        }

        return tracker;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before the setup below so that static callers reached during it can already get
		// the context.
		Application.context = this;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e("VelteVo", "Error getting package info");
        }
        this.registerWithUrbanAirship();
        this.setEndpoints();

        CalligraphyConfig.initDefault("fonts/AvenirLTStd-Medium.ttf", R.attr.fontPath);
	}

    private void registerWithUrbanAirship() {
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
        // For example "unknown_dev" gives false, while a release name without "_dev" gives true.
        options.inProduction = !versionName.contains("_dev");
        UAirship.takeOff(this, options);

        // Runs after takeOff because the push manager needs the configured airship.
        PushManager.enablePush();
        PushManager.shared().setIntentReceiver(AirshipIntentReceiver.class);

        CustomPushNotificationBuilder nb = new CustomPushNotificationBuilder();
        nb.statusBarIconDrawableId = R.drawable.ic_statusbar_dude;
        nb.layout = R.layout.notification;
        nb.layoutIconDrawableId = R.drawable.ic_dude;
        nb.layoutIconId = R.id.notification_icon;
        nb.layoutSubjectId = R.id.notification_subject;
        nb.layoutMessageId = R.id.notification_message;
        nb.constantNotificationId = 100;

        PushManager.shared().setNotificationBuilder(nb);
    }
	
	private void setEndpoints(){
		Log.d("VelteVo", "Setting Endpoints");
		String apiEndpoint = NetworkUtils.getApiHost(this);
		String bridgeConnectionEndpoint = NetworkUtils.getBridgeConnectionEndpoint(this);
		VelteVoAPI.sharedAPI().setEndpoints(apiEndpoint, bridgeConnectionEndpoint);
	}

	public static Context getContext(){
		return context;
	}
	
	public boolean hasConnection(){
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means none is available, so the result is false.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}
}
