/*
 * A manual run rather than a check: it asserts nothing and prints the page, user agent, zoom,
 * pull-to-refresh and logo state that the app reached.
 */
package com.miberen;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.miberen.WebEngine.StrongWebView;

import ixa.webviewapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric, reading the database at -Dfirebase.database.url, and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppStart {

    @Test
    public void printsTheStartedScreen() throws Exception {
        // No server is started here, so the address must come from the command line; with none
        // set, the printed value is null.
        String databaseUrl = System.getProperty("firebase.database.url");
        MainActivity activity = start();
        StrongWebView webView = webView(activity);
        ImageView logo = activity.findViewById(R.id.refreshLogo);
        // The result of the wait is ignored, so after 10 seconds the lines print whatever state
        // was reached, such as a page of null.
        idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null && logo.getDrawable() != null, 10000);
        System.out.println("database: " + databaseUrl);
        System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
        System.out.println("zoom: " + (webView.getSettings().supportZoom() ? "on" : "off"));
        System.out.println("pull to refresh: " + (activity.findViewById(R.id.refresh_layout).isEnabled() ? "on" : "off"));
        System.out.println("logo: " + (logo.getDrawable() != null ? "a picture" : "none"));
    }
}
