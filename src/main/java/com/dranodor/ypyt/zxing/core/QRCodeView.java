/*
 * Ties a SurfaceView preview, a ViewfinderView overlay and a CameraManager into one scanner view.
 * The camera opens only once startCamera has been called and the surface exists; whichever of the
 * two comes second calls openCamera. Frames flow from the camera to the worker thread
 * (handleMessage measures brightness, then calls processData) and back to the main thread
 * (onFrame). onFrame either reports a result or requests the next frame, so at most one frame is
 * in flight. Clearing camera or spotting makes onFrame drop late frames and ends the loop.
 */
package com.dranodor.ypyt.zxing.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dranodor.ypyt.zxing.camera.CameraManager;
import com.dranodor.ypyt.zxing.view.ViewfinderView;

/**
 * A camera scanner in a view: the preview with a scan box over it. startCamera opens the back
 * camera once the preview surface exists; while spotting, preview frames go one at a time to a
 * worker thread that decodes them (processData) and measures their brightness. The Delegate
 * hears, on the main thread, of the first text read (spotting then stops until startSpot), of
 * each change between a dark and a lit picture, and of a camera that does not open.
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Handler.Callback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /** A frame whose average luma (0..255) is below this counts as dark. */
    private static final int DARK_LUMA = 60;
    /**
     * Message code for the frames that CameraManager sends to the decoder handler.
     */
    private static final int FRAME = 1;
    private final SurfaceView preview;
    private final ViewfinderView scanBox;
    /**
     * Worker results are posted here, so the Delegate calls and the view's state changes happen on
     * the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Made on the first frame request and kept until destroy, so stopCamera followed by
     * startCamera reuses the same thread.
     */
    private HandlerThread worker;
    private Handler decoder;
    private CameraManager camera;
    private Delegate delegate;
    private boolean surfaceReady, spotting;
    /**
     * null until the first frame is measured, so the first frame always reports its brightness;
     * after that only changes are reported.
     */
    private Boolean dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        scanBox = new ViewfinderView(context, null);
        // Hidden until startSpotAndShowRect, and hidden again by stopCamera.
        scanBox.setVisibility(GONE);
        addView(preview);
        addView(scanBox);
        preview.getHolder().addCallback(this);
    }

    /** The text in the framing square of an NV21 preview frame, or null. On the worker thread. */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ViewfinderView getScanBoxView() {
        return scanBox;
    }

    public void startCamera() {
        // A second call while a camera exists does nothing; stopCamera must clear the camera
        // before it can be opened afresh.
        if (camera == null) {
            camera = new CameraManager(getContext());
            scanBox.setCameraManager(camera);
            // If the surface is not ready yet, surfaceCreated opens the camera later.
            if (surfaceReady) {
                openCamera();
            }
        }
    }

    private void openCamera() {
        try {
            camera.openDriver(preview.getHolder());
            camera.startPreview();
            // Does nothing unless startSpot came first; otherwise a later startSpot starts the
            // frame loop.
            requestFrame();
        } catch (Exception e) {
            // Any failure, including a missing back camera, leaves camera null. startCamera can
            // then try again, and onFrame ignores late frames.
            camera.closeDriver();
            camera = null;
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    /** Closes the camera and hides the scan box. */
    public void stopCamera() {
        // Cleared first, so a frame still being decoded is ignored by onFrame.
        spotting = false;
        scanBox.setVisibility(GONE);
        if (camera != null) {
            camera.closeDriver();
            camera = null;
        }
    }

    public void startSpot() {
        spotting = true;
        requestFrame();
    }

    public void startSpotAndShowRect() {
        scanBox.setVisibility(VISIBLE);
        startSpot();
    }

    public void destroy() {
        stopCamera();
        delegate = null;
        if (worker != null) {
            // Quits the worker's looper. A frame already being decoded still finishes, but onFrame
            // drops its result because the camera is gone.
            worker.quit();
            worker = null;
        }
    }

    private void requestFrame() {
        if (camera != null && spotting) {
            // Created lazily here. decoder is the worker's Handler, and this view's handleMessage
            // does the work.
            if (worker == null) {
                worker = new HandlerThread("QRCodeView");
                worker.start();
                decoder = new Handler(worker.getLooper(), this);
            }
            // One frame per request: onFrame asks again only after a miss, so frames never queue
            // up on the worker.
            camera.requestPreviewFrame(decoder, FRAME);
        }
    }

    /** A preview frame, on the worker thread. */
    @Override
    public boolean handleMessage(Message message) {
        byte[] data = (byte[]) message.obj;
        int width = message.arg1, height = message.arg2;
        long sum = 0;
        // Samples about 1000 luma bytes evenly from the Y plane, which fills the first
        // width*height bytes of an NV21 frame.
        int step = Math.max(1, width * height / 1000);
        for (int i = 0; i < width * height; i += step) {
            sum += data[i] & 0xff;
        }
        // The divisor is the number of samples. For 640 x 480, step = 307200/1000 = 307 and
        // (307200+306)/307 = 1001, the same count the loop takes. An average below 60 counts as
        // dark.
        final boolean isDark = sum / ((width * height + step - 1) / step) < DARK_LUMA;
        // Decoding runs after measuring, on the same thread, so both results reach the main thread
        // together in one post.
        final String text = processData(data, width, height);
        main.post(new Runnable() {
            @Override
            public void run() {
                onFrame(text, isDark);
            }
        });
        return true;
    }

    private void onFrame(String text, boolean isDark) {
        // Frames that arrive after stopCamera, after a success, or with no delegate are dropped.
        // No new frame is requested, which ends the loop.
        if (camera == null || !spotting || delegate == null) {
            return;
        }
        if (dark == null || dark != isDark) {
            dark = isDark;
            delegate.onCameraAmbientBrightnessChanged(isDark);
        }
        if (text != null) {
            // Spotting stops before the callback, so the delegate may call startSpot inside it to
            // scan again.
            spotting = false;
            delegate.onScanQRCodeSuccess(text);
        } else {
            // A frame with no code keeps the loop going with the next frame.
            requestFrame();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Remembered so that a later startCamera can open the camera at once.
        surfaceReady = true;
        if (camera != null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            // Closes the camera but keeps the manager. The next surfaceCreated then reopens it,
            // restarts the preview and, if spotting is still set, resumes the frame loop.
            camera.closeDriver();
        }
    }
}
