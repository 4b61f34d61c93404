/*
 * Stand-in for the PullRefreshLayout widget library, which no registry here serves: a layout around one
 * scrolling child. A drag that starts while the child is at its top and pulls down far enough starts a refresh.
 */
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private final int refreshDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float startY;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * This stub only stores the flag and draws no refresh indicator, unlike the library, which
     * shows or hides its animated refresh drawable.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            pulling = isEnabled() && !refreshing && getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1);
            return false;
        }
        return pulling && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - startY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling && event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() - startY > refreshDistance) {
            pulling = false;
            refreshing = true;
            if (listener != null) {
                listener.onRefresh();
            }
        }
        return pulling;
    }
}
