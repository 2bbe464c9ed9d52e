/*
 * Wraps the legacy android.hardware.Camera for both scanners. openDriver must come before
 * startPreview, and requestPreviewFrame does nothing unless the preview is running. Each request
 * delivers exactly one frame to a Handler, so callers must ask again after every frame.
 * framingRect is a pure function shared by the decoder, which passes frame sizes, and by the
 * viewfinder, which passes view sizes. The methods that touch the camera are synchronized on the
 * manager.
 */
package com.dranodor.ypyt.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The back camera as the scanners use it: opened onto a preview surface, turned for the portrait
 * scanning screens, and asked for one preview frame at a time. Only the square in the middle of
 * a frame (framingRect) is decoded; the viewfinder draws the same square.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    private Camera camera;
    /**
     * Read once per openDriver; every frame handed out is labelled with this size.
     */
    private Camera.Size previewSize;
    /**
     * True between startPreview and stopPreview or closeDriver. It guards against double starts
     * and against frame requests on a stopped camera.
     */
    private boolean previewing;

    public CameraManager(Context context) {
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A camera that is still open is kept; only the surface and the orientation are set again.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // 90 degrees turns the sensor picture upright on the portrait screens. This changes only
        // the display, not the bytes of the preview frames.
        camera.setDisplayOrientation(90);
        previewSize = camera.getParameters().getPreviewSize();
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Releasing the camera also ends its preview, so the flag is cleared here too;
            // otherwise a later startPreview would be skipped.
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the callback first drops a pending one-shot request, so the camera delivers
            // no frame that was asked for before the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what: obj the NV21 bytes, arg1 and
     * arg2 the frame's width and height.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // The size is captured now, so the message carries the size that was current when the
            // frame was requested.
            final Camera.Size size = previewSize;
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The raw bytes are handed over as they are; from here on the receiving
                    // handler's thread works on them.
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /** The square, 5/8 of the shorter side, in the middle of an area of the given size. */
    public static Rect framingRect(int width, int height) {
        // Example: 480 x 640 gives side 480*5/8 = 300, left (480-300)/2 = 90 and top (640-300)/2 =
        // 170, so the rect runs from 90,170 to 390,470. Multiplying before dividing keeps integer
        // precision.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2, top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** The framing square of an NV21 preview frame, for the decoder. */
    public static PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = framingRect(width, height);
        // The last argument, false, means the crop is not mirrored horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
