/*
 * The app's host here, in place of a device: under Robolectric it points the app's settings at
 * the stand-in API server, starts activities as Android would, follows each activity the app
 * starts, and lets the main looper run until the network is quiet. Used by Start and the tests.
 */
package org.veltevo.veltevo2.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.util.NetworkUtils;

public class AppHost {

    /** How long the server and the main looper stay quiet before the app counts as settled. */
    private static final long QUIET = 500;

    public final ApiServer server;
    public final Application app;
    /** The activity in front, the last one started. */
    public Activity current;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** Who started each activity, and with which intent, to hand its result back. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /** Activities the app started and the host has not opened yet, oldest first. */
    private final java.util.ArrayDeque<Intent> started = new java.util.ArrayDeque<>();
    /** The last intent for another app (a browser, the camera), for a test to answer. */
    public Intent outside;

    /** Starts the stand-in server and points the app's settings at it. */
    public AppHost() throws Exception {
        server = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        // A fresh device: no Facebook session open nor a token of one kept, an empty "prefs" file.
        Session facebook = Session.getActiveSession();
        (facebook == null ? new Session(app) : facebook).closeAndClearTokenInformation();
        Session.setActiveSession(null);
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().clear()
                .putString("api_host", server.url())
                .putString("bridge_connection_endpoint", server.url() + "/bridgeconnection")
                .putString("lockout_host", server.url() + "/")
                .commit();
        // What Application.onCreate does with the settings, for the settings just written.
        VelteVoAPI.sharedAPI().setEndpoints(NetworkUtils.getApiHost(app), NetworkUtils.getBridgeConnectionEndpoint(app));
        // The app's requests run on threads the host counts, so settle() knows when all are answered.
        java.lang.reflect.Field client = VelteVoAPI.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        ((com.loopj.android.http.AsyncHttpClient) client.get(VelteVoAPI.sharedAPI())).setThreadPool(requests);
    }

    /** Signs a person in as the app would have stored it: the token in the "prefs" file. */
    public void signIn(Store.Person person) {
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("ACCESS_TOKEN", server.store.issueToken(person)).commit();
    }

    /** Starts the app from its launcher entry, with data as the launch intent's URI if given. */
    public Activity launch(String data) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (data != null) intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(data));
        return start(intent);
    }

    /** Starts one activity for the intent and settles. */
    public Activity start(Intent intent) {
        open(intent);
        return settle();
    }

    /**
     * Starts the activity for the intent, or, as Android does for a singleTop or singleTask
     * activity that is already there, hands the intent to that instance.
     */
    private void open(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // The new activity starts a fresh task: the ones before it end as on a device.
            endAll();
        }
        try {
            int launchMode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            for (ActivityController<?> c : controllers) {
                Activity a = c.get();
                boolean reuse = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                        || (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && a == current);
                if (reuse && !a.isFinishing() && a.getClass().getName().equals(intent.getComponent().getClassName())) {
                    // As on a device, it takes the intent and comes to the front resumed.
                    c.pause().newIntent(intent).resume();
                    current = a;
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity caller = current;
            // As on a device, the activity in front is paused when another opens over it.
            for (ActivityController<?> c : controllers) if (c.get() == caller && !caller.isFinishing()) c.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            current = controller.get();
            if (caller != null) callers.put(current, new Object[]{caller, intent});
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the server has been quiet for a while, starting each activity
     * the app asks for on the way. Answers the activity in front.
     */
    public Activity settle() {
        long end = System.currentTimeMillis() + 60000;
        long lastWork = System.currentTimeMillis();
        boolean scrolled = false;
        while (System.currentTimeMillis() < end) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            if (!main.isIdle()) {
                lastWork = System.currentTimeMillis();
                scrolled = false;
            }
            main.idle();
            // As on a device, what the app started is taken before the screen below a finished
            // one comes back to the front (a screen that the new task clears is not resumed).
            Intent next = nextStarted();
            if (next != null && (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName()))) {
                outside = next;
            } else if (next != null) {
                System.out.println("AppHost: starting " + next.getComponent().getShortClassName());
                open(next);
                lastWork = System.currentTimeMillis();
                continue;
            }
            if (current != null && current.isFinishing()) {
                back();
                lastWork = System.currentTimeMillis();
                continue;
            }
            if (server.quietFor(QUIET) && System.currentTimeMillis() - lastWork >= QUIET && requests.pending.get() == 0) {
                // What the app posted for the coming second (a pause in typing, a short delay) runs first.
                long due = main.getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis();
                if (due > 0 && due <= 1000) {
                    main.idleFor(Duration.ofMillis(due));
                    lastWork = System.currentTimeMillis();
                    continue;
                }
                if (scrolled) return current;
                // As in a frame drawn on a device, what scrolls on while drawn (a drawer sliding
                // open) comes to rest and reports it; what that starts is awaited.
                if (current != null) computeScroll(current.getWindow().getDecorView());
                scrolled = true;
                continue;
            }
            // Time passes on the device too: what the app posted for later runs when it is due.
            main.idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        System.out.println("AppHost: still busy after 60 s" + (server.quietFor(QUIET) ? " (main looper)" : " (server)"));
        return current;
    }

    /**
     * The next activity the app started, oldest first, as a device starts them (Robolectric hands
     * back the newest first: a route followed while an activity was being set up jumped ahead of
     * what that activity's own setup had started).
     */
    private Intent nextStarted() {
        List<Intent> newestFirst = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) newestFirst.add(i);
        for (int i = newestFirst.size() - 1; i >= 0; i--) started.add(newestFirst.get(i));
        return started.poll();
    }

    /**
     * The finished activity in front is gone: its result goes to the activity that started it,
     * and the one below comes to the front again.
     */
    private void back() {
        Activity done = current;
        Object[] caller = callers.remove(done);
        current = null;
        for (ActivityController<?> c : controllers)
            if (!c.get().isFinishing()) current = c.get();
        // As on a device, the activity back in front is resumed.
        for (ActivityController<?> c : controllers)
            if (c.get() == current) c.pause().resume();
        if (caller == null || ((Activity) caller[0]).isFinishing()) return;
        try {
            shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                    shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // It was started with startActivity: no result to hand back.
        }
        if (current != null) shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's HTTP client's thread, counting the requests handed to it and not yet answered. It
     * runs them one at a time: the client hands all its requests one HTTP context, so requests
     * running at once read each other's released connection from it and fail ("Connection has
     * been shut down").
     */
    private static class RequestPool extends java.util.concurrent.ThreadPoolExecutor {
        final java.util.concurrent.atomic.AtomicInteger pending = new java.util.concurrent.atomic.AtomicInteger();

        RequestPool() {
            super(1, 1, 60, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<>());
            allowCoreThreadTimeOut(true);
        }

        @Override
        public void execute(Runnable request) {
            pending.incrementAndGet();
            super.execute(request);
        }

        @Override
        protected void afterExecute(Runnable request, Throwable t) {
            pending.decrementAndGet();
        }
    }

    private final RequestPool requests = new RequestPool();

    /** Lets each view of the window in front move its scroller on, as a drawn frame does. */
    private static void computeScroll(View v) {
        v.computeScroll();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            computeScroll(((ViewGroup) v).getChildAt(i));
    }

    /**
     * What the device's web engine does for a WebView the app loaded: requests the page and hands
     * each redirect the page answers to the app's WebViewClient, as a browser would. Answers the
     * last page's HTTP status.
     */
    public int browse(WebView view) throws Exception {
        ShadowWebView web = shadowOf(view);
        while (true) {
            String url = web.getLastLoadedUrl();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            int status = c.getResponseCode();
            String location = c.getHeaderField("Location");
            c.disconnect();
            if (status / 100 == 3 && location != null
                    && !web.getWebViewClient().shouldOverrideUrlLoading(view, location)) view.loadUrl(location);
            if (url.equals(web.getLastLoadedUrl())) {
                settle();
                return status;
            }
        }
    }

    /**
     * Pulls a SwipeRefreshLayout down as a finger would and lets go. Android's draw pass tells the
     * spinner view that its animation ended, which makes the layout call its refresh listener;
     * Robolectric runs view animations without that call, so it is made here.
     */
    public Activity pullToRefresh(View layout) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float step = layout.getResources().getDisplayMetrics().density * 40;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int i = 1; i <= 10; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, i * step, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 10 * step, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            View spinner = ((ViewGroup) layout).getChildAt(i);
            if (spinner instanceof ImageView) spinner.getClass().getMethod("onAnimationEnd").invoke(spinner);
        }
        return settle();
    }

    /** The texts of the shown TextViews (buttons and fields too) under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root == null || !root.isShown()) return out;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0)
            out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    /** Draws a window's views into a PNG file. */
    public static void screenshot(View root, String file) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Finishes each activity, then pauses, stops and destroys it as Android does. */
    private void endAll() {
        for (ActivityController<?> c : controllers) {
            c.get().finish();
            c.close();
        }
        controllers.clear();
    }

    /** The app's activities end, as the device's task is cleared, and the server stops. */
    public void close() {
        endAll();
        server.stop();
    }
}
