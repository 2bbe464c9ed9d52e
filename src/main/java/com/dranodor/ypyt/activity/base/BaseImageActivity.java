/*
 * Adds photo picking on top of TaskActivity. TakePhoto shows a dialog whose three options call
 * back into this class's onClick. That starts either a gallery pick tagged IMAG_CODE or a camera
 * capture tagged PHOTO_CODE, which writes to a new file whose path is kept in mPhotoPath. The
 * dialog closes after any click it handles, and getPhotoPath gives the camera file's path once the
 * result comes back.
 */
package com.dranodor.ypyt.activity.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.utils.Const;

import java.io.File;
import java.io.IOException;

public class BaseImageActivity extends TaskActivity {
    /**
     * Hides BaseActivity's photoBitmap; getPhotoBitmap returns this field, not the base one.
     */
    public Bitmap photoBitmap;
    private AlertDialog dialog;
    private Window window;
    public ImageView mClose;

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    /**
     * 拍照
     */
    public void TakePhoto() {
        // The dialog is created once and reused, and its listeners are rebound on every call.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).create();
        }
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(R.layout.dialog_take_photo);
        window.findViewById(R.id.tv_photo).setOnClickListener(this);
        window.findViewById(R.id.tv_album).setOnClickListener(this);
        window.findViewById(R.id.tv_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle the back button before the dialog options are checked.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            // 从相册获取
            case R.id.tv_album:
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, IMAG_CODE);
                break;

            // 拍照的照片存储路径
            case R.id.tv_photo:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name is built from Const.getCurrentTime() under the external storage
                // root. The directory and an empty file are created first, and the camera writes
                // to that file's Uri. If creation throws, no intent is started.
                mPhotoPath = Environment.getExternalStorageDirectory() + "/" + Const.getCurrentTime() + ".jpg";
                try {
                    File file = new File(mPhotoPath);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent, PHOTO_CODE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Runs for every click, so cancel, which matches no case, just closes the dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
