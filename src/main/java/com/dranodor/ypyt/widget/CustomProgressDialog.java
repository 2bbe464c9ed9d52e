/*
 * A Dialog whose whole content is an indeterminate ProgressBar; the theme passed in sets the
 * window's look.
 */
package com.dranodor.ypyt.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The loading dialog: a spinning wheel alone in a window of the given style, which a touch
 * beside it does not close.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
        // Back still cancels it; only touches outside are ignored.
        setCanceledOnTouchOutside(false);
    }
}
