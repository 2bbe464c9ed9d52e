/*
 * Displays a QR code for sharing a device: onCreate builds a share-page address from the
 * "deviceToken" extra, and createQrCode renders it into a 180 by 180 bitmap in the image view.
 * parseData also reacts to a removeDevice reply by posting RefreshEvent(3) and showing a deleted
 * notice.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.receiver.RefreshEvent;

import de.greenrobot.event.EventBus;

import java.util.Hashtable;

public class ShareDevicesActivity extends TaskActivity {
    ImageView qrImageView;
    int qrWidth = 180;
    int qrHeight = 180;

    /**
     * Empty or null content returns early and leaves the image view blank; an encoding failure is
     * printed and likewise leaves it blank.
     */
    public void createQrCode(String content) {
        try {
            // 内容为空时不生成
            if (content == null || "".equals(content) || content.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            //把输入的文本转为二维码
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[qrWidth * qrHeight];
            // Rows are packed one after another, so the module at x=2, y=1 lands at index 1*180+2
            // = 182. Set modules become opaque black and the rest opaque white.
            for (int j = 0; j < qrHeight; j++) {
                for (int i = 0; i < qrWidth; i++) {
                    if (matrix.get(i, j)) {
                        pixels[j * qrWidth + i] = 0xff000000;
                    } else {
                        pixels[j * qrWidth + i] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
                    Bitmap.Config.ARGB_8888);
            //pixels[]里面的像素根据二维码的信息按照上述方法转换的像素
            //并选择哪部分用来生成bitmap,我这里是全部
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            qrImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_share_devices);
        setTitle(context.getResources().getString(R.string.Share_Devices_title));
        Intent intent = getIntent();
        String deviceToken = intent.getStringExtra("deviceToken");
        String content = "";
        // A token that already begins with "?" is appended as a ready query string. Anything else,
        // including an empty or null token, is added after a "?token=" parameter.
        if (!TextUtils.isEmpty(deviceToken) && deviceToken.startsWith("?")) {
            content = "http://www.shareddevices.example/app/share/deviceShare.html" + deviceToken;
        } else {
            content = "http://www.shareddevices.example/app/share/deviceShare.html?token=" + deviceToken;
        }
        qrImageView = findViewById(R.id.iv_zxing_pic);
        createQrCode(content);
    }

    @Override
    public void parseData(String methodName, BaseResult result) {
        super.parseData(methodName, result);
        if (methodName.equals("removeDevice")) {
            // RefreshEvent(3) is the same event MedicnManagerActivity posts after loading its
            // device list.
            EventBus.getDefault().post(new RefreshEvent(3));
            Toast(context.getResources().getString(R.string.Delete_successfully));
        }
    }

}
