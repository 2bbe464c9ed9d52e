/*
 * Turns picked or taken pictures into files and compact JPEG bytes. uri2StringPath gives a
 * readable path for a picked uri, copying content uris into the folder from getCacheDir.
 * decodeBitmap then reads such a path and shrinks the picture, and saveBitmapAsJpeg writes an
 * in-memory bitmap into the same folder. New files are named by the current millisecond from
 * Const.getCurrentTime.
 */
package com.dranodor.ypyt.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {

    /** Longest side, in pixels, of a decoded picture. */
    private static final int MAX_SIDE = 800;

    /** The app's cache folder: the external one when there is one, else the internal one. */
    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }

    /**
     * A file path for a picked picture: the path of a file uri, else a copy of the content in the
     * cache folder. Null when it can't be read.
     */
    public static String uri2StringPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(getCacheDir(context), Const.getCurrentTime() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            ZipUtils.copy(in, out, new byte[8 * 1024]);
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The picture at path, scaled down to MAX_SIDE at most, as JPEG bytes; null when unreadable. */
    public static byte[] decodeBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size and allocates no pixels, so even a very
        // large picture costs little here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When the file can't be read the bounds stay at -1, the loop below never runs, and the
        // second decode returns null.
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size while half the sampled side still reaches MAX_SIDE. For a
        // 4000-pixel side: 2000 → 2, 1000 → 4, then 500 stops, so the picture decodes at 1000
        // pixels. Only powers of two are used, so the decoded side stays below twice MAX_SIDE.
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Saves the bitmap as a JPEG in the cache folder; its path, or null with no bitmap. */
    public static String saveBitmapAsJpeg(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getCacheDir(context), Const.getCurrentTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
