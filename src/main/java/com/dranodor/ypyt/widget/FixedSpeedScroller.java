/*
 * Overrides both startScroll forms to replace any requested duration with DURATION milliseconds.
 */
package com.dranodor.ypyt.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll takes the same time, whatever the distance; set into a
 * ViewPager's mScroller it fixes the speed of a page change.
 */
public class FixedSpeedScroller extends Scroller {
    private static final int DURATION = 400;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the caller computed, for example a longer one for a distant page, is
        // ignored.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this, the four-argument form would use Scroller's default duration.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
