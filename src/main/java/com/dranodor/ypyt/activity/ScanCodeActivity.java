/*
 * Runs a camera QR scan screen built on a CameraManager, a CaptureActivityHandler that drives
 * decoding, and a ViewfinderView overlay. Each onResume builds a new CameraManager. It opens the
 * camera at once if the preview surface already exists, or else from surfaceCreated once the
 * surface appears. initCamera then creates the handler, and decoded results come back through
 * handleDecode. That method beeps or vibrates and hands the text to showScanResult, which either
 * posts a friendBand request for a device share token or offers to rescan or leave. onPause stops
 * the handler and closes the camera driver, so the next resume starts from a clean camera state.
 */
package com.dranodor.ypyt.activity;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.zxing.camera.CameraManager;
import com.dranodor.ypyt.zxing.decoding.CaptureActivityHandler;
import com.dranodor.ypyt.zxing.decoding.InactivityTimer;
import com.dranodor.ypyt.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Scans a device share QR code with the camera and submits the friend binding
 * for the scanned device.
 */
public class ScanCodeActivity extends TaskActivity implements Callback {
    /**
     * True only between surfaceCreated and surfaceDestroyed; onResume reads it to decide whether
     * the camera can open now or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Recomputed on every onResume from the ringer mode, so the beep follows the current silent or
     * vibrate setting.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Null until initCamera succeeds, and nulled again in onPause, so getHandler and
     * restartPreviewAfterDelay must tolerate null.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    private InactivityTimer inactivityTimer;
    /**
     * Built at most once by initBeepSound, left null when the beep is off or the asset fails to
     * load, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Replaced with a new instance on every onResume; the viewfinder is handed the same instance
     * so both use one camera.
     */
    CameraManager cameraManager;

    /**
     * Rewinds the beep sound after it has played.
     */
    private final OnCompletionListener beepCompletionListener = new OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // Rewinding here lets the next start() play the whole beep again instead of starting
            // at the end.
            mp.seekTo(0);
        }
    };
    /**
     * Reset to null in onResume and passed to CaptureActivityHandler when initCamera creates it.
     */
    private String characterSet;
    private Vector<BarcodeFormat> decodeFormats;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation callback opens the camera; when the surface already exists,
        // onResume opens it instead.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is closed in onPause.
        hasSurface = false;

    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while paused or when the camera failed to open.
     */
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Binds the shared device when the scanned text is a device share link,
     * otherwise shows a dialog to scan again or leave.
     */
    private void showScanResult(Result result) {

        // Splits on every "=": "page=ab12" gives ["page","ab12"]; text with no "=" gives one
        // element and falls through to the dialog; "page=ab=c" keeps only "ab" as the token.
        String[] results = result.getText().split("=");
        if (results != null && results.length > 1) {
            // A contains test, so extra text before the device share page address still matches.
            if (results[0].contains("http://www.shareddevices.example/app/share/deviceShare.html")) {
                String devicetoken = results[1];

                // 分享绑定
                params = new HashMap<String, String>();
                params.put("isband", "1");
                params.put("devicetoken", devicetoken);
                post("friendBand", true, false, BaseResult.class);
                // Skips the dialog; on this path the only later preview restart is the one in
                // parseError.
                return;
            }
        }

        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content when shown and would overwrite a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        dialog.getWindow().setContentView(R.layout.dialog_scan_tip);
        dialog.getWindow().findViewById(R.id.tv_login_ok).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A zero delay queues RESTART_PREVIEW at once, so scanning resumes as the dialog
                // closes.
                restartPreviewAfterDelay(0);
                dialog.dismiss();

            }
        });
        dialog.getWindow().findViewById(R.id.tv_login_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel leaves the scan screen entirely.
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_capture);
        setTitle(R.string.Scan_Code);

        surfaceView = findViewById(R.id.preview_view);
        viewfinderView = findViewById(R.id.viewfinder_view);
        // Keeps the display awake while the user aims the camera.
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        // No surface exists yet, so the first onResume registers the surface callback instead of
        // opening the camera.
        hasSurface = false;
        // Notified on every decode and cancelled in onDestroy.
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onDestroy() {
        // Timer and beep player are torn down before the base class's own destroy work.
        inactivityTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Marks the result cancelled so a caller that started this screen for a result sees no
            // scan.
            setResult(RESULT_CANCELED);
            finish();
            // Focus and camera hardware keys are consumed so the system does not act on them
            // during scanning.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // handle these buttons..
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped before the driver closes, and nulling it lets initCamera build a
        // fresh one on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //屏幕方向
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A new manager is needed because onPause closed the previous driver.
        cameraManager = new CameraManager(getApplication());
        viewfinderView.setCameraManager(cameraManager);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The surface survives a pause when hasSurface is still true, so the camera opens
        // immediately; otherwise opening waits for surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer type was required for camera preview surfaces on early Android versions
            // and is ignored by later ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes both turn the beep off.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Does nothing when the player already exists or the beep is off.
        initBeepSound();
        vibrate = true;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Any open failure returns with no handler, so nothing is decoded until the camera opens
        // on a later resume or surface creation.
        try {
            cameraManager.openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept rather than replaced.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        showScanResult(rawResult);

    }

    /**
     * Delay is in milliseconds; the call is ignored while the handler is null, for example while
     * paused.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(CaptureActivityHandler.RESTART_PREVIEW, delayMS);
        }
    }

    private void initBeepSound() {

        if (playBeep && mediaPlayer == null) {
            // Makes the hardware volume keys adjust the music stream, the same stream the beep
            // plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file;
            try {
                file = getAssets().openFd("qrbeep.ogg");
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                // The asset descriptor is closed as soon as setDataSource has returned.
                file.close();
                // Plays at one tenth of full volume on both channels.
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A null player makes playBeepSoundAndVibrate skip the sound while still
                // vibrating.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds.
            vibrator.vibrate(200);
        }
    }

    @Override
    public void parseData(String url, BaseResult result) {
        super.parseData(url, result);
        // On success only a toast is shown; the preview is not restarted and the screen stays
        // open.
        Toast(getResources().getString(R.string.Share_success));
    }

    @Override
    protected void parseError(String url, BaseResult result) {
        super.parseError(url, result);
        // On failure the preview restarts immediately so another code can be scanned.
        restartPreviewAfterDelay(0);
        Toast(getResources().getString(R.string.Share_failed));
    }


}
