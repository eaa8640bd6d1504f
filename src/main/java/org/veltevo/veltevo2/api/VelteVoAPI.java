/*
 * Wraps every REST call the app makes behind one lazily created shared instance that owns a single
 * AsyncHttpClient. Endpoint methods build a full URL from the stored API host, fill RequestParams
 * or a JSONObject, and hand off to getUrl, deleteUrl, putUrl, postUrl or postOrPutUrl. Those add
 * the stored access token and tracking headers, log the request without the token, and wrap the
 * caller's handler so bodies are unwrapped from their Results field. GET calls made between
 * beginBatch and endBatch are queued and go out together as one batch POST. Failures on getUrl and
 * form-parameter POST/PUT calls pass through a 401 check that logs the user out, clearing the
 * stored token and the Facebook session and returning to the account screen. Shared state lives in
 * the "prefs" preferences file (token, endpoints, session time, signup code) and in the host and
 * advertising id fields, so an endpoint must be set before any URL is built.
 */
package org.veltevo.veltevo2.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.Session;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.veltevo.veltevo2.Application;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.AccountViewActivity;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.activities.SignInGenericActivity;
import org.veltevo.veltevo2.streamCache.StreamCacheManager;
import org.veltevo.veltevo2.util.CalendarUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results arrive through the EMAPIResponseHandler passed in, normally after the calling method has
 * returned; a few early exits, such as a missing token or file, call onFailure synchronously
 * instead.
 */
public class VelteVoAPI {
    // Keys in the system file for shared preferences
    private static final String DEFAULTS_EM_FIRSTRUN_SIGNUP_CODE_KEY = "first_run_signup_key";
    /**
     * Preferences key under which _performAuthentication stores the access token and
     * deleteAccessToken removes it; every authenticated request reads it through
     * getStoredAccessToken.
     */
    private static final String SP_ACCESS_TOKEN_KEY = "ACCESS_TOKEN";

    // Singleton instance.
    private static VelteVoAPI sharedSingleton = null;
    /**
     * Static, so one cache folder is shared by all instances; pathForData creates it lazily on the
     * first photo write and recreates it if it was deleted.
     */
    private static File _cacheDir = null;

    /**
     * A single client serves every request, so the tracking headers added to it and cancelRequests
     * apply across all endpoints.
     */
    private AsyncHttpClient httpClient = null;
    /**
     * Stack of open batches, one entry per beginBatch. Only the topmost batch collects GETs, and
     * endBatch always closes the most recently opened one.
     */
    private final List<BatchRequest> batchStack = new ArrayList<>();

    // Field to keep ad id instead of testing for it every request.
    private String advertisingId;

    /**
     * Base for constructFullUrl and trimFullUrl. It stays null until a setEndpoints overload runs,
     * so URLs built earlier start with "null/".
     */
    private String apiHost;
    /**
     * Only stored and returned here; no request in this class uses it.
     */
    private String bridgeConnectionEndpoint;

    /**
     * Private, so sharedAPI is the only way to get an instance. The timeout is 30000 ms, i.e. 30
     * seconds, and the user agent carries the application's version name.
     */
    private VelteVoAPI() {
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000);
        httpClient.setUserAgent("VelteVoAndroid/" + Application.versionName);
    }

    /**
     * Creates the instance on first call and returns that same instance on every later call.
     */
    public static VelteVoAPI sharedAPI() {
        if (sharedSingleton == null) sharedSingleton = new VelteVoAPI();
        return sharedSingleton;
    }

    /**
     * Opens a batch. GETs issued through getUrl until the matching endBatch are queued rather than
     * sent, and their own responders are never called; results come only through the
     * BatchRequestHandler given to endBatch.
     */
    public void beginBatch() {
        batchStack.add(new BatchRequest());
    }

    /**
     * Closes the top batch and sends its queued GETs as one POST to v2/$batch. Responses come back
     * to the handler as an array in the order the GETs were queued. A call with no open batch, or
     * a batch with nothing queued, returns without calling the handler.
     */
    public void endBatch(final Context context, final BatchRequestHandler handler) {
        // Unmatched endBatch calls are ignored rather than failing.
        if (batchStack.size() == 0) {
            return;
        }

        // Get the last request stack
        BatchRequest br = batchStack.remove(batchStack.size() - 1);

        // Sanity checks
        if (br.urls.size() != br.parms.size() || br.urls.isEmpty())
            return;

        // Each queued GET becomes an object such as
        // {"HttpMethod":"GET","RelativeUrl":"v1/friends?personId=42"} inside the Requests array.
        try {
            // Create the json payload for the batch request
            JSONArray arr = new JSONArray();
            // Kept in queue order so a missing entry in the reply can be logged with the URL it
            // belongs to.
            final List<String> trimmedURLs = new ArrayList<>();
            for (int i = 0; i < br.urls.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("HttpMethod", "GET");

                // The batch endpoint takes paths relative to the host: with apiHost "H",
                // "H/v1/friends" becomes "v1/friends".
                String trimmedURL = trimFullUrl(br.urls.get(i));
                trimmedURLs.add(trimmedURL);

                // RequestParams.toString gives the encoded query text. No oauth_token is in these
                // entries, because getUrl skips the token while batching; the token travels on the
                // batch POST's own URL instead.
                obj.put("RelativeUrl", trimmedURL + "?" + br.parms.get(i).toString());
                arr.put(obj);
            }

            JSONObject request = new JSONObject();
            request.put("Requests", arr);
            // The batch URL itself is built from the same host as the queued requests.
            String url = constructFullUrl("v2/$batch");
            // Sent as a JSON POST with auth. The JSON variant of postOrPutUrl does not add the 401
            // logout wrapper, so an expired token reaches this handler as an ordinary failure.
            postOrPutUrl(context, url, request, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    if (handler != null) {
                        try {
                            // The body has already passed trimResponse, so a reply shaped like
                            // {"Results":[...]} arrives here as the bare array. Entry i answers
                            // the i-th queued GET.
                            JSONArray jResponses = new JSONArray(response);
                            String responses[] = new String[trimmedURLs.size()];
                            for (int i = 0; i < trimmedURLs.size(); i++) {
                                responses[i] = null;
                                // If the reply holds fewer entries than were queued, getJSONObject
                                // throws and the whole batch is reported through onFailure.
                                JSONObject o = jResponses.getJSONObject(i);
                                // An entry's Results may be an object or an array; either way it
                                // is handed on as JSON text for the caller to parse.
                                JSONObject tmp = o.optJSONObject("Results");
                                if (tmp != null) {
                                    responses[i] = tmp.toString();
                                } else {
                                    JSONArray arTmp = o.optJSONArray("Results");
                                    if (arTmp != null) {
                                        responses[i] = arTmp.toString();
                                    }
                                }
                                // A missing or non-JSON Results becomes "" so the handler always
                                // gets an array of the queued length with no null entries.
                                if (responses[i] == null) {
                                    Log.e("EM_BATCH", "null response " + trimmedURLs.get(i));
                                    responses[i] = "";
                                }
                            }

                            handler.onSuccess(responses);

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            handler.onFailure(e2, response);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    if (handler != null) {
                        handler.onFailure(e, response);
                    }
                    if (e.getMessage() != null)
                        Log.e("VelteVo", e.getMessage());
                }
            }, false, true);
        } catch (JSONException e) {
            if (e.getMessage() != null)
                Log.e("VelteVo", e.getMessage());
        }
    }

    /**
     * Wraps a responder so every failure first asks a BaseActivity context to recheck
     * connectivity. A 401 on any URL other than the authenticate endpoint logs the user out and
     * swallows the failure, so the responder never hears about it.
     */
    protected EMAPIResponseHandler Get401CheckingResponseHandler(final EMAPIResponseHandler responder, final String url, final Context context) {
        return new EMAPIResponseHandler(responder) {
            public void onFailure(Throwable e, String response) {

                if (context instanceof BaseActivity) {
                    BaseActivity base = (BaseActivity) context;
                    base.checkConnectionStatus();
                }

                // Only HttpResponseException carries a status code; timeouts and other network
                // errors go straight on to the responder.
                if (e instanceof HttpResponseException) {
                    HttpResponseException ex = (HttpResponseException) e;
                    // url is the full request URL, so the substring test matches the authenticate
                    // path wherever the host or an appended token sits.
                    if (ex.getStatusCode() == 401 && !url.contains("oauth2/authenticate"))   // do not logout after 401 if already trying to authenticate
                    {
                        // An access token is invalid or has expired. Log out.
                        VelteVoAPI.this.logout(context);
                        return;   // don't call the responder here we're quitting.
                    }
                }
                // Every non-401 failure, and any 401 from the authenticate call, is forwarded
                // unchanged.
                responder.onFailure(e, response);
            }
        };
    }

    /**
     * With apiHost "H", constructFullUrl("v1/me") gives "H/v1/me"; a fragment that already starts
     * with "/" yields a double slash.
     */
    protected String constructFullUrl(String fragment) {
        return apiHost + "/" + fragment;
    }

    /**
     * Inverse of constructFullUrl. It removes every occurrence of the host prefix, and a URL built
     * from another host comes back unchanged.
     */
    protected String trimFullUrl(String url) {
        return url.replace(apiHost + "/", "");
    }

    /**
     * Unwraps the server's envelope: {"Results":{"a":1}} becomes {"a":1}, and {"Results":[1,2]}
     * becomes [1,2]. A body without a Results object or array, a body starting with "[", a
     * non-JSON body or one that fails to parse is returned as it was.
     */
    private String trimResponse(String response) {
        // Null and empty bodies pass through, so failure handlers can still receive null.
        if (response == null || TextUtils.isEmpty(response))
            return response;
        try {
            // Only a leading brace is parsed; leading whitespace means the body is left untouched.
            if (response.startsWith("{")) {
                JSONObject jo = new JSONObject(response);
                JSONObject result = jo.optJSONObject("Results");
                if (result != null)
                    response = result.toString();
                else {
                    // Checked only when Results is not an object, since optJSONObject returns null
                    // for an array value.
                    JSONArray ar = jo.optJSONArray("Results");
                    if (ar != null)
                        response = ar.toString();
                }

            } else if (response.startsWith("[")) {
            }

        } catch (JSONException e) {
            // leave the response as is
            e.printStackTrace();
        }

        // On a JSONException the original text is returned, so callers always get something to
        // show or parse.
        return response;
    }

    /**
     * Returns null only for a null context; with no token stored it returns "". Callers therefore
     * test the length rather than null.
     */
    private String getStoredAccessToken(Context context) {
        if (context == null) return null;
        // Every preference in this class uses the private "prefs" file.
        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return sp.getString(SP_ACCESS_TOKEN_KEY, "");
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getBridgeConnectionEndpoint() { return bridgeConnectionEndpoint; }

    /**
     * Switches both endpoints in memory, persists them under api_host and
     * bridge_connection_endpoint, then logs out. Because apiHost is replaced first, the DELETE
     * that logout sends goes to the new host.
     */
    public void setEndpoints(Activity activity, String apiEndpoint, String bridgeConnectionEndpoint) {
            apiHost = apiEndpoint;
            this.bridgeConnectionEndpoint = bridgeConnectionEndpoint;

            // Persist the new values.
            SharedPreferences sp = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("api_host", apiEndpoint);
            editor.putString("bridge_connection_endpoint", bridgeConnectionEndpoint);
            // apply writes to disk asynchronously; the in-memory fields are already updated, so
            // requests built right after this see the new host.
            editor.apply();

        // Logout since the old user's token is going to be invalid for the new endpoints.
        logout(activity);
    }

    /**
     * Starts the Google Play services lookup on a background thread and returns at once. Until it
     * finishes, requests go out without the X-EM-DID header, and every call made while the field
     * is still null starts another lookup.
     */
    public void getAdvertisingId(final Context context) {

        if (advertisingId == null) {
            new Thread(new Runnable() {
                public void run() {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        // This call blocks and cannot run on the main thread, which is why it sits
                        // inside a new Thread.
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (IOException e) {
                        // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
                    } catch (GooglePlayServicesNotAvailableException e) {
                        // Google Play services is not available entirely.
                    } catch (GooglePlayServicesRepairableException e) {
                    }
                    // Every failure path leaves adInfo null, so the field stays null and a later
                    // call tries again.
                    if (adInfo != null) {
                        advertisingId = adInfo.getId();
                    }
                }
            }).start();
        }
    }

    /**
     * Sets the headers on the shared client rather than on one request, so the values stay in
     * place for every later request until they are set again.
     */
    private void addTrackingHeaders(Context context, AsyncHttpClient client) {
        // If the context is null or the package lookup fails, the app version header keeps
        // whatever value an earlier call gave it.
        if (context != null && context.getPackageManager() != null) {
            try {
                String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                client.addHeader("X-EM-AppVersion", appVersion);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // The SDK level as text, for example "19".
        client.addHeader("X-EM-OSVersion", Build.VERSION.SDK_INT + "");

        // Stays absent until getAdvertisingId's background lookup has stored an id.
        if (advertisingId != null) {
            client.addHeader("X-EM-DID", advertisingId);
        }
    }

    /**
     * Convenience overload that sends the GET with empty params; the token is still added.
     */
    protected void getUrl(Context context, String url, EMAPIResponseHandler responder) {
        RequestParams rp = new RequestParams();
        getUrl(context, url, rp, responder);
    }

    /**
     * Has two modes. Inside a batch it only records the URL and params and never calls the
     * responder. Outside a batch it adds the token, wraps the responder and sends at once.
     */
    protected void getUrl(Context context, String url, RequestParams rp, EMAPIResponseHandler responder) {

        // Checks the top of the stack only, so with nested batches the innermost open batch
        // collects the request.
        if (batchStack.size() != 0) {
            BatchRequest br = batchStack.get(batchStack.size() - 1);
            br.urls.add(url);
            // Null params are replaced so urls and parms keep the same length, which endBatch
            // checks before sending.
            if (rp == null)
                br.parms.add(new RequestParams());
            else
                br.parms.add(rp);
        } else {
            // Outside a batch rp must not be null, because the token is put into it directly.
            String token = getStoredAccessToken(context);
            // With no stored token this sends an empty oauth_token value rather than omitting it.
            rp.put("oauth_token", token);
            // Trims the envelope on both success and failure before the caller sees the body.
            final EMAPIResponseHandler localHandler = new EMAPIResponseHandler(responder) {
                @Override
                public void onSuccess(String response) {
                    if (originalHandler != null)
                        originalHandler.onSuccess(trimResponse(response));
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    if (originalHandler != null) {
                        originalHandler.onFailure(e, trimResponse(response));
                    }
                }
            };

            // Order matters: the 401 wrapper sits outermost so it sees the raw exception first,
            // while the caller still gets the trimmed body through localHandler.
            EMAPIResponseHandler myResponder = Get401CheckingResponseHandler(localHandler, url, context);

            // The params carry the access token, so only the url is logged.
            Log.d("VelteVo", "GET " + url);
            // Headers are refreshed before each send because they live on the shared client.
            addTrackingHeaders(context, httpClient);
            httpClient.get(url, rp, myResponder);
        }
    }

    /**
     * Sends a DELETE with the token in the query string. Unlike getUrl it adds no 401 logout
     * wrapper and does not trim the body, which is what lets logout call it without looping.
     */
    protected void deleteUrl(Context context, String url, EMAPIResponseHandler responder) {
        String token = getEncodedAccessToken(context);

        // Null only when the context is null or encoding fails; an empty stored token still
        // produces an empty oauth_token parameter.
        if (token == null) {
            responder.onFailure(new Exception("Failed to get authentication token trying to DELETE " + url), "");
            return;
        }

        // For example "H/v1/notifications?id=7" becomes "H/v1/notifications?id=7&oauth_token=T",
        // and "H/v2/likes/9" becomes "H/v2/likes/9?oauth_token=T".
        String completeUrl = url;
        if (url.contains("?"))
            completeUrl += "&oauth_token=" + token;
        else
            completeUrl += "?oauth_token=" + token;

        // Logs the URL before the token was added.
        Log.d("VelteVo", "DELETE " + url);
        addTrackingHeaders(context, httpClient);
        // The anonymous subclass overrides onFailure only to call the superclass, so the wrapped
        // responder's handling is left as it is.
        httpClient.delete(completeUrl, new EMAPIResponseHandler(responder) {
            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
            }
        }
        );
    }

    /**
     * PUT with no form params; the token is still appended to the URL.
     */
    protected void putUrl(Context context, String url, EMAPIResponseHandler responder) {
        postOrPutUrl(context, url, null, responder, true);
    }

    /**
     * Form-parameter PUT through the variant that adds the 401 logout wrapper.
     */
    protected void putUrl(Context context, String url, RequestParams rp, EMAPIResponseHandler responder) {
        postOrPutUrl(context, url, rp, responder, true);
    }

    /**
     * JSON-body PUT with auth, which goes through the JSON variant that has no 401 wrapper.
     */
    protected void putUrl(Context context, String url, JSONObject obj, EMAPIResponseHandler responder) {
        postOrPutUrl(context, url, obj ,responder, true, true);
    }

    /**
     * Sends JSON in the body and any RequestParams as the query string, with the token placed
     * last. Example: url "X" with params "a=1" becomes "X?a=1&oauth_token=T". There is no 401
     * wrapper here.
     */
    protected void putUrl(Context context, String url, JSONObject obj, RequestParams rp, EMAPIResponseHandler handler) {
        // A null rp leaves the URL as given.
        if (rp != null)
            url += ("?" + rp.toString());
        // Url without the access token, for logging.
        String loggedUrl = url;

        // After these params are added to the url the last thing needs to be the oauth token so whatever context we're putting this on is hidden
        if(url.contains("oauth_token=") == false) {
            // Read before the handler is built, so the token in the URL is the one stored at call
            // time.
            final String encodedToken = getEncodedAccessToken(context);
            // A "?" already present, even one added from rp just above, switches the separator to
            // "&".
            if (url.indexOf("?") > 0)
                url += "&";
            else
                url += "?";
            url += ("oauth_token=" + encodedToken);
        }

        final EMAPIResponseHandler localHandler = new EMAPIResponseHandler(handler) {
            @Override
            public void onSuccess(String response) {
                if (originalHandler != null)
                    originalHandler.onSuccess(trimResponse(response));
            }

            @Override
            public void onFailure(Throwable e, String response) {
                if (originalHandler != null)
                    originalHandler.onFailure(e, trimResponse(response));
            }
        };

        try {
            // obj must not be null; its text is sent as UTF-8.
            StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
            // The content type is also passed to put below, so the server sees application/json.
            entity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
            addTrackingHeaders(context, httpClient);
            // This overload takes a raw entity and an explicit content type, which the
            // RequestParams overloads cannot send.
            httpClient.put(context, url, entity, "application/json", localHandler);
            Log.d("VelteVo", "PUT " + loggedUrl);

        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Form POST with auth, through the variant that adds the 401 logout wrapper.
     */
    protected void postUrl(Context context, String url, RequestParams rp, EMAPIResponseHandler responder) {
        postOrPutUrl(context, url, rp, responder, false);
    }

    /**
     * useAuth false sends no oauth_token, for calls made before the user has one, such as password
     * reset.
     */
    protected void postUrl(Context context, String url, RequestParams rp, EMAPIResponseHandler responder, boolean useAuth) {
        postOrPutUrl(context, url, rp, responder, false, useAuth);
    }

    /**
     * Defaults useAuth to true.
     */
    protected void postOrPutUrl(Context context, String url, RequestParams rp, EMAPIResponseHandler responder, boolean usePut) {
        postOrPutUrl(context, url, rp, responder, usePut, true);
    }

    /**
     * Form-parameter POST or PUT. It optionally appends the token, trims the body for the caller,
     * and wraps everything in the 401 logout check.
     */
    protected void postOrPutUrl(Context context, String url, RequestParams rp, EMAPIResponseHandler responder, boolean usePut, boolean useAuth) {
        // Url without the access token, for logging.
        String loggedUrl = url;

        // After these params are added to the url the last thing needs to be the oauth token so whatever context we're putting this on is hidden
        if (useAuth && !url.contains("oauth_token=")) {
            // Appended only if the caller has not already put an oauth_token into the URL, so a
            // token is never added twice.
            String encodedToken = getEncodedAccessToken(context);
            // Example: "H/v2/challengemembers?challengeEventId=5" gets "&oauth_token=T";
            // "H/v1/flags" gets "?oauth_token=T".
            if (url.indexOf("?") > 0)
                url += "&";
            else
                url += "?";
            url += ("oauth_token=" + encodedToken);
        }

        final EMAPIResponseHandler localHandler = new EMAPIResponseHandler(responder) {
            @Override
            public void onSuccess(String response) {
                if (originalHandler != null)
                    originalHandler.onSuccess(trimResponse(response));
            }

            @Override
            public void onFailure(Throwable e, String response) {
                if (originalHandler != null)
                    originalHandler.onFailure(e, trimResponse(response));

            }
        };

        // The wrapper receives the URL with the token. Since only the authenticate path is tested,
        // a 401 from _performAuthentication still reaches its handler rather than logging out.
        EMAPIResponseHandler myResponder = Get401CheckingResponseHandler(localHandler, url, context);

        // The same params object is sent either way; only the HTTP method differs.
        if (usePut) {
            addTrackingHeaders(context, httpClient);
            // With a File in the params, AsyncHttpClient sends the body as multipart form data,
            // which the photo uploads rely on.
            httpClient.put(url, rp, myResponder);
            Log.d("VelteVo", "PUT " + loggedUrl);
        } else {
            addTrackingHeaders(context, httpClient);
            httpClient.post(url, rp, myResponder);
            Log.d("VelteVo", "POST " + loggedUrl);
        }
    }

    /**
     * JSON-body POST or PUT. It trims the body for the caller like the form variant, but adds no
     * 401 logout wrapper, so a rejected token here only reaches the caller's onFailure.
     */
    protected void postOrPutUrl(Context context, String url, JSONObject json, EMAPIResponseHandler responder, boolean usePut, boolean useAuth) {
        // Url without the access token, for logging.
        String loggedUrl = url;

        // After these params are added to the url the last thing needs to be the oauth token so whatever context we're putting this on is hidden
        if (useAuth && !url.contains("oauth_token=")) {
            // Same placement rule as the form variant: the token goes last and is skipped if the
            // URL already has one.
            String encodedToken = getEncodedAccessToken(context);
            if (url.indexOf("?") > 0)
                url += "&";
            else
                url += "?";
            url += ("oauth_token=" + encodedToken);
        }

        // Trims the body and tolerates a null responder, which the form variant also does.
        final EMAPIResponseHandler localHandler = new EMAPIResponseHandler(responder) {
            @Override
            public void onSuccess(String response) {
                if (originalHandler != null)
                    originalHandler.onSuccess(trimResponse(response));
            }

            @Override
            public void onFailure(Throwable e, String response) {
                if (originalHandler != null)
                    originalHandler.onFailure(e, trimResponse(response));
            }
        };

        try {
            // A null json throws here and is caught below.
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            entity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));

            // The context-taking overloads are used because they accept an entity and content
            // type.
            if (usePut) {
                addTrackingHeaders(context, httpClient);
                httpClient.put(context, url, entity, "application/json", localHandler);
                Log.d("VelteVo", "PUT " + loggedUrl);
            } else {
                addTrackingHeaders(context, httpClient);
                httpClient.post(context, url, entity, "application/json", localHandler);
                Log.d("VelteVo", "POST " + loggedUrl);
            }

        } catch (Exception e) {
            // Any exception, including a null body object, ends here: it is logged and the handler
            // is never called.
            Log.d("VelteVo", "Exception posting or putting json.");
        }
    }

    /**
     * Returns an absolute path inside the em_feeds cache folder. The name is used as given, so
     * every caller passing the same name shares and overwrites one file.
     */
    private static String pathForData(Context context, String path) {
        // The first call creates the folder; later calls recreate it if the system has cleared the
        // cache since.
        if (_cacheDir == null) {
            _cacheDir = new File(context.getCacheDir(), "em_feeds");
            _cacheDir.mkdirs();
        } else if (!_cacheDir.exists()) {
            _cacheDir.mkdirs();
        }

        // No file is created here; the caller's FileOutputStream creates or truncates it.
        File p = new File(_cacheDir, path);

        return p.getAbsolutePath();
    }

    /**
     * URL-encodes the stored token for use in a query string, so "a+b/c" becomes "a%2Bb%2Fc". It
     * returns "" encoded as "" when nothing is stored, and null only for a null context or an
     * encoding error.
     */
    public String getEncodedAccessToken(Context context) {
        String token = getStoredAccessToken(context);
        if (token == null) return null;
        try {
            return URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return null;
    }

    /**
     * Form-encodes a value, so "a b@c" becomes "a+b%40c"; if encoding fails the raw value is
     * returned.
     */
    private String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return value;
    }

    /**
     * Posts a new session when none has been posted within 30 minutes (1800000 ms). The stored
     * time is only updated when a session is posted, so the window is measured from the last post,
     * not from the last call.
     */
    public void getSession(Context context) {
        // Session will expire if we don't send one for 30 minutes
        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        long current = System.currentTimeMillis();
        // Defaulting to the current time makes a missing value equal current, which forces the
        // post on the very first call.
        long sessTime = sp.getLong("session", current);

        // Check if we have expired the session.
        // If not active in 30 mins send new session
        if (current != sessTime && System.currentTimeMillis() - sessTime <= 1800000) {
            // For example, a stored time 20 minutes ago gives 1200000 ms, which is within 1800000,
            // so nothing is sent.
            return;
        } else {
            // The time is stamped as soon as the asynchronous POST starts, so a failed post still
            // suppresses another one for 30 minutes.
            postSession(context);
            // commit writes synchronously, so a second call right after this one sees the new
            // time.
            sp.edit().putLong("session", System.currentTimeMillis()).commit();
        }
    }

    /**
     * A null token (null context) and an empty one both count as signed out.
     */
    public boolean hasAccessToken(Context context) {
        String token = getStoredAccessToken(context);
        if (token == null || token.length() == 0) return false;
        return true;
    }

    /**
     * Clears the local sign-in: it removes the stored timezone and token from "prefs", then clears
     * and closes the Facebook session so its cached token cannot sign the user back in.
     */
    public void deleteAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("timezone");
        editor.remove(SP_ACCESS_TOKEN_KEY);
        // commit is synchronous, so any request built after this returns sends no token.
        editor.commit();
        // An active session is cleared and closed, then unset as the active one.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
            session.close();
            Session.setActiveSession(null);
        } else {
            // With no active session, a new one is created and made active just long enough to
            // clear any token information the SDK has cached for this app.
            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
            session.close();
            Session.setActiveSession(null);
        }
    }

    /**
     * JSON POST to v1/emails. Secondary is sent as whatever string the caller passes, and the
     * handler is wrapped in a plain EMAPIResponseHandler before being handed on.
     */
    public void addEmail(Context context, String email, String isSecondary, EMAPIResponseHandler handler) throws JSONException {
        String url = constructFullUrl("v1/emails");
        JSONObject params = new JSONObject();
        params.put("Address", email);
        params.put("Secondary", isSecondary);
        postOrPutUrl(context, url, params, new EMAPIResponseHandler(handler),false,true);
    }

    /**
     * Add a Membership Verification
     * @param context
     * @param membershipType  A MembershipType value
     * @param json Verification information
     * @param handler
     */
    public void addMembershipVerification(Context context, int membershipType, JSONObject json, EMAPIResponseHandler handler) {

        // The type goes into the query string, so postOrPutUrl joins the token with "&".
        String url = constructFullUrl("v1/memberships/verification?type=" + membershipType);

        postOrPutUrl(context, url, json, handler,false, true);
    }

    /**
     * On success the item is also removed from the local stream cache before the caller is told.
     * On failure the cache is left alone. handler must not be null, because onSuccess calls it
     * without a check.
     */
    public void deleteActivityStream(Context context, final String objectId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/activitystream/" + objectId);
        deleteUrl(context, url, new EMAPIResponseHandler(handler) {
            @Override
            public void onSuccess(String response) {
                // Runs only after the server confirmed the delete.
                StreamCacheManager.get().deleteStreamItem(objectId);
                originalHandler.onSuccess(response);
            }
        });
    }

    /**
     * The network id is placed in the path as given.
     */
    public void deleteConnection(Context context, String networkId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/connections/" + networkId);
        deleteUrl(context, url, handler);
    }

    public void deleteEmail(Context context, String email, EMAPIResponseHandler handler) {
        // The address is form-encoded, so "a+b@c" reaches the query as "a%2Bb%40c".
        String url = constructFullUrl("v1/emails?Address=" + urlEncode(email));
        deleteUrl(context, url, new EMAPIResponseHandler(handler));
    }

    /**
     * The person id is placed in the path unencoded.
     */
    public void deleteFriend(Context context, String personId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/friends/" + personId);
        deleteUrl(context, url, new EMAPIResponseHandler(handler));
    }

    /**
     * The id goes as a query parameter, so this call can be batched like any other getUrl call.
     */
    public void getPerson(Context context, String personId, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/persons");
        RequestParams rp = new RequestParams();
        rp.put("id", personId);
        getUrl(context, url, rp, responder);
    }

    /**
     * Sends the reason a user gives for cancelling the account
     * @param context
     * @param personId A literal string representing the users personId. NOT encoded or 'me'
     * @param reason
     * @param handler
     */
    public void sendCancellationFeedback(Context context, String personId, String reason, EMAPIResponseHandler handler) {
        // Form POST; personId and reason go in the body while the token goes in the URL.
        String url = constructFullUrl("v1/cancellationfeedback");
        RequestParams params = new RequestParams();
        params.put("PersonId", personId);
        params.put("Reason", reason);
        postUrl(context, url, params, handler);
    }

    /**
     * Sends a request for the server to Delete the current user
     * @param context
     * @param personId A literal string representing the users personId. NOT encoded or 'me'
     * @param handler
     */
    public void deleteMe(Context context, String personId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/persons");
        deleteUrl(context, url, handler);
    }

    /**
     * The type is appended to the query unencoded, and deleteUrl then joins the token with "&".
     */
    public void deleteMembership(Context context, String type, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/memberships");
        url += "?type=" + type;
        deleteUrl(context, url, handler);
    }

    /**
     * This and the next two prompt queries all send the same fixed Channel value, differing only
     * in path.
     */
    public void getOnboardingPrompts(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/UserActionPrompts/onboarding");
        RequestParams rp = new RequestParams();
        rp.put("Channel", "2");
        getUrl(context, url, rp, handler);
    }
    public void getAnnouncementPrompts(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/UserActionPrompts/announcements");
        RequestParams rp = new RequestParams();
        rp.put("Channel", "2");
        getUrl(context, url, rp, handler);
    }
    public void getUserActionPrompts(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/UserActionPrompts");
        RequestParams rp = new RequestParams();
        rp.put("Channel", "2");
        getUrl(context, url, rp, handler);
    }

    /**
     * The flag id goes into the query as actions, so deleteUrl joins the token with "&".
     */
    public void deleteUserActionPrompt(Context context, String userActionPromptId, int flagId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/UserActionPrompts/" + userActionPromptId);
        url += "?actions=" + flagId;
        deleteUrl(context, url, new EMAPIResponseHandler(handler));
    }

    /**
     * JSON POST, so a 401 here reaches the handler instead of logging out.
     */
    public void flagObject(Context context, String objectId, int flagType, String note, EMAPIResponseHandler handler) throws JSONException {
        String url = constructFullUrl("v1/flags");
        JSONObject params = new JSONObject();
        params.put("ObjectId", objectId);
        params.put("FlagType", flagType);
        params.put("Note", note);
        postOrPutUrl(context, url, params, handler,false,true);
    }

    /**
     * JSON POST carrying the user to follow, the app location code and the related object id.
     */
    public void followTwitterUser(Context context, String twitterUser, int appLocation, String objectId, EMAPIResponseHandler handler) throws JSONException {
        String url = constructFullUrl("v1/twitter/follow");
        JSONObject params = new JSONObject();
        params.put("TwitterUser", twitterUser);
        params.put("Location", appLocation);
        params.put("ObjectId", objectId);
        postOrPutUrl(context, url, params, handler,false,true);
    }

    /**
     * An empty form PUT on the connection; because it uses the form variant, a 401 logs the user
     * out.
     */
    public void syncConnection(Context context, String networkId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/connections/" + networkId);
        RequestParams rp = new RequestParams();
        postOrPutUrl(context, url, rp, handler, true, true);
    }

    /**
     * Form PUT; both passwords travel in the body while the token is in the URL.
     */
    public void updatePassword(Context context, String oldPassword, String newPassword, EMAPIResponseHandler handler) {
        RequestParams rp = new RequestParams();
        rp.put("OldPassword", oldPassword);
        rp.put("NewPassword", newPassword);
        String url = constructFullUrl("v1/persons/password");
        postOrPutUrl(context, url, rp, handler, true);
    }

    /**
     * Builds a partial profile update: a field passed as "" is left out so the server keeps its
     * value, and gender falls back to "unknown".
     */
    public void updateProfileInformation(Context context, String fullname, String tagline, String gender, String dob,
                                         String cityId, String hometownId, String mobilePhone, EMAPIResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            // A null argument also ends up absent, because JSONObject.put with a null value
            // removes the key.
            if (!"".equals(fullname))
                params.put("fullname", fullname);
            if (!"".equals(dob))
                params.put("dateofbirth", dob);
			// Gender is always present. For example, gender "" sends "unknown", while "f" is sent
			// as is.
			params.put("gender", "".equals(gender) ? "unknown" : gender);
            if (!"".equals(cityId))
                params.put("cityid", cityId);
            if (!"".equals(hometownId))
                params.put("hometownid", hometownId);
            if (!"".equals(mobilePhone))
                params.put("mobilephone", mobilePhone);
            if (!"".equals(tagline))
                params.put("tagline",tagline);

        } catch (JSONException e) {
            // After a JSON error the partly filled object is still sent below.
            Log.e("VelteVo", String.format("JSON error trying to build params for v1/profile: %s", e.getMessage()));
        }
        String url = constructFullUrl( "v1/profile");
        // PUT of the JSON body with auth and no 401 logout wrapper.
        postOrPutUrl(context, url, params, handler, true, true);
    }

    /**
     * Asks for at most 20 matching cities.
     */
    public void searchCities(Context context, String searchTerm, EMAPIResponseHandler handler) {
        RequestParams rp =  new RequestParams();
        rp.put("searchTerm", searchTerm);
        rp.put("limit", Integer.toString(20));
        String url = constructFullUrl("v1/cities");
        getUrl(context, url, rp, handler);
    }

    /**
     * Writes the bitmap to the shared temp file and then uploads that file through the path
     * overload. Any write error is reported to the handler with a localized message.
     */
    public void updateProfileCoverPhoto(Context context, Bitmap image, EMAPIResponseHandler handler) {
        try {
            // The same temp file as the other bitmap uploads, so two overlapping uploads overwrite
            // each other's data.
            String path = pathForData(context, "photo_tmp.png");
            FileOutputStream out = new FileOutputStream(path);
            try {
                // PNG is lossless, so the quality argument has no effect on the output.
                image.compress(Bitmap.CompressFormat.PNG, 50, out);
            } finally {
                // Closed before the upload starts reading the file.
                out.close();
            }
            updateProfileCoverPhoto(context, path, handler);
        } catch (Exception e) {
            // A null handler means write errors are silently dropped.
            if (handler != null)
                handler.onFailure(e, context.getResources().getString(R.string.write_photo_failed));
        }
    }
    /**
     * Multipart POST of an existing file as CoverPicture. handler must not be null when the file
     * is missing.
     */
    public void updateProfileCoverPhoto(Context context, String filePath, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/profile/coverpicture");
        RequestParams params = new RequestParams();

        File file = null;
        try {
            file = new File(filePath);
            // RequestParams.put with a File throws FileNotFoundException when the file is absent,
            // which is the only check done on filePath.
            params.put("CoverPicture", file);
        } catch (FileNotFoundException e) {
            handler.onFailure(e, context.getResources().getString(R.string.write_photo_failed));
            return;
        }
        // POST with auth through the form variant, so a 401 logs out.
        postOrPutUrl(context, url, params, handler, false, true);
    }

    /**
     * Same temp-file route as the cover photo, but it tolerates a null context or resources by
     * falling back to a fixed English message.
     */
    public void updateProfilePicture(Context context, Bitmap image, EMAPIResponseHandler handler) {
        try {
            String path = pathForData(context, "photo_tmp.png");
            FileOutputStream out = new FileOutputStream(path);
            try {
                image.compress(Bitmap.CompressFormat.PNG, 50, out);
            } finally {
                out.close();
            }
            updateProfilePicture(context, path, false, handler);
        } catch (Exception e) {
            // Tried in order: localized message when resources are reachable, then the plain text,
            // then nothing if handler is null.
            if (handler != null && context != null && context.getResources() != null)
                handler.onFailure(e, context.getResources().getString(R.string.write_photo_failed));
            else if (handler != null)
                handler.onFailure(e, "Photo update failed. Please try again.");
        }
    }

    /**
     * Either asks the server to use the Facebook photo with a PUT, ignoring filePath, or uploads
     * the file as ProfilePhoto with a POST.
     */
    public void updateProfilePicture(final Context context, String filePath, final boolean useFacebookPhoto, final EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/photo");
        RequestParams params = new RequestParams();
        boolean usePut = false;
        if (useFacebookPhoto) {
            usePut = true;
            // The flag is sent as the text "true" in the form body.
            params.put("UseFacebook", "true");
        } else {
            File file = new File(filePath);
            try {
                params.put("ProfilePhoto", file);
            } catch (FileNotFoundException e) {
                // The caller gets a generic exception and an empty body rather than the
                // FileNotFoundException.
                handler.onFailure(new Exception("Profile photo file not found"),"");
                return;
            }
        }
        // usePut selects the method; both branches share the same 401-checked form path.
        postOrPutUrl(context, url, params, handler, usePut, true);
    }

    /**
     * Form PUT of the two privacy values exactly as passed.
     */
    public void updateProfilePrivacy(Context context, String profile, String search, EMAPIResponseHandler handler) {
        RequestParams rp = new RequestParams();
        rp.put("profile", profile);
        rp.put("search", search);

        String url = constructFullUrl("v1/profiles/privacy");
        postOrPutUrl(context, url, rp, new EMAPIResponseHandler(handler), true);
    }

    /**
     * Fails at once when no token is stored. Otherwise it fetches v1/me through getUrl, so an
     * expired token triggers the 401 logout rather than an onFailure.
     */
    public void validateAccessToken(Context context, EMAPIResponseHandler responder) {
        String token = getStoredAccessToken(context);
        if (token.length() == 0) {
            responder.onFailure(new Exception("There's no stored access token"), "");
            return;
        }
        String url = constructFullUrl("v1/me");
        getUrl(context, url, responder);
    }

    /**
     * Builds the Facebook sign-in form and hands it to _performAuthentication, which stores the
     * returned token.
     */
    public void authenticateFacebookAccessToken(Context context, String accessToken, EMAPIResponseHandler responder) {
        Log.d("VelteVo", "FB auth with token");
        RequestParams rp = new RequestParams();

        // ANDROID_ID can be null; an empty string keeps the parameter present.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null)
            androidId = "";
        rp.put("facebook_access_token", accessToken);
        rp.put("platform", "Android");
        // A fresh Math.random value as text, such as "0.4213", so unlike getFirstRunSignupCode it
        // differs on every call.
        rp.put("signupcode", String.valueOf(Math.random()));
        // The advertisingId parameter is filled with the ANDROID_ID value, not with the
        // advertisingId field.
        rp.put("advertisingId", androidId);
        // If the package lookup fails, the osversion and version fields are left out and sign-in
        // still proceeds.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example "4.4 19": the release name, a space, then the SDK level.
            rp.put("osversion", Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);
            rp.put("version", packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        _performAuthentication(context, rp, responder);
    }

    /**
     * Email sign-in sends the address and password as client_id and client_secret in the form
     * body, plus the same device fields as the Facebook path.
     */
    public void authenticateEmailAndPassword(Context context, String email, String password, EMAPIResponseHandler responder) {
        RequestParams rp = new RequestParams();

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null)
            androidId = "";

        rp.put("client_id", email);
        rp.put("client_secret", password);

        rp.put("platform", "Android");
        rp.put("advertisingId", androidId);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            rp.put("osversion", Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);
            rp.put("version", packageInfo.versionName);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // Shared with the Facebook path, so both store the token the same way.
        _performAuthentication(context, rp, responder);
    }

    /**
     * The int type is sent as text.
     */
    public void refreshMembershipVerification(Context context, int type, EMAPIResponseHandler handler){
        RequestParams rp = new RequestParams();
        rp.put("type",type + "");
        String url = constructFullUrl("v1/memberships/verification");
        getUrl(context, url, rp, handler);
    }

    /**
     * TrailingDays carries the duration string as passed.
     */
    public void refreshLeaderboard(Context context, String type, String duration, String grouping, String aggregate, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/leaderboard");
        RequestParams rp = new RequestParams();
        rp.put("Type", type);
        rp.put("TrailingDays", duration);
        rp.put("Grouping", grouping);
        rp.put("AggregateType", aggregate);
        getUrl(context, url, rp, handler);
    }

    /**
     * Uses Period instead of TrailingDays and asks for a fixed top 3 plus 20 sliding records.
     */
    public void refreshLeaderboardV2(Context context, String type, String period, String grouping, String aggregate, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/leaderboard");
        RequestParams rp = new RequestParams();
        rp.put("Type", type);
        rp.put("Period", period);
        rp.put("Grouping", grouping);
        rp.put("AggregateType", aggregate);
        rp.put("topRecords", "3");
        rp.put("slidingRecords", "20");
        getUrl(context, url, rp, handler);
    }

    /**
     * No params, so getUrl adds only the token.
     */
    public void refreshFacebookFriends(Context context, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/friends/facebook");
        getUrl(context, url, responder);
    }

    /**
     * POSTs the credentials to the authenticate endpoint and stores a returned access_token before
     * reporting success. The current token, possibly empty, is still appended to the URL, and a
     * 401 here reaches the caller because the 401 wrapper skips this path.
     */
    protected void _performAuthentication(final Context context, RequestParams rp, final EMAPIResponseHandler responder) {
        final Context c = context;
        String url = constructFullUrl("oauth2/authenticate");
        postUrl(context, url, rp, new EMAPIResponseHandler(responder) {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    // optString gives "" when access_token is missing, so nothing is stored but
                    // onSuccess is still called.
                    String token = json.optString("access_token");
                    if (token.length() > 0) {
                        SharedPreferences sp = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                        // commit is synchronous, so a request the caller starts from onSuccess
                        // already carries the new token.
                        sp.edit().putString(SP_ACCESS_TOKEN_KEY, token).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A non-JSON body is turned into a failure and onSuccess is not called.
                    originalHandler.onFailure(e, response);
                    return;
                }

                originalHandler.onSuccess(response);
            }
        });
    }

    /**
     * Registers a push device token. A null or empty token returns at once without calling the
     * responder.
     */
    public void saveDeviceToken(Context context, String apid, final EMAPIResponseHandler responder) {
        if (apid == null || apid.length() == 0)
            return;

        String url = constructFullUrl("v1/device/tokens");
        JSONObject params = new JSONObject();
        try {
            // A JSON error is only logged; the request is still sent, without the devicetoken
            // field.
            params.put("devicetoken", apid);
        } catch (JSONException e1) {
            Log.e("VelteVo", e1.getMessage());
        }

        // The wrapper forwards both outcomes straight to responder, so responder must not be null.
        postOrPutUrl(context, url, params, new EMAPIResponseHandler(responder) {
            @Override
            public void onFailure(Throwable e, String response) {
                responder.onFailure(e, response);
            }

            @Override
            public void onSuccess(String response) {
                responder.onSuccess(response);
            }
        }, false, true);
    }

    /**
     * Plain GET; the one-time token arrives in the trimmed body.
     */
    public void getAutologinToken(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/device/tokens/onetime");
        getUrl(context, url, handler);
    }

    /**
     * Ends the session: it sends a DELETE to the authenticate endpoint, clears the stored tokens,
     * opens the account screen as a fresh task, and broadcasts a request for other open activities
     * to finish.
     */
    public void logout(Context context) {
        String url = constructFullUrl("oauth2/authenticate");
        // A null context is replaced by the application context, which is why NEW_TASK is among
        // the flags below.
        if (context == null)
            context = Application.getContext();
        // deleteUrl reads the token before it returns, so the server DELETE still carries it.
        // Reversing these two lines would send an empty token. The empty handler means the outcome
        // is ignored.
        deleteUrl(context, url, new EMAPIResponseHandler());

        deleteAccessToken(context);

        Intent intent = new Intent(context, AccountViewActivity.class);
        // The three flags are distinct bits, so adding them gives the same value as OR-ing them,
        // and CLEAR_TASK empties the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The calling activity is finished directly; other activities rely on the broadcast below.
        if (context instanceof Activity)
            ((Activity) context).finish();

        // Listeners finish on this broadcast, except those whose class is listed in the extra;
        // SignInGenericActivity is exempt.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent killIntent = new Intent("org.veltevo.veltevo.killallactivities");
        killIntent.putExtra("extra_do_not_kill_activity_classes", new String[]{SignInGenericActivity.class.getName()});
        lbm.sendBroadcast(killIntent);

    }

    /**
     * Uses DELETE on the collection to mark everything read.
     */
    public void markAllNotificationsRead(Context context, EMAPIResponseHandler responseHandler) {
        String url = constructFullUrl("v1/notifications");
        deleteUrl(context, url, responseHandler);
    }

    public void markNotificationRead(Context context, String notificationId, EMAPIResponseHandler handler) {
        // The id is appended unencoded; deleteUrl then adds the token with "&".
        String url = constructFullUrl("v1/notifications?id=" + notificationId);
        deleteUrl(context, url, handler);
    }

    /**
     * Sends exactly one of PrimaryAction or SecondaryAction as "true", chosen by isPrimaryAction.
     */
    public void performNotificationAction(Context context, String notificationItemId, boolean isPrimaryAction, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/notifications");
        RequestParams rp = new RequestParams();
        rp.put("NotificationItemId", notificationItemId);
        if (isPrimaryAction) {
            rp.put("PrimaryAction", "true");
        } else {
            rp.put("SecondaryAction", "true");
        }
        postUrl(context, url, rp, responder);
    }

    // Call with forceServerRefresh = true when you want the data from the server
    public void refreshMe(final Context context, boolean forceServerRefresh, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/me");
        RequestParams rp = new RequestParams();

        rp.put("platform", "Android");

        try {

            // Any failure in this block drops the remaining device fields but still sends the
            // request.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            rp.put("osversion", Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);
            rp.put("version", packageInfo.versionName);
            rp.put("description", Build.MODEL);
            PackageManager packageManager = context.getPackageManager();
            // Null for apps not installed through a store, in which case appStore is left out.
            String appStore = packageManager.getInstallerPackageName(context.getPackageName());
            Log.d("VelteVo", "installer package " + appStore);
            if (appStore != null)
                rp.put("appStore", appStore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (forceServerRefresh)
            rp.put("fromCache", "false");
        // Goes through getUrl, so inside a batch this wrapper and its broadcast never run.
        getUrl(context, url, rp, new EMAPIResponseHandler(responder) {
            @Override
            public void onSuccess(String response) {
                try {
                    // Broadcast the new signup type here.
                    if (response != null) {
                        // A non-JSON body throws and is reported through onFailure instead of
                        // onSuccess.
                        JSONObject json = new JSONObject(response);
                        String signupType = null;
                        if (json.has("SignupType")) {
                            // The broadcast extra is null when SignupType is absent, so receivers
                            // must accept null.
                            signupType = json.getString("SignupType");
                        }

                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
                        Intent signupIntent = new Intent("org.veltevo.veltevo.signup.change");
                        signupIntent.putExtra("extra_signuptype", signupType);
                        lbm.sendBroadcast(signupIntent);
                    }
                    // responder must not be null; originalHandler is called without a check.
                    originalHandler.onSuccess(response);
                } catch (Exception e) {
                    originalHandler.onFailure(e, response);
                }
            }
        });
    }

    /**
     * With a personId, isBusiness decides whether it is sent as businessAccountId or
     * streamPersonId. A null startDate and a count of 0 or less are left out, while includeFriends
     * is always sent as "true" or "false".
     */
    public void refreshStream(Context context, boolean grouped, String personId, boolean includeFriends, String startDate, int count, boolean isBusiness, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v2/stream");
        RequestParams rp = new RequestParams();
        if (personId != null) {
            if (isBusiness)
                rp.put("businessAccountId", personId);
            else
                rp.put("streamPersonId", personId);
        }
        if(startDate != null)
            rp.put("startDate", startDate);
        if(count > 0)
            rp.put("count", String.valueOf(count));
        rp.put("includeFriends", String.valueOf(includeFriends));
        getUrl(context, url, rp, responder);
    }

    /**
     * Same as the longer overload with isBusiness false: a personId always goes as streamPersonId.
     */
    public void refreshStream(Context context, boolean grouped, String personId, boolean includeFriends, String startDate, int count, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v2/stream");
        RequestParams rp = new RequestParams();
        if (personId != null) {
            rp.put("streamPersonId", personId);
        }
        if(startDate != null)
            rp.put("startDate", startDate);
        if(count > 0)
            rp.put("count", String.valueOf(count));
        rp.put("includeFriends", String.valueOf(includeFriends));
        getUrl(context, url, rp, responder);
    }

    public void refreshStreamItem(Context context, String subjectId, String objectId, EMAPIResponseHandler responder) {
        // The object id forms the last path segment; a null id produces the text "null".
        String url = constructFullUrl(String.format("v2/stream/%s", objectId));
        RequestParams rp = new RequestParams();
        // Both null and empty subject ids are left out.
        if (subjectId != null && subjectId.length() > 0) {
            rp.put("subjectId", subjectId);
        }
        getUrl(context, url, rp, responder);
    }

    public void refreshComments(Context context, String id, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v2/comments");
        RequestParams rp = new RequestParams();

        // Comments are fetched by the ObjectId of the item they belong to.
        rp.put("ObjectId", id);
        getUrl(context, url, rp, responder);
    }

    /**
     * Form POST of the membership details together with a fixed locationid value.
     */
    public void addDetailedMembershipData(Context context, String membershipType, String partnerId, String rewardChannel, String nameEntered, EMAPIResponseHandler responder) {
        RequestParams rp = new RequestParams();
        rp.put("membershiptype", membershipType);
        rp.put("partnerid", partnerId);
        rp.put("rewardchannel", rewardChannel);
        rp.put("locationid", "11");
        rp.put("nameentered", nameEntered);

        String url = constructFullUrl("v1/memberships");
        postUrl(context, url, rp, responder);
    }

    public void postComment(Context context, String objectId, String text, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/comments");
        RequestParams rp = new RequestParams();
        rp.put("ObjectId", objectId);
        // Text goes in the form body, so it is form-encoded by RequestParams.
        rp.put("Text", text);
        postUrl(context, url, rp, handler);
    }

    public void deleteComment(Context context, String objectId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/comments/" + objectId);
        deleteUrl(context, url, handler);
    }

    public void getComment(Context context, String objectId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/comments");
        RequestParams rp = new RequestParams();
        // Same endpoint as refreshComments but with a lower-case objectId key.
        rp.put("objectId", objectId);
        getUrl(context, url, rp, handler);
    }

    /**
     * JSON POST with a grouping id. A JSONException is swallowed, so the handler is never called
     * in that case.
     */
    public void postStatusUpdateGoal(Context context, String msg, String privacy, String groupId, EMAPIResponseHandler handler) {
        try {
            String url = constructFullUrl("v2/statusupdates");
            JSONObject obj = new JSONObject();
            obj.put("Message", msg);
            obj.put("Privacy", privacy);
            obj.put("GroupingId", groupId);
            postOrPutUrl(context, url, obj, handler, false, true);
        } catch (JSONException ignored) {
        }
    }

    public void editStatusUpdate(Context context, String msg, String privacy, String groupId, EMAPIResponseHandler handler) {
        // A null or empty group id turns the edit into a new post through postStatusUpdate.
        if (groupId == null || groupId.length() == 0) {
            postStatusUpdate(context, msg, privacy, handler);
        }else {
            try {
                // With a group id the update is a PUT on that id's path, carrying the id in the
                // body as well.
                String url = constructFullUrl("v2/statusupdates/" + groupId);
                JSONObject obj = new JSONObject();
                obj.put("Message", msg);
                obj.put("Privacy", privacy);
                obj.put("GroupingId", groupId);
                postOrPutUrl(context, url, obj, handler, true, true);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Like postStatusUpdate with a goal, but without a GroupingId.
     */
    public void postStatusUpdate(Context context, String msg, String privacy, EMAPIResponseHandler handler) {
        try {
            String url = constructFullUrl("v2/statusupdates");
            JSONObject obj = new JSONObject();
            obj.put("Message", msg);
            obj.put("Privacy", privacy);
            postOrPutUrl(context, url, obj, handler, false, true);
        } catch (JSONException ignored) {
        }
    }

    public void refreshFriends(Context context, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/friends");

        // No params, so the token is the only query value.
        getUrl(context, url, responder);
    }

    public void refreshFriendsByPerson(Context context, String personId, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/friends");
        RequestParams rp = new RequestParams();
        // The same endpoint as refreshFriends, narrowed to one person.
        rp.put("personId", personId);
        getUrl(context, url, rp, responder);
    }

    public void getBadges(Context context, String personId, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/badges");
        RequestParams rp = new RequestParams();
        // Asks for all badges, not only the always-visible ones; a null personId leaves the choice
        // of person to the server.
        rp.put("alwaysVisibleOnly", "false");
        if (personId != null)
            rp.put("personId", personId);
        getUrl(context, url, rp, responder);
    }

    public void getEarnedBadges(Context context, String personId, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/badges");
        RequestParams rp = new RequestParams();
        // Adds earned=true to the same query as getBadges.
        rp.put("earned", "true");
        rp.put("alwaysVisibleOnly", "false");
        if (personId != null)
            rp.put("personId", personId);
        getUrl(context, url, rp, responder);
    }

    public void getLikedPersonList(Context context, String objectId, EMAPIResponseHandler handler) {
        final String url = constructFullUrl("v2/likes");
        final RequestParams rp = new RequestParams();
        rp.put("objectId", objectId);
        // The likes endpoint is queried with a fixed returnType value.
        rp.put("returnType", "0");
        getUrl(context, url, rp, handler);
    }

    public void postLike(Context context, String objectId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/likes");
        RequestParams rp = new RequestParams();
        rp.put("objectId", objectId);
        // POST with the object id in the body; deleteLike puts the id in the path instead.
        postUrl(context, url, rp, handler);
    }

    public void deleteLike(Context context, String objectId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/likes/" + objectId);
        deleteUrl(context, url, handler);
    }

    /**
     * Writes the bitmap to the shared temp file, then uploads it with the object id. Write errors
     * reach a non-null handler with the localized message.
     */
    public void postPhoto(Context context, Bitmap image, String objectId, EMAPIResponseHandler handler) {
        try {
            String path = pathForData(context, "photo_tmp.png");
            FileOutputStream out = new FileOutputStream(path);
            try {
                image.compress(Bitmap.CompressFormat.PNG, 50, out);
            } finally {
                out.close();
            }
            postPhoto(context, path, objectId, handler);
        } catch (Exception e) {
            if (handler != null)
                handler.onFailure(e, context.getResources().getString(R.string.write_photo_failed));
        }
    }

    public void postPhoto(Context context, String filePath, String objectId, EMAPIResponseHandler handler) {
        // "%s" is replaced by objectId on the next line, so the id lands in the query and the
        // token is joined with "&".
        String url = constructFullUrl("v1/photo?objectId=%s");
        url = String.format(url, objectId);
        RequestParams params = new RequestParams();
        File file = new File(filePath);
        try {
            params.put("Photo", file);
        } catch (FileNotFoundException e) {
            // handler must not be null for a missing file.
            handler.onFailure(new Exception("Photo file not found"), "");
            return;
        }
        postOrPutUrl(context, url, params, handler, false, true);
    }

    public void deletePhoto(Context context, String objectId, EMAPIResponseHandler handler) {
        // The id fills the query's %s; deleteUrl then joins the token with "&".
        String url = constructFullUrl("v1/activities/photo?id=%s");
        url = String.format(url, objectId);
        deleteUrl(context, url, handler);
    }

    public void postActivity(final Context context, JSONObject activityJson, EMAPIResponseHandler handler) {
        // JSON POST with no 401 logout wrapper.
        postOrPutUrl(context, constructFullUrl( "v2/activities"), activityJson, handler, false, true);
    }

    public void getProfile(Context context, String personId, EMAPIResponseHandler responder) {
        RequestParams rp = new RequestParams();
        rp.put("id", personId);
        // The flags are sent as fixed text values.
        rp.put("trailingActiveDays", "true");
        rp.put("includeActivityStream", "false");
        rp.put("alwaysVisibleBadgesOnly", "false");

        String url = constructFullUrl("v1/profile");
        getUrl(context, url, rp,responder);
    }


    /**
     * Plain search by term.
     */
    public void searchAllUsers(Context context, String searchTerm, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/friends/search");
        RequestParams rp = new RequestParams();
        rp.put("searchTerm", searchTerm);
        getUrl(context, url, rp, responder);
    }

    /**
     * Adds the challenge event id and forGoal=true to the same search.
     */
    public void searchAllUsers(Context context, String searchTerm, String eventId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/friends/search");
        RequestParams rp = new RequestParams();
        rp.put("challengeEventId", eventId);
        rp.put("searchTerm", searchTerm);
        rp.put("forGoal", "true");
        getUrl(context, url, rp, handler);
    }

    public void searchFriendsInNetwork(Context context, String networkId, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/friends/network");
        RequestParams rp = new RequestParams();
        // Looks up friends within one network by its id.
        rp.put("networkId", networkId);
        getUrl(context, url, rp, responder);
    }

    public void searchLocations(Context context, String latitude, String longitude, String term, EMAPIResponseHandler responder) {
        RequestParams rp = new RequestParams();
        rp.put("latitude", latitude);
        rp.put("longitude", longitude);
        // Coordinates are passed as the caller's strings.
        rp.put("searchterm", term);
        String url = constructFullUrl("v2/locations");
        getUrl(context, url, rp, responder);
    }

    public void searchMemberships(Context context, String membershipType, String term, EMAPIResponseHandler responder) {
        RequestParams rp = new RequestParams();
        rp.put("id", membershipType);
        // cityId is always sent, empty here.
        rp.put("cityId", "");
        rp.put("name", term);
        String url = constructFullUrl("v1/memberships/lists");
        getUrl(context, url, rp, responder);
    }

    public void searchMembershipsWithCityId(Context context, String membershipType, String cityId, String term, EMAPIResponseHandler responder) {
        RequestParams rp = new RequestParams();
        rp.put("id", membershipType);
        // A null cityId is sent as "0".
        rp.put("cityId", cityId == null ? "0": cityId);
        rp.put("name", term);
        String url = constructFullUrl("v1/memberships/lists");
        getUrl(context, url, rp, responder);
    }

    public void sendEmailInvite(Context context, String emailAddress, String message, EMAPIResponseHandler handler) {
        RequestParams rp = new RequestParams();
        rp.put("EmailAddress", emailAddress.replaceAll("\\s+",""));
        rp.put("Message", message);
        // The fragment starts with "/", so the built URL has a double slash after the host.
        postUrl(context, constructFullUrl("/v1/friends/invites"), rp, handler);
    }

    /**
     * JSON POST of an invite. inviteCodes must be JSON array text; anything unparseable is sent as
     * an empty array, as the existing comment says.
     */
    public void postVelteVoInvite(Context context, String personId, String inviteCodes, String message, EMAPIResponseHandler handler) throws JSONException {
        // Invalid invite codes fall back to an empty list
        JSONArray arrayCodes = new JSONArray();
        try{
            arrayCodes = new JSONArray(inviteCodes);
        }catch (JSONException ignored) {}

        //Build the rp parameter for the post request
        JSONObject rp = new JSONObject();
        // The person id is sent under the invitecode key.
        rp.put("invitecode", personId);
        rp.put("invitecodes", arrayCodes);
        rp.put("message", message);

        postOrPutUrl(context, constructFullUrl("v1/friends/invites"), rp, handler, false, true);
    }

    /**
     * Message is always sent; HappinessLevel and HappinessText are included only for a level above
     * 0.
     */
    public void sendFeedback(Context context, String message, int happinessLevel, String happinessText, EMAPIResponseHandler handler) throws JSONException {
        String url = constructFullUrl("v1/feedback");

        JSONObject params = new JSONObject();

        params.put("Message", message);

        if(happinessLevel > 0)
        {
            params.put("HappinessLevel", happinessLevel);
            params.put("HappinessText", happinessText);
        }
        postOrPutUrl(context, url, params, handler, false, true);
    }

    public void sendTweet(Context context, String tweetText, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/twitter/tweet");
        RequestParams rp = new RequestParams();
        // Form POST of the text to share.
        rp.put("text", tweetText);
        postUrl(context, url, rp, handler);
    }

    public void sendTimeZone(Context context, String timezone, EMAPIResponseHandler handler) throws JSONException {
        String url = constructFullUrl("v1/timezonerecord");

        JSONObject params = new JSONObject();

        // JSON POST; the id is sent as given.
        params.put("timezoneId", timezone);

        postOrPutUrl(context, url, params, handler, false, true);
    }

    /**
     * Sent without the token, since the user may not be signed in.
     */
    public void sendPasswordRecoveryEmail(Context context, String emailAddress, EMAPIResponseHandler handler) {
        RequestParams rp = new RequestParams();
        rp.put("email", emailAddress);

        postUrl(context, constructFullUrl("v1/passwordreset"), rp, handler, false);
    }

    /**
     * Completes a reset with the emailed code; PUT without the token, sending the password twice,
     * once as confirmpassword.
     */
    public void setPassword(Context context, String password, String token, EMAPIResponseHandler handler) {
        RequestParams rp = new RequestParams();
        rp.put("code", token);
        rp.put("password", password);
        rp.put("confirmpassword", password);

        postOrPutUrl(context, constructFullUrl("v1/passwordreset"), rp, handler, true, false);
    }

    /**
     * Changes the endpoints in memory only: nothing is saved to prefs and the user is not logged
     * out, unlike the Activity overload.
     */
    public void setEndpoints(String apiEndpoint, String bridgeConnectionEndpoint) {
        apiHost = apiEndpoint;
        this.bridgeConnectionEndpoint = bridgeConnectionEndpoint;
    }

    /**
     * Returns the stored signup code, creating and saving one on first use, so every signup from
     * this install sends the same value.
     */
    public String getFirstRunSignupCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String code = sp.getString(DEFAULTS_EM_FIRSTRUN_SIGNUP_CODE_KEY, "");
        if("".equals(code)) {
            SharedPreferences.Editor editor = sp.edit();
            // nextInt gives 0 up to 2147483646, stored as decimal text.
            code = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
            editor.putString(DEFAULTS_EM_FIRSTRUN_SIGNUP_CODE_KEY, code);
            // apply is asynchronous, but the value is returned from memory right away.
            editor.apply();
        }
        return code;
    }

    /**
     * Used after signup finds the account already exists. A successful sign-in goes straight to
     * the main screen without telling the wrapped handler; a failure is forwarded to it.
     */
    private static class AlreadyValidUserHandler extends EMAPIResponseHandler {
        private final Context context;
        private final EMAPIResponseHandler handler;

        public AlreadyValidUserHandler(Context context, EMAPIResponseHandler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void onSuccess(String response) {
            // CLEAR_TASK with NEW_TASK replaces the whole back stack with MainActivity.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            if (context instanceof Activity)
                ((Activity) context).finish();
        }

        @Override
        public void onFailure(Throwable e, String response) {
            // handler must not be null.
            handler.onFailure(e, response);
        }
    }

    /**
     * Creates the account with a POST to v1/persons, then signs in with the same email and
     * password so the token is stored. The caller receives the signup response, not the sign-in
     * one.
     */
    public void signup(final Context context, String username, final String email, final String password, final EMAPIResponseHandler handler) {
        // Read or created before the request is built, so retries reuse the same code.
        String firstRunSignupCode = getFirstRunSignupCode(context);

        RequestParams rp = new RequestParams();
        rp.put("fullname", username);
        rp.put("emailaddress", email);
        rp.put("password", password);
        rp.put("signupcode", firstRunSignupCode);

        String url = constructFullUrl("v1/persons");

        EMAPIResponseHandler completionHandler = new EMAPIResponseHandler() {
            @Override
            public void onSuccess(final String response) {
                final String actualSuccessResponse = response;
                // Sign-in must follow account creation because the signup response does not store
                // a token.
                authenticateEmailAndPassword(context, email, password, new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        // Passes the saved signup body, ignoring the sign-in body.
                        handler.onSuccess(actualSuccessResponse);
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        handler.onFailure(e, response);
                    }
                });
            }

            /**
             *
             * @param e The http exception error.
             * @param response can be null
             */
            @Override
            public void onFailure(Throwable e, String response) {
                // A failure body that is null or not a JSON object reaches the handler as it is.
                if (response != null) {
                    // Failure bodies are parsed for an error code; anything unparseable is
                    // forwarded as it is.
                    JSONObject object;

                    try {
                        object = new JSONObject(response);
                    } catch (JSONException e1) {
                        handler.onFailure(e, response);
                        return;
                    }
                    // optString also turns a numeric error into text, so both 6719 and "6719"
                    // match and lead to a sign-in with the same credentials.
                    if ("6719".equals(object.optString("error", ""))) {
                        authenticateEmailAndPassword(context, email, password, new AlreadyValidUserHandler(context, handler));
                    }else {
                        // Every other error code is reported with the fixed text "Unknown Error"
                        // instead of the server's body.
                        String s = "Unknown Error";
                        Log.d("VelteVo", "----" +  s);
                        handler.onFailure(e, s);
                    }
                } else {
                    handler.onFailure(e, response);
                }
            }
        };

        // Form POST with auth.
        postUrl(context, url, rp, completionHandler);
    }

    /**
     * Counts activities from startDate up to the time CalendarUtil gives for getToday. types must
     * hold at least one id: several are sent as a bracketed list, one as a single value.
     */
    public void getActivityCount(Context context, String startDate, List<Long> types, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/activities/count");
        RequestParams rp = new RequestParams();
        if(types.size() > 1) {
            // For types [3, 7] this builds "[3,7]" for activityTypeIds; a single [3] instead sends
            // activityTypeId "3".
            String ids = "[" + types.get(0).toString();
            for (int i = 1; i < types.size(); i++)
                ids += "," + types.get(i).toString();
            ids += "]";
            rp.put("activityTypeIds", ids);
        }
        else{
            rp.put("activityTypeId", types.get(0).toString());
        }
        rp.put("startDate", startDate);
        // The end is formatted to the minute with the yyyy-MM-dd'T'HH:mm pattern.
        rp.put("endDate", CalendarUtil.format("yyyy-MM-dd'T'HH:mm", CalendarUtil.getToday()));
        getUrl(context, url, rp, handler);
    }

    public void getActivityCount(Context context, String startDate, String highLevelCategory, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/activities/count");
        RequestParams rp = new RequestParams();
        // Counts by a category string instead of type ids, over the same date range.
        rp.put("highLevelCategory", highLevelCategory);
        rp.put("startDate", startDate);
        rp.put("endDate", CalendarUtil.format("yyyy-MM-dd'T'HH:mm", CalendarUtil.getToday()));
        getUrl(context, url, rp, handler);
    }


    /**
     * Refreshes data for the Dashboard
     */
    public void getDashboardFavoriteActivity(Context context, EMAPIResponseHandler responder) {
        // Uses a fixed period value on the aggregation endpoint.
        String url = constructFullUrl("v2/personaggregations");
        RequestParams rp = new RequestParams();
        rp.put("period", "20");
        getUrl(context, url, rp, responder);
    }

    public void getDashboardPersonAggregation(Context context, int period, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v2/personaggregations");
        RequestParams rp = new RequestParams();
        // The int period is sent as its decimal text.
        rp.put("period", "" + period);

        getUrl(context, url, rp, responder);
    }

    /**
     * Refresh Person Aggregation for the sparkline.
     */
    public synchronized void  getDashboardSparkline(Context context, String startDate, EMAPIResponseHandler responder) {
        // synchronized holds the instance lock only while the request is queued, not until the
        // response arrives.
        String url = constructFullUrl("v2/personaggregations");
        RequestParams rp = new RequestParams();
        // Fixed type and period values, with the range ending at the current minute as in
        // getActivityCount.
        rp.put("type", "8");
        rp.put("period", "5");
        rp.put("startDate", startDate);
        rp.put("endDate", CalendarUtil.format("yyyy-MM-dd'T'HH:mm", CalendarUtil.getToday()));
        getUrl(context, url, rp, responder);
    }

    /**
     * Refreshes data for the Dashboard
     */
    public void getLevels(Context context, EMAPIResponseHandler responder) {
        // No params; getLevelsForPersonId is the variant that takes a person.
        String url = constructFullUrl("v2/levels");
        getUrl(context, url, responder);
    }

    /**
     *
     * @param personId if no person Id is set the calling users levels are returned.
     * @param responder
     */
    public void getLevelsForPersonId(Context context, String personId, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v2/levels");
        RequestParams rp = new RequestParams();
        // A null or empty id sends no personId, which the method's doc describes as returning the
        // caller's own levels.
        if(!TextUtils.isEmpty(personId)) {
            rp.put("personId", personId);
        }
        getUrl(context, url, rp, responder);
    }

    public void getNotifications(Context context, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/notifications");
        RequestParams rp = new RequestParams();
        // Empty params, so only the token is sent.
        getUrl(context, url, rp, responder);
    }

    public void getNotificationSettings(Context context, EMAPIResponseHandler responder) {
        // GET counterpart of updateNotificationSettings.
        String url = constructFullUrl("v1/settings/notifications");
        getUrl(context, url, responder);
    }

    public void getProfilePrivacy(Context context, EMAPIResponseHandler handler) {
        // GET counterpart of updateProfilePrivacy.
        String url = constructFullUrl("v1/profiles/privacy");
        getUrl(context, url, handler);
    }

    public void getAllFriends(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/allfriends");
        getUrl(context, url, handler);
    }

    public void getChallengeEvents(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengeevents");
        getUrl(context, url, handler);
    }

    public void getChallengeEventInvites(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengeeventinvites");
        getUrl(context, url, handler);
    }

    public void getGoalPlans(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengegoals/plans");
        getUrl(context, url, handler);
    }
    public void getGoalPlanPreview(Context context, String goalId, EMAPIResponseHandler handler) {
        // The goal id is placed in the middle of the path.
        String url = constructFullUrl("v2/challengegoals/" + goalId + "/plansteps");
        getUrl(context, url, handler);
    }

    /**
     * Null or empty sponsor and author ids are left out rather than sent empty.
     */
    public void getAvailableChallengeEvents(Context context, String sponsorId, String authorId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengeevents/available");
        RequestParams rp = new RequestParams();
        if (sponsorId != null && !sponsorId.isEmpty())
            rp.put("sponsorId", sponsorId);
        if (authorId != null && !authorId.isEmpty())
            rp.put("authorId", authorId);
        getUrl(context, url, rp, handler);

    }

    /**
     * Same filtering as getAvailableChallengeEvents, on the joined list.
     */
    public void getJoinedChallengeEvents(Context context, String sponsorId, String authorId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengeevents/joined");
        RequestParams rp = new RequestParams();
        if (sponsorId != null && !sponsorId.isEmpty())
            rp.put("sponsorId", sponsorId);
        if (authorId != null && !authorId.isEmpty())
            rp.put("authorId", authorId);
        getUrl(context, url, rp, handler);
    }

    /**
     * Skipping a step deletes it; otherwise the step is updated with a PUT carrying an optional
     * status in the query and no body.
     */
    public void setGoalPlanStep(Context context, String planStepId, String status, boolean skip, EMAPIResponseHandler handler) {
        if (skip) {
            String url = constructFullUrl("v2/challengegoals/plansteps/" + planStepId);
            deleteUrl(context, url, handler);
        }else {
            // With status "done" the URL ends "/plansteps/ID?status=done"; with a null status no
            // query is added and the token starts one.
            String url = constructFullUrl("v2/challengegoals/plansteps/" + planStepId + (status != null ? "?status=" + status : ""));
            putUrl(context, url, handler);
        }
    }

    public void getChallengeMechanics(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengemechanics");
        RequestParams rp = new RequestParams();
        // Asks only for mechanics with userCreatable=true.
        rp.put("userCreatable", "true");
        getUrl(context, url, rp, handler);
    }

    public void getChallengeEventsByModule(Context context, String all, String module, String networkId, EMAPIResponseHandler handler) {
        // The network id fills the path segment after challengeevents.
        String url = constructFullUrl("v2/challengeevents/" + networkId);
        RequestParams rp = new RequestParams();
        rp.put("module", module);
        rp.put("all", all);
        getUrl(context, url, rp, handler);
    }

    public void getChallengeLeaderboard(Context context, String eventId, int week, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengeevents/" + eventId);
        RequestParams rp = new RequestParams();
        rp.put("module", "leaderboard");
        rp.put("all", "false");
        // A week of -1 leaves leaderboardperiod out; any other value is sent as its decimal text.
        if (week != -1) {
            rp.put("leaderboardperiod", Integer.toString(week));
        }
        getUrl(context, url, rp, handler);
    }

    public void getInitChallengeStream(Context context, String eventId, String all, String token, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengeevents/" + eventId);
        RequestParams rp = new RequestParams();
        // A null token starts paging with "init"; later calls pass the token the server returned.
        rp.put("SkipToken", token == null ? "init" : token);
        rp.put("module", "goals/activitystream");
        rp.put("all", all);
        getUrl(context, url, rp, handler);
    }

    public void getChallengeEventsProgress(Context context, String date, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengeevents/progress");
        RequestParams rp = new RequestParams();
        // The date is sent as the caller formatted it.
        rp.put("date", date);
        getUrl(context, url, rp, handler);
    }

    public void getChallengeEventInvites(Context context, String eventId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengeeventinvites");
        RequestParams rp = new RequestParams();
        // Same path as the no-argument overload, narrowed to one event.
        rp.put("challengeEventId", eventId);
        getUrl(context, url, rp, handler);
    }

    /**
     * JSON POST creating an event from a goal; a JSON error is only logged.
     */
    public void postChallengeEvent(Context context, String goalId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengeevents");
        try {
            JSONObject obj = new JSONObject();
            obj.put("GoalId", goalId);
            postOrPutUrl(context, url, obj, handler, false, true);
        } catch (JSONException e) {
            Log.e("VelteVo", " challenge not added ");
        }
    }

    public void postChallengeInvite(Context context, String personId, String eventId, EMAPIResponseHandler handler) {
        try {
            String url = constructFullUrl("v2/challengemembers");
            JSONObject obj = new JSONObject();
            obj.put("InvitedPersonId", personId);
            obj.put("ChallengeEventId", eventId);
            // Role is sent here as the string "3".
            obj.put("Role", "3");
            postOrPutUrl(context, url, obj, handler, false, true);
        } catch (JSONException e) {
            Log.e("VelteVo", "postChallengeInvite", e);
        }
    }

    public void acceptChallengeInvite(Context context, String eventId, String personId, EMAPIResponseHandler handler) {
        try {
            String url = constructFullUrl("v2/challengemembers");
            JSONObject obj = new JSONObject();
            obj.put("ChallengeEventInviteId", eventId);
            obj.put("InvitedPersonId", personId);
            // Accepting updates an existing invite, so this is a PUT.
            postOrPutUrl(context, url, obj, handler, true, true);
        } catch (JSONException e) {
            Log.e("VelteVo", e.toString());
        }
    }

    /**
     * @param context
     * @param eventId the event Id to join
     * @param personId the personId of the user who is joining.
     * @param handler
     */
    public void joinCheerSquad(Context context, String eventId, String personId, EMAPIResponseHandler handler) {
        try {
        String url = constructFullUrl("v2/challengemembers");
         JSONObject obj = new JSONObject();
            obj.put("ChallengeEventInviteId", eventId);
            obj.put("InvitedPersonId", personId);
            // Same PUT as acceptChallengeInvite, plus a numeric Role of 1.
            obj.put("Role", 1);
            postOrPutUrl(context, url, obj, handler, true, true);
        } catch (JSONException e) {
            Log.e("VelteVo", e.toString());
        }
    }

    public void joinChallenge(Context context, String eventId, EMAPIResponseHandler handler) {
        // The event id is already in the query, so the token is joined with "&" and the form body
        // is empty.
        String url = constructFullUrl("v2/challengemembers?challengeEventId=" + eventId);
        postOrPutUrl(context, url, new RequestParams(), handler, false, true);
    }

    public void joinChallengeTeam(Context context, String eventId, String groupName, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengemembers?challengeEventId=" + eventId);
        RequestParams rp = new RequestParams();
        rp.put("GroupName", groupName);
        // Joining a team is a PUT with the group name in the form body.
        postOrPutUrl(context, url, rp, handler, true, true);
    }

    public void getHasMovetastic(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengeevents");
        RequestParams rp = new RequestParams();
        // Filters events by a fixed mechanic id.
        rp.put("challengeMechanicId", "2814749767106565");
        getUrl(context, url, rp, handler);
    }

    /*
     * This ignores ChallengeEvent invites
     */
    public void ignoreChallengeInvite(Context context, String eventId, String personId, EMAPIResponseHandler handler) {
        // Both ids are appended unencoded; deleteUrl adds the token with "&".
        String url = constructFullUrl("v2/challengemembers?challengeEventInviteId=" + eventId + "&invitedPersonId=" + personId);
        deleteUrl(context, url, handler);
    }

    /*
     * This quits Challenge Membership
     */
    public void deleteChallengeMembership(Context context, String eventId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengemembers?challengeEventId=" + eventId);
        deleteUrl(context, url, handler);
    }

    public void getChallengeGoals(Context context, String challengeMechanicId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengegoals");
        RequestParams rp = new RequestParams();
        // Concatenation with "" turns a null id into the text "null".
        rp.put("challengeMechanicId", "" + challengeMechanicId);
        getUrl(context, url, rp, handler);
    }

    public void getMadLibActivityTypes(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/challengegoals/madlibs");
        getUrl(context, url, handler);
    }

    public void createMadLibChallenge(Context context, JSONObject json, EMAPIResponseHandler handler) {
        // The trailing slash is kept in the path of this JSON POST.
        String url = constructFullUrl("v2/challengeevents/");
        postOrPutUrl(context, url, json,handler, false, true);
    }

    public void getConnectionDetail(Context context, String networkId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/connections/" + networkId);
        getUrl(context, url, handler);
    }

    public void getConnections(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/connections");
        getUrl(context, url, handler);
    }

    public void updateActivity(Context context, String activityId, JSONObject activityJson, EMAPIResponseHandler handler) {
        // JSON PUT on the activity's own path.
        postOrPutUrl(context, constructFullUrl("v2/activities/" + activityId), activityJson, handler, true, true);
    }

    public void updateConnectionsPrivacy(Context context, JSONObject privacyJson, EMAPIResponseHandler handler) {
        String url = constructFullUrl( "v1/connections/privacy");
        // JSON PUT; no 401 logout wrapper.
        postOrPutUrl(context, url, privacyJson, handler, true, true);
    }

    public void updateEmail(Context context, String email, String setPrimary, String resendConfirmation, EMAPIResponseHandler handler) throws JSONException {
        String url = constructFullUrl("v1/emails");
        JSONObject params = new JSONObject();
        params.put("Address", email);
        params.put("SetPrimary", setPrimary);
        params.put("ResendConfirmation", resendConfirmation);
        // SetPrimary and ResendConfirmation are sent as the strings passed.
        postOrPutUrl(context, url, params, new EMAPIResponseHandler(handler), true, true);

    }

    /**
     * Posts one day per array entry, walking backwards: steps[0] is today, steps[1] yesterday, and
     * so on. For steps {1200, 800} it sends 1200 for today and 800 for the day before. Each entry
     * is a separate request, so res is called once per entry.
     */
    public void updateVelteVoSteps(Context context, int[] steps, EMAPIResponseHandler res) {
        String url = constructFullUrl("v1/activities/steps");

        // Build calendar from now.
        Calendar cal = Calendar.getInstance();

        // Iterate over data set, starting from today and working back.
        for(int step : steps) {
            // Formats in the device's default time zone, so the date matches the user's local day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            RequestParams rp = new RequestParams();
            rp.put("steps", step + "");
            rp.put("date", sdf.format(cal.getTimeInMillis()));
            // The same handler receives every day's result, with nothing to tell the days apart.
            postOrPutUrl(context, url, rp, res, false, true);

            // Move the calendar back by one day.
            cal.add(Calendar.DATE, -1);
        }
    }

    public void updateNotificationSettings(Context context, JSONObject notificationSettings, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/settings/notifications");
        // JSON PUT of the whole settings object the caller built.
        postOrPutUrl(context, url, notificationSettings, new EMAPIResponseHandler(handler), true, true);
    }

    public void updateSuggestedActivity(Context context, String activityId, boolean confirm, EMAPIResponseHandler responder) {
        // Confirming POSTs the activity id; rejecting DELETEs it by path.
        if (confirm) {
            String url = constructFullUrl("v1/activities/suggested");
            RequestParams rp = new RequestParams();
            rp.put("ActivityId", activityId);
            postUrl(context, url, rp, new EMAPIResponseHandler(responder));
        } else {
            String url = constructFullUrl("v1/activities/suggested/" + activityId);
            deleteUrl(context, url, new EMAPIResponseHandler(responder));
        }
    }

    public void requestConnection(Context context, String message, EMAPIResponseHandler handler) throws JSONException {
        String url = constructFullUrl("v1/feedback/connections");
        JSONObject params = new JSONObject();
        // The message is sent under the AppName key.
        params.put("AppName", message);
        postOrPutUrl(context, url, params, handler, false, true);
    }

    public void respondToFriendshipInviteAndReturnInvites(Context context, String friendshipInviteId, boolean accept, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/friends/invites");
        RequestParams rp = new RequestParams();
        rp.put("FriendshipInviteId", friendshipInviteId);
        // Accept is sent as the text "true" or "false" in a form PUT.
        rp.put("Accept", accept ? "true" : "false");
        putUrl(context, url, rp, responder);
    }

    public void socialShare(Context context, String message, int actions, String userActionPromptId, int appLocation, String objectId, EMAPIResponseHandler responder) throws JSONException {
        String url = constructFullUrl("v1/socialshare");
        JSONObject params = new JSONObject();
        params.put("Message", message);
        params.put("Actions", actions);
        params.put("UserActionPromptId", userActionPromptId);
        params.put("Location", appLocation);
        params.put("ObjectId", objectId);
        // JSON POST; numbers such as Actions and Location stay numeric in the body.
        postOrPutUrl(context, url, params, responder, false, true);
    }

    public void shareActivity(Context context, String activityId, EMAPIResponseHandler em) {
        String url = constructFullUrl("v1/activities/" + activityId + "/share");
        RequestParams rp = new RequestParams();
        // The id is in the path and the form body is empty.
        postUrl(context, url, rp, em);
    }

    public void getActiveDays(Context context, String dayLocal, EMAPIResponseHandler handler) {
        RequestParams rp = new RequestParams();
        // Queries active days for the given local day string.
        rp.put("dayLocal", dayLocal);
        String url = constructFullUrl("v2/activedays");
        getUrl(context, url, rp, handler);
    }

    public void getSpreadLove(Context context, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/spreadthelove");
        getUrl(context, url, responder);
    }

    public void spreadLove(Context context, String forDate, String twitterText, String facebookText, String[] recipients, EMAPIResponseHandler responder) throws JSONException {
        // An empty recipient list returns without sending or calling the responder.
        if (recipients.length == 0)
            return;
        String url = constructFullUrl("v1/spreadthelove");
        JSONObject params = new JSONObject();
        JSONArray recipient = new JSONArray();
        // Recipients keep the order given in the array.
        for (String s : recipients)
            recipient.put(s);

        params.put("date", forDate);
        params.put("twitterText", twitterText);
        params.put("facebookText", facebookText);
        params.put("recipients", recipient);
        postOrPutUrl(context, url, params, responder, false, true);
    }

    /**
     * Fire-and-forget session ping used by getSession; the outcome is only logged.
     */
    private void postSession(Context context) {
        String url = constructFullUrl("v2/sessions");
        postUrl(context, url, new RequestParams(), new EMAPIResponseHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.d("VelteVo", "VelteVo Session posted " + System.currentTimeMillis());
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                Log.e("VelteVo", "VelteVo Session failed");
            }
        });
    }

    public void getFriendshipInvites(Context context, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/friends/invites");
        // Same path that respondToFriendshipInviteAndReturnInvites PUTs to.
        getUrl(context, url, responder);
    }

    public void getMemberships(Context context, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/memberships");
        getUrl(context, url, responder);
    }

    public void getActivityDetail(Context context, String activityId, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/activities/" + activityId);
        RequestParams rp = new RequestParams();
        // Empty params, so only the token is added.
        getUrl(context, url, rp, responder);
    }

    public void getActivityTypes(Context context, EMAPIResponseHandler responder) {
        String url = constructFullUrl("v1/activitytypes");
        RequestParams rp = new RequestParams();
        rp.put("includeFavorites", "true");
        // Asks for favourites included and popularity ordering.
        rp.put("orderByPopularity", "true");
        getUrl(context, url, rp, responder);
    }

    public void getActivityCelebration(Context context, String activityId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/useractionprompts/celebrations");
        RequestParams rp = new RequestParams();
        // Celebration prompts for one activity.
        rp.put("ActivityId", activityId);
        getUrl(context, url, rp, handler);
    }

    public void getEmails(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/emails");
        getUrl(context, url, handler);
    }

    public void getFollowers(Context context, String personId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/follow/followers");
        RequestParams rp = new RequestParams();
        // A null person leaves the choice of person to the server.
        if (personId != null)
            rp.put("personId", personId);
        getUrl(context, url, rp, handler);
    }

    public void getFollowing(Context context, String personId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/follow/following");
        RequestParams rp = new RequestParams();
        if (personId != null)
            rp.put("personId", personId);
        getUrl(context, url, rp, handler);
    }

    public void followPerson(Context context, String personId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/follow/%s");
        // The id fills the path's %s; a POST follows and unfollowPerson sends a DELETE on the same
        // path.
        url = String.format(url, personId);
        RequestParams rp = new RequestParams();
        postUrl(context, url, rp, handler);
    }

    public void unfollowPerson(Context context, String personId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/follow/%s");
        url = String.format(url, personId);
        deleteUrl(context, url, handler);
    }

    public void blockPerson(Context context, String personId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/block/%s");
        // Same pattern as followPerson, on the block path.
        url = String.format(url, personId);
        RequestParams rp = new RequestParams();
        postUrl(context, url, rp, handler);
    }

    public void unblockPerson(Context context, String personId, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/block/%s");
        url = String.format(url, personId);
        deleteUrl(context, url, handler);
    }

    public void getBlockedPeople(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/block");
        getUrl(context, url, handler);
    }

    public void getPeopleToFollow(Context context, EMAPIResponseHandler handler) {
        // Passing null means no searchTerm is sent, so the server returns its default list.
        searchForPeopleToFollow(context, null, handler);
    }

    public void searchForPeopleToFollow(Context context, String searchTerm, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/follow/search");
        RequestParams rp = new RequestParams();
        // Null and empty terms are both left out.
        if (searchTerm != null && searchTerm.length() > 0)
            rp.put("searchTerm", searchTerm);
        getUrl(context, url, rp, handler);
    }

    public void getSuggestedPeopleToFollow(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/follow/suggested");
        RequestParams rp = new RequestParams();
        getUrl(context, url, rp, handler);
    }

    public void getFollowedStatusUpdate(Context context, String personId, String date, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/statusupdates/followed");
        RequestParams rp = new RequestParams();
        rp.put("personId", personId);
        // The date is sent under the key "day".
        rp.put("day", date);
        getUrl(context, url, rp, handler);
    }

    public void getActiveDayStatusUpdate(Context context, String date, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/statusupdates/activeday");
        RequestParams rp = new RequestParams();
        rp.put("day", date);
        getUrl(context, url, rp, handler);
    }

    public void getVeryActiveDayStatusUpdate(Context context, String date, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/statusupdates/veryactiveday");
        RequestParams rp = new RequestParams();
        rp.put("day", date);
        getUrl(context, url, rp, handler);
    }

    public void getBusinessAccount(Context context, String partnerId, final EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/businessaccounts");
        RequestParams rp = new RequestParams();
        // Sends a fixed partnerNetworkType value alongside the partner id.
        rp.put("partnerNetworkType", "1");
        rp.put("partnerId", partnerId);
        getUrl(context, url, rp, handler);
    }

    public void getBusinessAccountAdmins(Context context, String businessPersonId, final EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/businesspersons/admins");
        RequestParams rp = new RequestParams();
        // The business person is sent as profilePersonId.
        rp.put("profilePersonId", businessPersonId);
        getUrl(context, url, rp, handler);
    }

    public void getSyncedActivities(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v2/stream/synced");
        getUrl(context, url, handler);
    }

    public void getSyncedActivityCount(Context context, EMAPIResponseHandler handler) {
        String url = constructFullUrl("v1/useractionprompts/celebrations/count");
        final RequestParams rp = new RequestParams();
        // Counts against a fixed prompt message id.
        rp.put("userActionPromptMessageId", "18858823439613984");
        getUrl(context, url, rp, handler);
    }

    /**
     * Cancels the shared client's requests tied to the context, allowing running ones to be
     * interrupted. It does nothing if the singleton was never created.
     */
    public static void cancelRequests(Context context){
        if(sharedSingleton != null)
            sharedSingleton.httpClient.cancelRequests(context,true);
    }

    /**
     * Parallel lists: urls.get(i) is sent with parms.get(i). getUrl always adds to both, and
     * endBatch drops the batch if their sizes differ.
     */
    public static class BatchRequest {
        public final List<String> urls = new ArrayList<String>();
        public final List<RequestParams> parms = new ArrayList<RequestParams>();
    }

    /**
     * Receives one string per queued GET, in queue order, with "" in place of any entry the server
     * left without a Results value.
     */
    public interface BatchRequestHandler {
        void onSuccess(String[] responses);

        void onFailure(Throwable e, String responseBody);
    }
}
