/*
 * Runs a QR scan screen on a ZXingView that reports back through the QRCodeView.Delegate
 * callbacks. On API 23 and above, onCreate requests a batch of permissions. onStart starts the
 * camera and recognition, onStop stops the camera, and the permission result restarts the camera
 * once CAMERA is granted. A scan whose text splits on "=" with a first part containing the device
 * share page address stores the token and posts scanBandDevice; any other text opens a
 * rescan-or-leave dialog. Server success opens SuccessActivity with the token, and both success
 * and failure close this screen.
 */
package com.dranodor.ypyt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.zxing.ZXingView;
import com.dranodor.ypyt.zxing.core.QRCodeView;

import java.util.HashMap;

public class ScanQrCodeActivity extends TaskActivity implements QRCodeView.Delegate {
    private static final String TAG = ScanQrCodeActivity.class.getSimpleName();
    /**
     * All requested together with request code 1000; only CAMERA is checked when the result
     * arrives.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
    };
    private ZXingView zxingView;
    /**
     * Empty until a share code is scanned; parseData forwards it to SuccessActivity.
     */
    private String deviceToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.scan_qrcode_activity);
        setTitle(R.string.Scan_Code);
        zxingView = findViewById(R.id.zxingview);
        zxingView.setDelegate(this);

        requestCameraPermissions();
    }

    private void requestCameraPermissions() {
        // Runtime permission requests exist only from Android M; on older versions nothing is
        // requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1000);
        }
    }

    /** The camera could not open in onStart before the grant; it opens once the camera is allowed. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the current CAMERA state instead of grantResults, so denials of the other
        // permissions in the batch don't stop the camera.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            zxingView.startCamera();
        }
    }

    @Override
    protected void onDestroy() {
        // The scanner view is destroyed before the base class finishes its own teardown.
        zxingView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        zxingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        zxingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        zxingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        vibrate();

        // Same split rule as the device share check elsewhere: "page=ab12" yields token "ab12",
        // and text without "=" goes to the dialog.
        String[] results = result.split("=");
        if (results != null && results.length > 1) {
            if (results[0].contains("http://www.shareddevices.example/app/share/deviceShare.html")) {
                // Kept in a field because parseData needs it after the request completes.
                deviceToken = results[1];

                params = new HashMap<String, String>();
                params.put("isband", "1");
                params.put("devicetoken", deviceToken);
                // Recognition is not restarted on this path; parseData and parseError both close
                // the screen.
                post("scanBandDevice", true, false, BaseResult.class);
                return;
            }
        }

        // 不是设备分享二维码，提示重新扫描
        showScanTipDialog();
    }

    private void showScanTipDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        dialog.getWindow().setContentView(R.layout.dialog_scan_tip);
        dialog.getWindow().findViewById(R.id.tv_login_ok).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Resumes recognition on the running camera without reopening it.
                zxingView.startSpot();
                dialog.dismiss();

            }
        });
        dialog.getWindow().findViewById(R.id.tv_login_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态
        String tipText = zxingView.getScanBoxView().getTipText();
        // The leading newline puts the dark-environment tip on its own line under the existing
        // tip.
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            // The contains test appends the tip only once across repeated dark reports.
            if (!tipText.contains(ambientBrightnessTip)) {
                zxingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts from the tip's first occurrence to the end: "Scan" plus the tip becomes
                // "Scan" again.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                zxingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only logs; the user gets no message when the camera fails to open.
        Log.e(TAG, "打开相机出错");
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }


    @Override
    public void parseData(String url, BaseResult result) {
        super.parseData(url, result);
        Toast(getResources().getString(R.string.Share_success));
        Intent intent = new Intent(ScanQrCodeActivity.this, SuccessActivity.class);
        // SuccessActivity reads this "deviceToken" extra.
        intent.putExtra("deviceToken", deviceToken);
        startActivity(intent);
        finish();
    }

    @Override
    protected void parseError(String url, BaseResult result) {
        super.parseError(url, result);
        Toast(getResources().getString(R.string.Share_failed));
        // A failed binding closes the screen rather than allowing a rescan.
        finish();
    }
}
