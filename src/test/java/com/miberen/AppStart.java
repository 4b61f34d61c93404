/*
 * Base for the Robolectric tests. It runs a local HTTP server that answers database paths from a
 * map, points the firebase.database.url property at it, builds MainActivity, and pumps the main
 * looper while waiting. The server and the property are undone after each test.
 */
package com.miberen;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.miberen.WebEngine.StrongWebView;
import com.miberen.web.WebFragment;
import com.sun.net.httpserver.HttpServer;

import ixa.webviewapp.R;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its host does; the tests' database is served from this machine. */
public abstract class AppStart {

    private HttpServer server;

    @After
    public void stopDatabase() {
        if (server != null) {
            server.stop(0);
        }
        // Cleared so that a later test which serves nothing does not read an old address.
        System.clearProperty("firebase.database.url");
    }

    /** Serves each path's body with status 200 and any other path with 404; the database setting points at it. */
    protected void serveDatabase(Map<String, byte[]> files) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The map is read on each request, so entries put in after the server starts are
            // served too.
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells the server that no body follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("firebase.database.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    protected static Map<String, byte[]> pageAt(String url) {
        Map<String, byte[]> files = new HashMap<>();
        files.put("/WebPage/WebPageURL.json", ('"' + url + '"').getBytes());
        return files;
    }

    protected static MainActivity start() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("ixa.webviewapp.com.squareup.picasso").close();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the main looper run, its clock moving, until done holds or the time is up. */
    protected static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // Each round sleeps 50 ms of real time, which lets the server thread answer, then moves
        // the looper clock 50 ms. A limit of 10000 allows at most 200 rounds.
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 50) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }

    protected static WebFragment fragment(MainActivity activity) {
        return (WebFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    protected static StrongWebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webViewWeb);
    }
}
