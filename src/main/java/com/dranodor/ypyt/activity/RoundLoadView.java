/*
 * Draws rings that spread out from the view's centre and fade, and redraws itself every frame.
 * Each ring is a pair of entries at the same index in alphas and radii, stored as strings and
 * parsed on each draw.
 */
package com.dranodor.ypyt.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RoundLoadView extends View {
	private List<String> alphas, radii;
	private int maxRadius = 600;
	private boolean running = true;
	private Paint paint;

	public RoundLoadView(Context context) {
		super(context);
		initialize();
	}

	public RoundLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public RoundLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize() {
		this.alphas = new ArrayList<>();
		this.radii = new ArrayList<>();
		this.paint = new Paint();
		this.paint.setColor(0x59CCF5);
		this.alphas.add("255");
		this.radii.add("0");
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setBackgroundColor(Color.TRANSPARENT);
		for (int i = 0; i < alphas.size(); i++) {
			int alpha = Integer.parseInt(alphas.get(i));
			int radius = Integer.parseInt(radii.get(i));
			this.paint.setAlpha(alpha);
			// The drawn radius is the stored one plus 60, so a new ring starts at 60 pixels.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius + 60, this.paint);
			// Each frame, a running ring fades by 1 and grows by 2. Starting from 255, alpha
			// reaches 0 after 255 frames at a stored radius of 510, before maxRadius 600 would
			// stop it.
			if (this.running && alpha > 0 && radius <= this.maxRadius) {
				this.alphas.set(i, (alpha - 1) + "");
				this.radii.set(i, (radius + 2) + "");
			}
		}
		int lastRadius = Integer.parseInt(this.radii.get(this.radii.size() - 1));
		// A new ring starts when the newest reaches 600 / 6 = 100, which is every 50 frames.
		if (this.running && lastRadius == this.maxRadius / 6) {
			this.alphas.add("255");
			this.radii.add("0");
		}
		// At six rings the oldest is dropped, about 250 frames after it started, with alpha near
		// 5.
		if (this.running && this.radii.size() == 6) {
			this.radii.remove(0);
			this.alphas.remove(0);
		}
		// Requesting another draw from onDraw keeps the animation running without a timer.
		invalidate();
	}

}
