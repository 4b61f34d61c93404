/*
 * Checks MainActivity end to end under Robolectric: the page address read from the served
 * database, what happens when that read fails, the back key, and permission results reaching the
 * fragment.
 */
package com.miberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import com.miberen.WebEngine.StrongWebView;
import com.miberen.WebEngine.WebEngineChromeClient;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppStart {

    @Test
    public void showsTheWebViewSetUpWithThePageAddressFromTheDatabase() throws Exception {
        serveDatabase(pageAt("https://example.org/home"));
        MainActivity activity = start();
        StrongWebView webView = webView(activity);

        // The view found through the activity is the one inside the fragment's layout, so the
        // fragment supplies the screen.
        assertSame(webView, fragment(activity).getView().findViewById(ixa.webviewapp.R.id.webViewWeb));
        // Loading waits on the server thread, so the test idles for up to 10 seconds for the
        // address to arrive.
        assertTrue(idleUntil(() -> "https://example.org/home".equals(shadowOf(webView).getLastLoadedUrl()), 10000));
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof WebEngineChromeClient);
    }

    @Test
    public void aDatabaseThatAnswers404OrCannotBeReachedLeavesThePageUnloaded() throws Exception {
        // An empty map answers every path, the page address among them, with 404.
        serveDatabase(new HashMap<>());
        MainActivity missing = start();
        // The condition never holds, so this always idles the full 1500 ms, which is 30 rounds,
        // giving the read time to fail.
        idleUntil(() -> false, 1500);
        assertNull(shadowOf(webView(missing)).getLastLoadedUrl());
        assertFalse(missing.isFinishing());

        stopDatabase();
        // Port 1 on this machine is used as an address where no database is expected to answer.
        System.setProperty("firebase.database.url", "http://127.0.0.1:1");
        MainActivity unreachable = start();
        idleUntil(() -> false, 1500);
        assertNull(shadowOf(webView(unreachable)).getLastLoadedUrl());
        assertFalse(unreachable.isFinishing());
    }

    @Test
    public void backGoesBackInTheWebViewAndLeavesWithoutHistory() {
        // No database is served here, because this test needs no page; canGoBack is set by hand.
        MainActivity activity = start();
        StrongWebView webView = webView(activity);

        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        // The count stays at 1: with no history the activity is expected to finish instead of
        // calling goBack.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionResultsReachTheFragmentsToasts() {
        MainActivity activity = start();

        // Request code 101 with location granted and code 100 with storage denied each lead to
        // their own toast.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("User allowed GPS.", ShadowToast.getTextOfLatestToast());

        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("User denied write external storage permission.", ShadowToast.getTextOfLatestToast());
    }
}
