/*
 * Draws the scan overlay in onDraw from its own size. It calls CameraManager.framingRect on the
 * view's width and height, dims the four strips around the square, outlines the square and writes
 * the tip lines below it. The setters invalidate, so changes show on the next draw; drawViewfinder
 * only forces a redraw.
 */
package com.dranodor.ypyt.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.zxing.camera.CameraManager;

/**
 * The scan box over the camera preview: the framing square (CameraManager.framingRect) with the
 * rest dimmed, and a tip text under it. Nothing shows until a CameraManager is set.
 */
public class ViewfinderView extends View {
    private final Paint mask = new Paint(), frame = new Paint(), tip = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private String tipText;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Black at alpha 0x99 (153 of 255), so the preview still shows through, dimmed.
        mask.setColor(0x99000000);
        frame.setColor(getResources().getColor(R.color.color_3664dc));
        frame.setStyle(Paint.Style.STROKE);
        // Sizes are given in dp and multiplied by density, so the stroke and text look the same
        // size on every screen.
        frame.setStrokeWidth(3 * density);
        tip.setColor(Color.WHITE);
        tip.setTextSize(14 * density);
        tip.setTextAlign(Paint.Align.CENTER);
        tipText = context.getString(R.string.scan_tip);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing, not even the mask, until setCameraManager has been called.
        if (cameraManager == null) {
            return;
        }
        int width = getWidth(), height = getHeight();
        Rect box = CameraManager.framingRect(width, height);
        // The top and bottom strips span the full width and the side strips only the square's
        // height, so the four cover everything outside the box without overlap.
        canvas.drawRect(0, 0, width, box.top, mask);
        canvas.drawRect(0, box.top, box.left, box.bottom, mask);
        canvas.drawRect(box.right, box.top, width, box.bottom, mask);
        canvas.drawRect(0, box.bottom, width, height, mask);
        canvas.drawRect(box, frame);
        // The first baseline sits two text sizes below the square. Each further tip line, split at
        // newlines, goes 1.4 text sizes lower.
        float y = box.bottom + tip.getTextSize() * 2;
        for (String line : tipText.split("\n")) {
            canvas.drawText(line, width / 2f, y, tip);
            y += tip.getTextSize() * 1.4f;
        }
    }
}
