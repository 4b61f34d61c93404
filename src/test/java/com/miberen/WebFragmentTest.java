/*
 * Exercises the web fragment through the started app: stored settings, the configured page, links
 * handed to other apps or loaded in place, the logo from the database, SSL errors, downloads, the
 * file chooser and page permissions. Most tests take the WebViewClient or WebChromeClient from the
 * web view's shadow and call it directly. They then answer any dialog and idle the looper so the
 * posted click runs.
 */
package com.miberen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.ImageView;

import com.miberen.WebEngine.StrongWebView;

import ixa.webviewapp.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest extends AppStart {

    @Test
    public void storedSettingsApplyAtStartAndDefaultToOn() {
        // With nothing stored, every setting is on: a desktop user agent, zoom, pull to refresh
        // and a visible logo.
        MainActivity defaults = start();
        StrongWebView webView = webView(defaults);
        assertTrue(webView.getSettings().getUserAgentString().contains("Windows"));
        assertTrue(webView.getSettings().supportZoom());
        assertTrue(defaults.findViewById(R.id.refresh_layout).isEnabled());
        assertEquals(View.VISIBLE, defaults.findViewById(R.id.refreshLogo).getVisibility());

        // commit writes at once, so the activity started next reads all four switches as off.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE).edit()
                .putBoolean("SwipeRefresh", false).putBoolean("ZoomControl", false)
                .putBoolean("DesktopMode", false).putBoolean("RefreshLogo", false).commit();
        MainActivity stored = start();
        webView = webView(stored);
        // With desktop mode off, a mobile user agent is expected.
        assertTrue(webView.getSettings().getUserAgentString().contains("Mobile"));
        assertFalse(webView.getSettings().supportZoom());
        assertFalse(stored.findViewById(R.id.refresh_layout).isEnabled());
        assertEquals(View.GONE, stored.findViewById(R.id.refreshLogo).getVisibility());
    }

    @Test
    public void aTapLoadsTheConfiguredPageAgain() throws Exception {
        serveDatabase(pageAt("https://example.org/home"));
        StrongWebView webView = webView(start());
        // Waits for the configured address before moving the page elsewhere, so the tap below has
        // a place to return to.
        assertTrue(idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null, 10000));
        webView.loadUrl("https://example.org/elsewhere");

        // This is checked right after the click with no idling, so the configured address is
        // expected to reload within the click itself.
        webView.performClick();
        assertEquals("https://example.org/home", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Registers one handler for the action and data so the package manager resolves them. With a
     * package name the intent is tied to that package; with null it stays open and the handler's
     * package is app.handler.
     */
    private static void resolves(String action, String data, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName == null ? "app.handler" : packageName;
        info.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(action, Uri.parse(data)).setPackage(packageName), info);
    }

    @Test
    public void linksForOtherAppsStartThem() {
        MainActivity activity = start();
        StrongWebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String maps = "com.google.android.apps.maps";
        // Only four links get a handler here; the store link gets none and is still expected to
        // start an activity.
        resolves(Intent.ACTION_DIAL, "tel:123", null);
        resolves(Intent.ACTION_SENDTO, "mailto:a@example.org", null);
        resolves(Intent.ACTION_VIEW, "geo:1,2", maps);
        resolves(Intent.ACTION_VIEW, "https://maps.google.com/?q=x", maps);
        String[][] expected = {
                {"tel:123", Intent.ACTION_DIAL, null},
                {"mailto:a@example.org", Intent.ACTION_SENDTO, null},
                {"https://play.google.com/store/apps/details?id=app.x", Intent.ACTION_VIEW, null},
                {"geo:1,2", Intent.ACTION_VIEW, maps},
                {"https://maps.google.com/?q=x", Intent.ACTION_VIEW, maps},
        };
        ShadowActivity shadow = shadowOf(activity);
        for (String[] link : expected) {
            // Each link is taken over, giving true, and starts one intent whose action, data and
            // package match its row; the row's link serves as the failure message.
            assertTrue(client.shouldOverrideUrlLoading(webView, link[0]));
            Intent started = shadow.getNextStartedActivity();
            assertEquals(link[0], started.getAction() + " " + started.getDataString() + " " + started.getPackage(),
                    link[1] + " " + link[0] + " " + link[2]);
        }
        resolves(Intent.ACTION_VIEW, "sms:123", null);
        // smsto:123 is expected to go out with data sms:123, which is the form registered just
        // above.
        assertTrue(client.shouldOverrideUrlLoading(webView, "smsto:123"));
        assertEquals("sms:123", shadow.getNextStartedActivity().getDataString());
        // None of the links reached the web view itself.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksWithNoAppToTakeThemLoadInTheWebView() {
        MainActivity activity = start();
        StrongWebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String[][] loads = {
                {"https://t.me/channel", "https://t.me/channel"},
                {"intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fexample.org%2Ffallback;end",
                        "https://example.org/fallback"},
                {"https://example.org/page", "https://example.org/page"},
        };
        for (String[] link : loads) {
            // The result is true here too, because the client loads the address itself and does
            // not leave it to WebView.
            assertTrue(client.shouldOverrideUrlLoading(webView, link[0]));
            assertEquals(link[1], shadowOf(webView).getLastLoadedUrl());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theLogoFromTheDatabaseShowsResizedTo250() throws Exception {
        // A 40 by 30 PNG. The check below expects 250 by 250, so the logo is resized to a square
        // without keeping its 4:3 shape.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Map<String, byte[]> files = pageAt("https://example.org/home");
        files.put("/logo.png", png.toByteArray());
        serveDatabase(files);
        // Added after the server starts because the logo address needs its port. The server reads
        // the map on each request, so the new entry is seen.
        files.put("/My_Splash_Screen/Splash_Logo.json",
                ('"' + System.getProperty("firebase.database.url") + "/logo.png\"").getBytes());
        ImageView logo = start().findViewById(R.id.refreshLogo);

        assertTrue(idleUntil(() -> logo.getDrawable() instanceof BitmapDrawable, 10000));
        Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        assertEquals(250, bitmap.getWidth());
        assertEquals(250, bitmap.getHeight());
    }

    @Test
    public void anSslErrorAsksWhetherToContinue() {
        MainActivity activity = start();
        StrongWebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A handler created without its constructor, whose shadow records calls to proceed and
        // cancel; the error itself is passed as null.
        SslErrorHandler proceeding = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(webView, proceeding, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.notification_error_ssl_cert_invalid), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's listener runs through a posted message, so the looper idles before the
        // handler is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(proceeding).wasProceedCalled());

        SslErrorHandler cancelling = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(webView, cancelling, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(cancelling).wasCancelCalled());
        // Cancel must not be followed by proceed.
        assertFalse(shadowOf(cancelling).wasProceedCalled());
    }

    @Test
    public void aDownloadAsksForStorageFirstThenEnqueues() {
        MainActivity activity = start();
        String url = "https://example.org/files/report.pdf";
        CookieManager.getInstance().setCookie(url, "session=abc");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        // Without storage permission, the download asks for it with code 100 and enqueues nothing.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url, "Agent/1", null, "application/pdf", 10);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once permission is granted, the same call is expected to enqueue one request. That
        // request carries the cookie stored for the URL, the user agent passed in, and a path
        // ending in Download/report.pdf; the call also shows the downloading toast.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url, "Agent/1", null, "application/pdf", 10);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("cookie", "session=abc")));
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-Agent", "Agent/1")));
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/report.pdf"));
        assertEquals(activity.getString(R.string.downloading_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFileChooserHandsItsResultToThePage() {
        MainActivity activity = start();
        WebChromeClient chromeClient = shadowOf(webView(activity)).getWebChromeClient();
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        // Minimal parameters whose createIntent returns the chooser intent, so the started
        // activity can be matched below.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return chooser; }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        Uri[][] chosen = {null};

        // Returns true and starts the chooser for a result with request code 102; the lambda keeps
        // what the page would be given.
        assertTrue(chromeClient.onShowFileChooser(webView(activity), uris -> chosen[0] = uris, params));
        assertEquals(102, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        Uri file = Uri.parse("content://files/1");
        // The device's WebView parses the chooser's result; Robolectric has none, so the test gives one.
        WebViewFactoryProvider.Statics statics = (WebViewFactoryProvider.Statics) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> new Uri[]{((Intent) args[1]).getData()});
        // The static provider is replaced by a proxy whose every method returns the fake statics.
        // Every method of those statics returns the data Uri of its second argument, which is the
        // result intent.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebViewFactoryProvider.class},
                (proxy, method, args) -> statics));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // Reset before the assert, so the fake provider is removed even if the assert fails.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        // From here on, Robolectric throws ActivityNotFoundException for intents that no activity
        // resolves, so the chooser cannot start; false and a toast are expected.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(chromeClient.onShowFileChooser(webView(activity), uris -> { }, params));
        assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagePermissionsAreGrantedOnlyWhenTheUserAgrees() {
        MainActivity activity = start();
        WebChromeClient chromeClient = shadowOf(webView(activity)).getWebChromeClient();
        Object[] geolocation = new Object[3];

        chromeClient.onGeolocationPermissionsShowPrompt("https://example.org",
                (origin, allow, retain) -> { geolocation[0] = origin; geolocation[1] = allow; geolocation[2] = retain; });
        // Nothing is answered until the user chooses in the dialog.
        assertNull(geolocation[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://example.org wants to use your location.", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Deny answers with the origin, false and false (not retained), and the location
        // permission is still requested with code 101.
        assertArrayEquals(new Object[]{"https://example.org", false, false}, geolocation);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        String[][] granted = {null};
        chromeClient.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://example.org"); }
            public String[] getResources() { return resources; }
            public void grant(String[] grantedResources) { granted[0] = grantedResources; }
            public void deny() { }
        });
        assertNull(granted[0]);
        // Agreeing grants exactly the requested video and audio resources and asks Android for
        // CAMERA, then RECORD_AUDIO.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(resources, granted[0]);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
