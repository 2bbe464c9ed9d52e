/*
 * Drives ScanCodeActivity's decoding with a small state machine on the main looper and a separate
 * decode thread. The constructor needs the host's camera to be open already: it starts the
 * preview, and since state begins at SUCCESS, restartPreviewAndDecode switches to PREVIEW and asks
 * for the first frame. Each frame is decoded on decodeThread, and the result comes back to this
 * handler as DECODE_SUCCEEDED or DECODE_FAILED. A failure asks for another frame only while the
 * state is PREVIEW. The static decode is also used by ZXingView.
 */
package com.dranodor.ypyt.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dranodor.ypyt.activity.ScanCodeActivity;

import com.dranodor.ypyt.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a scanning screen's decoding. Made once the camera is open, it starts the preview and
 * hands preview frames, one at a time, to a decoding thread; the first frame that decodes goes
 * to the screen's handleDecode (with a gray picture of the decoded square) and no more frames are
 * taken until message RESTART_PREVIEW (8). quitSynchronously stops the preview and the thread.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Public so the host can send it to scan again after a result.
     */
    public static final int RESTART_PREVIEW = 8;
    /**
     * Private codes, distinct from RESTART_PREVIEW, so one switch can tell all the messages apart.
     */
    private static final int DECODE = 1, DECODE_SUCCEEDED = 6, DECODE_FAILED = 7;
    private static final String BARCODE = "barcode";

    /**
     * PREVIEW means a frame is requested or being decoded. SUCCESS means a result was handed over
     * and decoding waits for RESTART_PREVIEW. DONE means quit, and every later message is ignored.
     */
    private enum State { PREVIEW, SUCCESS, DONE }

    /** The scanning screen this handler works for. */
    private final ScanCodeActivity host;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decoder;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Starts at SUCCESS so that the constructor's restartPreviewAndDecode passes its check.
     */
    private State state = State.SUCCESS;

    /** decodeFormats null or empty: every format zxing reads; characterSet null: zxing's guess. */
    public CaptureActivityHandler(ScanCodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        host = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // An empty list is treated like null, so the reader is not limited to an empty set of
        // formats.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        // Frames arrive here on the decode thread, with arg1 and arg2 carrying width and height as
        // CameraManager.requestPreviewFrame sets them.
        decoder = new Handler(decodeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
                return true;
            }
        });
        host.getCameraManager().startPreview();
        restartPreviewAndDecode();
    }

    /** The text zxing reads in the luminance source, or null. */
    public static Result decode(MultiFormatReader reader, LuminanceSource source) {
        try {
            // HybridBinarizer turns the luminance into black and white. decodeWithState uses the
            // hints already set by setHints instead of taking new ones per call.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException notFound) {
            // Any ReaderException (code not found, checksum or format error) counts as no code.
            return null;
        } finally {
            // Runs on success and failure alike, so each call starts from a clean reader.
            reader.reset();
        }
    }

    /** On the decoding thread. */
    private void decodeFrame(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.buildLuminanceSource(data, width, height);
        Result result = decode(reader, source);
        if (result == null) {
            // obtainMessage on this handler targets the main looper, so the result crosses back to
            // the main thread.
            obtainMessage(DECODE_FAILED).sendToTarget();
            return;
        }
        Message message = obtainMessage(DECODE_SUCCEEDED, result);
        Bundle bundle = new Bundle();
        // renderThumbnail gives a reduced grayscale picture of the decoded square, which the host
        // receives alongside the Result.
        bundle.putParcelable(BARCODE, Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        message.setData(bundle);
        message.sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                // A result that arrives after quitSynchronously, or after an earlier success, is
                // dropped.
                if (state == State.PREVIEW) {
                    state = State.SUCCESS;
                    host.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable(BARCODE));
                }
                break;
            case DECODE_FAILED:
                if (state == State.PREVIEW) {
                    // Retries only in PREVIEW; after DONE the preview is stopped and no frame is
                    // asked for.
                    host.getCameraManager().requestPreviewFrame(decoder, DECODE);
                }
                break;
        }
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            host.getCameraManager().requestPreviewFrame(decoder, DECODE);
            // Redraws the scan box as scanning resumes.
            host.drawViewfinder();
        }
    }

    public void quitSynchronously() {
        // Set first, so messages already queued on the main thread are ignored.
        state = State.DONE;
        host.getCameraManager().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most half a second for a decode in progress. An interrupt is passed on by
            // restoring the thread's interrupt flag.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops any results the decode thread posted before it stopped.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
