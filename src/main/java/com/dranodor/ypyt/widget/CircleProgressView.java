/*
 * Draws a gray full ring as the track, a blue arc over it sweeping progress / MAX of the circle,
 * and the whole-number percentage centred inside. setProgress clamps the value and redraws.
 */
package com.dranodor.ypyt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dranodor.ypyt.R;

/**
 * A ring that fills clockwise from the top as setProgress rises, with the percentage in its
 * middle. Full is MAX: the binding page raises the progress once a second for 60 seconds.
 */
public class CircleProgressView extends View {
    private static final int MAX = 60;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(6 * density);
        track.setColor(getResources().getColor(R.color.color_b5b9cb));
        // set copies the track's stroke style and width, so both rings line up; only the colour
        // and the round cap differ.
        arc.set(track);
        arc.setColor(getResources().getColor(R.color.color_3664dc));
        arc.setStrokeCap(Paint.Cap.ROUND);
        text.setColor(getResources().getColor(R.color.color_3664dc));
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(20 * density);
    }

    public void setProgress(int progress) {
        // Clamped to 0..MAX: 75 becomes 60 and -3 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the stroke, which is centred on the oval's edge,
        // inside the view.
        float inset = track.getStrokeWidth();
        // Using the smaller side gives a circle centred in a view that is not square.
        float size = Math.min(getWidth(), getHeight());
        bounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawOval(bounds, track);
        // -90 starts at twelve o'clock: progress 15 sweeps 360 * 15 / 60 = 90 degrees, a quarter
        // ring.
        canvas.drawArc(bounds, -90, 360f * progress / MAX, false, arc);
        // Integer division rounds down, so progress 7 shows 7 * 100 / 60 = 11%; subtracting half
        // of ascent plus descent centres the text vertically.
        canvas.drawText(progress * 100 / MAX + "%", bounds.centerX(), bounds.centerY() - (text.ascent() + text.descent()) / 2, text);
    }
}
