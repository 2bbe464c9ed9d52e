/*
 * Decodes the named image, shrunk so its longest side is at most MAX_SIDE, and hands it to
 * CropView. CropView fits the picture to the screen and keeps a square frame on it. On confirm,
 * the pixels under the frame are scaled to OUT_SIDE square and written as a quality-90 JPEG, named
 * by the current time, into the cache folder. All crop state lives in CropView, updated by touch
 * events and onSizeChanged.
 */
package com.dranodor.ypyt.widget.cropview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dranodor.ypyt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture to a square. Started with the extra "bitmap", the path of an image file; the
 * user drags the square frame over the part to keep and confirms. The result (RESULT_OK) holds
 * the extra "path": a JPEG of the cropped square in the cache folder. Cancel, or a file that
 * does not decode, ends with RESULT_CANCELED. The views are built here, without a layout.
 */
public class CropActivity extends Activity implements View.OnClickListener {
    /** The longest side the picture is decoded at, and the side of the saved square at most. */
    private static final int MAX_SIDE = 1024, OUT_SIDE = 480;
    /**
     * Stays null when decoding fails, because the activity then finishes before any view exists.
     */
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra also gives null and ends the same way.
        Bitmap bitmap = decode(getIntent().getStringExtra("bitmap"));
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = new CropView(this, bitmap);
        Button cancel = new Button(this);
        // Ids from R let onClick tell the two buttons apart.
        cancel.setId(R.id.cancel);
        cancel.setText(R.string.Cancel);
        Button ok = new Button(this);
        ok.setId(R.id.ok);
        ok.setText(R.string.confirm);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        LinearLayout buttons = new LinearLayout(this);
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, half);
        buttons.addView(ok, half);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(cropView);
        // Added after cropView, so the buttons are drawn over the bottom of the picture and get
        // the touches there first.
        root.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the longest side stays above MAX_SIDE. A 4000 by 3000 image
        // gives 2000, then 1000, so sample 4 and about 1000 by 750. Sizes that are not positive
        // end the loop at once.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            Bitmap square = Bitmap.createScaledBitmap(cropView.crop(), OUT_SIDE, OUT_SIDE, true);
            // Each confirm gets a new name, so an earlier result's path is not overwritten.
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // RESULT_OK is set inside the try; an IOException from opening or closing the file
                // replaces it with RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        // Every click ends the activity, so each run returns exactly one result.
        finish();
    }

    /**
     * Shows the picture fitted into the view, dimmed outside a square frame that follows the
     * finger; crop() returns the picture's pixels under the frame.
     */
    static class CropView extends View {
        private final Bitmap bitmap;
        /**
         * image is the picture's rectangle on screen; frame is the crop square in the same view
         * coordinates and is kept inside image.
         */
        private final RectF image = new RectF(), frame = new RectF();
        private final Paint dim = new Paint(), border = new Paint();
        /**
         * The finger position at the previous event, so each move shifts the frame by the step
         * since the last event.
         */
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            dim.setColor(0x99000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(3);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fit scale: a 1000 by 750 picture in a 1080 by 1920 view gets min(1.08, 2.56) = 1.08,
            // so it shows at 1080 by 810, centred vertically.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
            image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            // The frame side is 80% of the picture's shorter shown side, for example 0.8 * 810 =
            // 648, centred on the picture; any size change resets it there.
            float side = Math.min(iw, ih) * 0.8f;
            frame.set(image.centerX() - side / 2, image.centerY() - side / 2, image.centerX() + side / 2, image.centerY() + side / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, image, null);
            // Four bands dim everything outside the frame without covering it: above, below, then
            // left and right between its top and bottom.
            canvas.drawRect(0, 0, getWidth(), frame.top, dim);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dim);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, dim);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dim);
            canvas.drawRect(frame, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only moves shift the frame; a down just records where the finger starts.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // the frame moves with the finger but stays on the picture
                float dx = Math.max(image.left - frame.left, Math.min(event.getX() - lastX, image.right - frame.right));
                // Each step is clamped to the room left on that side: with 10 px below the frame,
                // a 25 px drag down moves it 10.
                float dy = Math.max(image.top - frame.top, Math.min(event.getY() - lastY, image.bottom - frame.bottom));
                frame.offset(dx, dy);
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            // Returning true claims the gesture, so moves keep arriving after the down.
            return true;
        }

        Bitmap crop() {
            // Bitmap pixels per screen pixel; the fit scale is the same on both axes, so one
            // factor serves both.
            float scale = bitmap.getWidth() / image.width();
            // Frame edges relative to the picture's corner, times the scale, give bitmap pixels: a
            // left offset of 216 with scale 1000 / 1080 is pixel 200.
            Rect src = new Rect(Math.round((frame.left - image.left) * scale), Math.round((frame.top - image.top) * scale),
                    Math.round((frame.right - image.left) * scale), Math.round((frame.bottom - image.top) * scale));
            // Rounding can go one pixel past the bitmap, so src is trimmed to the bitmap before
            // createBitmap.
            src.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return Bitmap.createBitmap(bitmap, src.left, src.top, src.width(), src.height());
        }
    }
}
