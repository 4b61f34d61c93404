/*
 * Drives the web engine parts through the started app: the chrome client's fullscreen video, touch
 * gestures reaching the web view, and the pull-to-refresh layout. It uses synthetic touch streams
 * built by drag.
 */
package com.miberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import com.miberen.WebEngine.StrongWebView;

import ixa.webviewapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebEngineTest extends AppStart {

    /**
     * Sends one gesture: a down, four evenly spaced moves 10 ms apart, and an up at 50 ms, all at
     * x 100. A drag from 400 to 100 puts the moves at 325, 250, 175 and 100.
     */
    private static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            float y = fromY + (toY - fromY) * step / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void fullscreenVideoTakesTheScreenAndGivesItBack() {
        MainActivity activity = start();
        WebChromeClient chromeClient = shadowOf(webView(activity)).getWebChromeClient();
        ViewGroup videoLayout = activity.findViewById(R.id.videoLayout);
        View nonVideoLayout = activity.findViewById(R.id.nonVideoLayout);
        View video = new View(activity);
        // A one-element array, so the lambda below can record that WebView's callback ran.
        boolean[] hidden = {false};

        chromeClient.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(videoLayout, video.getParent());
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertEquals(View.GONE, nonVideoLayout.getVisibility());
        // Beyond the client's own layout swap, the fullscreen listener is expected to set the
        // window flag, request landscape and hide the action bar.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(activity.getActionBar().isShowing());

        chromeClient.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.GONE, videoLayout.getVisibility());
        assertEquals(View.VISIBLE, nonVideoLayout.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.getActionBar().isShowing());
        // onHideCustomView must have called the callback that was handed to show.
        assertTrue(hidden[0]);
    }

    @Test
    public void aSwipeOnTheWebViewReachesTheFlingListener() {
        StrongWebView webView = webView(start());
        // Cleared first so that only the drag's effect counts; an invalidation is taken as the
        // sign that the fling handling ran.
        shadowOf(webView).clearWasInvalidated();

        drag(webView, 400, 100);
        assertTrue(shadowOf(webView).wasInvalidated());
    }

    @Test
    public void pullingDownReloadsThePageOnlyWhileEnabled() {
        MainActivity activity = start();
        View refreshLayout = activity.findViewById(R.id.refresh_layout);
        StrongWebView webView = webView(activity);
        int reloads = shadowOf(webView).getReloadInvocations();

        // A 300-pixel pull down. PullRefreshLayout checks the first move, 75 pixels, against the
        // touch slop and the release against 64 dp, so one refresh runs.
        drag(refreshLayout, 100, 400);
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());

        fragment(activity).disableSwipeRefresh();
        drag(refreshLayout, 100, 400);
        // After disableSwipeRefresh, the same pull is expected to leave the reload count where it
        // was.
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
    }
}
