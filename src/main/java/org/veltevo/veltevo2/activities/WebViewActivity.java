/*
 * Shows one web page inside a swipe-refresh container, with a back arrow and title in the action
 * bar and an optional right menu button set through public setters. The URL is the "extra_path"
 * extra used as a format string over "extra_parameters". Opening and closing a URL containing
 * "manual_input_activity.html" are reported to Google Analytics, and pull-to-refresh only sends an
 * event. Subclasses reach the page through the protected webView field.
 */
package org.veltevo.veltevo2.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.veltevo.veltevo2.Application;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.EMSwipeRefreshLayout;
import org.veltevo.veltevo2.util.PathUtils;

public class WebViewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These fields are read only when onCreateOptionsMenu builds the menu, so setter calls made
     * after that need the menu rebuilt to show.
     */
    private String rightButtonTitle;
    private String rightButtonIconName;
    private boolean rightButtonEnabled = false;

    protected WebView webView;
    private EMSwipeRefreshLayout swipeLayout;

    public void setRightButtonTitle(String t) {
        rightButtonTitle = t;
    }
    public void setRightButtonIconName(String n) {
        rightButtonIconName = n;
    }
    public void enableRightButton(boolean e) {
        rightButtonEnabled = e;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the web view has not completed loading in 60 seconds, assume failure.
        getIntent().putExtra("loadUrlTimeoutValue", 60*1000);

        BugSenseHandler.initAndStartSession(this, getResources().getString(R.string.bugsense_app_id));

        ActionBar ab = getActionBar();
        if(ab != null) {
            setActionBarIcon(R.drawable.back_arrow);
            ab.setDisplayShowTitleEnabled(true);

            // Without an "extra_title" extra, the app name is used as the title.
            String title = getIntent().getStringExtra("extra_title");
            if(title == null){
                title = getString(R.string.app_name);
            }
            ab.setTitle(title);

            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            ab.setHomeButtonEnabled(true);
        }

        setContentView(R.layout.activity_web_view);

        // Obtain url from EXTRA
        String url = getIntent().getStringExtra("extra_path");
        // "extra_path" is required, because a null url fails at the contains check below. It is
        // treated as a format pattern, so "/goals/%s/edit" with ["42"] becomes "/goals/42/edit".
        ArrayList<String> params = getIntent().getStringArrayListExtra("extra_parameters");
        if (params != null) {
            url = String.format(url, params.toArray());
        }

        final String fullUrl = url;

        // We know that we are trying to load in the manual input screen, so let's log it.
        if(fullUrl.contains("manual_input_activity.html")){
            // Only a NullPointerException is caught here, so a missing tracker does not stop the
            // page from loading.
            try {
                Tracker tracker = ((Application) getApplication()).getTracker();
                tracker.setScreenName("unk");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (NullPointerException e){
                Log.e("VelteVo", "unk (webview) failed on Google Analytics post");
            }

        }
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(fullUrl);

        // Attach the swipe layout to the web view; pull-to-refresh starts disabled.
        swipeLayout = (EMSwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setWebView(this.webView);
        swipeLayout.setEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void handleDataModified(String api, String className, String type, String objId) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(webView != null){
            // The URL is read before destroy(), because the cancel event below depends on which
            // page was open.
            String url = webView.getUrl();
            webView.destroy();

            // We know that we were trying to load in the manual input screen, so let's log that the user canceled it.
            if(url != null && url.contains("manual_input_activity.html")){
                Tracker tracker = ((Application) getApplication()).getTracker();
                tracker.setScreenName("unk");
                tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Activity")
                                .setAction("CancelActivity")
                                .build()
                );
            }
        }
    }

    @Override
    public void onPause () {
        // Pull-to-refresh is turned off on pause, and onResume does not turn it back on.
        swipeLayout.setEnabled(false);
        if(webView != null) {
            webView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume () {
        super.onResume();

        if(webView != null) {
            webView.onResume();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Clearing first means each rebuild adds the right button only once.
        menu.clear();

        // Add the right button if needed.
        if(rightButtonTitle != null) {
            MenuItem mi = menu.add(rightButtonTitle);
            if (rightButtonIconName != null) {
                // The icon name is stripped of its extension and looked up as a drawable in this
                // package. If no such drawable exists, getIdentifier returns 0.
                String resName = PathUtils.getFilenameWithoutExtension(rightButtonIconName);
                int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
                mi.setIcon(resId);
            }
            mi.setEnabled(rightButtonEnabled);
            mi.setVisible(true);
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Only Home, the back arrow, acts here. Returning true marks every item handled,
            // including the right button.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        Tracker tracker = ((Application) getApplication()).getTracker();
        tracker.setScreenName("unk");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Interaction")
                .setAction("Refresh").build()
        );
    }
}
