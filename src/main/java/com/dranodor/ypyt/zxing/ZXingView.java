/*
 * Decodes one camera preview frame for QRCodeView. processData cuts the framing square out of the
 * NV21 bytes with CameraManager.buildLuminanceSource, then runs this view's zxing reader on it
 * through CaptureActivityHandler.decode, which also resets the reader after each try.
 */
package com.dranodor.ypyt.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.dranodor.ypyt.zxing.camera.CameraManager;
import com.dranodor.ypyt.zxing.core.QRCodeView;
import com.dranodor.ypyt.zxing.decoding.CaptureActivityHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QRCodeView that reads QR codes with zxing.
 */
public class ZXingView extends QRCodeView {
    /**
     * One reader per view, used in the shown code only by processData, so its hints are set once
     * here and stay fixed.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are tried, and their bytes are read as UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        Result result = CaptureActivityHandler.decode(reader, CameraManager.buildLuminanceSource(data, width, height));
        // A frame without a readable code gives null, which QRCodeView takes as a miss and then
        // asks for the next frame.
        return result == null ? null : result.getText();
    }
}
