/*
 * A WebView that lets an optional GestureDetector see each touch event before the WebView handles
 * it.
 */
package com.miberen.WebEngine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class StrongWebView extends WebView {

    private GestureDetector gestureDetector;

    public StrongWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector's answer is ignored, so the WebView still scrolls and clicks as usual.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
