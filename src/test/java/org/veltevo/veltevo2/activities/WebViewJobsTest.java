/*
 * Checks two routes that leave the app's own screens. A settings row loads its page in the in-app
 * web view. A rewards deep link for a signed-in person hands out a view intent whose URL ends in a
 * one-time token, and the store must map that token to the person's id.
 */
package org.veltevo.veltevo2.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.veltevo.veltevo2.AppTestBase;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.server.Store;

public class WebViewJobsTest extends AppTestBase {

    @Test
    public void settingsRowOpensItsPageInTheWebView() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        launchSignedIn(ann);
        openFromMore("Settings");
        tapText("Terms of Service");
        assertEquals(WebViewActivity.class, screen().getClass());
        WebView page = screen().findViewById(R.id.webView);
        assertEquals("https://veltevo.org/tos?render=ncr", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void rewardsRouteOpensItsPageSignedInWithAOneTimeToken() {
        Store.Person ann = store.addPerson("Ann Lee", "ann@example.com", "pw");
        host.signIn(ann);
        host.launch("veltevo://app/rewards");
        Intent browser = host.outside;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        // The prefix runs up to and including the first '=', and everything after it is the token
        // looked up on the next line.
        assertEquals("https://app.example/rewards/earning?_at=", url.substring(0, url.indexOf('=') + 1));
        assertEquals(ann.id, store.oneTimeTokens.get(url.substring(url.indexOf('=') + 1)));
    }
}
