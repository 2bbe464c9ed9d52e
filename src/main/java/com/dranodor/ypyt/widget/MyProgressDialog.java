/*
 * A CustomProgressDialog fixed to the ImageloadingDialogStyle theme; it can be made only through
 * creatDialog.
 */
package com.dranodor.ypyt.widget;

import android.content.Context;

import com.dranodor.ypyt.R;

/**
 * The loading dialog of the web pages, shown while a page loads.
 */
public class MyProgressDialog extends CustomProgressDialog {

    private MyProgressDialog(Context context) {
        super(context, R.style.ImageloadingDialogStyle);
    }

    public static MyProgressDialog creatDialog(Context context) {
        return new MyProgressDialog(context);
    }
}
