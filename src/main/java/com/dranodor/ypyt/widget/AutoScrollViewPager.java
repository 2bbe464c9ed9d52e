/*
 * Drives paging with one Runnable that reposts itself on the view's message queue. Start, touch
 * and detach each remove it before any repost, so at most one chain runs.
 */
package com.dranodor.ypyt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that turns to its next page every interval once startAutoScroll is called, from
 * the last page back to the first. A finger on it holds the turning until it is lifted.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Milliseconds between turns; setInterval changes the next delay but not one already pending.
     */
    private long interval = 3000;
    private boolean autoScroll;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With zero or one page there is nothing to turn, but the runnable still reposts, so
            // pages added later start moving.
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps to the start: with 4 pages, item 3 goes to (3 + 1) % 4 = 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps repeated starts from stacking chains that would turn faster.
        removeCallbacks(turn);
        postDelayed(turn, interval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A down stops turning even before startAutoScroll was ever called; up or cancel
            // restarts only once it was.
            removeCallbacks(turn);
        } else if (autoScroll && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain once off screen, so no turns are queued for a detached view.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
