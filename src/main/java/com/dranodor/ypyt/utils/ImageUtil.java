/*
 * Helpers for images: encoding a Bitmap as PNG bytes, deriving two URL variants from an image
 * server URL by string operations, and computing a display size that fits an image inside a box
 * while keeping its aspect ratio. The size is returned as an ImageParam.
 */
package com.dranodor.ypyt.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    public static byte[] Bitmap2Bytes(Bitmap b) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 here.
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static String getBigImageUrl(String imageServerUrl) {

        try {
            // Removes everything from the last '_' up to the extension. For example, "x/p_m.jpg"
            // gives head "x/p" and tail ".jpg", so the result is "x/p.jpg". A URL without '_' or
            // '.' makes substring throw, and the method returns null.
            String head = imageServerUrl.substring(0, imageServerUrl.lastIndexOf('_'));
            String tailQuality = imageServerUrl.substring(imageServerUrl.lastIndexOf('.'), imageServerUrl.length());

            return head + tailQuality;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSmallImageUrl(String imageServerUrl) {

        String smallImageUrl = null;
        try {
            smallImageUrl = imageServerUrl + "?imageView2/0/w/200/h/200";

        } catch (Exception e) {
        }
        return smallImageUrl;
    }

    public static ImageParam getRatioImageParam(int originalWidth, int originalHeight, int showWidth, int showHeight) {

        float widthFactor = originalWidth / (float) showWidth;
        float heightFactor = originalHeight / (float) showHeight;

        int heightp = originalHeight;
        int widthp = originalWidth;
        // Scales by the larger shrink factor so that both sides fit. For example, 400x200 shown in
        // 100x100 gives factors 4 and 2, so the result is 100 wide and 200/4 = 50 high.
        if (widthFactor > heightFactor) {

            heightp = (int) (originalHeight / widthFactor);
            widthp = showWidth;
        } else {

            widthp = (int) (originalWidth / heightFactor);
            heightp = showHeight;
        }

        return new ImageParam(widthp, heightp);
    }

    public static class ImageParam {

        /**
         * The constructor is package-private, so only code in this package creates instances.
         */
        ImageParam(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int width;
        public int height;
    }
}
