/*
 * Builds its whole layout in code: a vertical column holding the title, a single-line EditText and
 * a row of two equal-width buttons, in a window without the dialog's title bar. The buttons do
 * nothing until setOnPositiveListener and setOnNegativeListener attach handlers. The caller reads
 * the typed name through getEditText.
 */
package com.dranodor.ypyt.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodor.ypyt.R;

/**
 * The rename dialog: a title, a text field and Cancel / Confirm buttons whose clicks go to the
 * listeners the caller sets (the caller dismisses the dialog).
 */
public class MyInputCustom extends Dialog {
    private final EditText editText;
    private final Button negative, positive;

    public MyInputCustom(Context context) {
        super(context);
        // Must come before setContentView; the window refuses a feature requested after content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, for example 48 px of padding on a density-3 screen.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(R.string.Modify_name_device);
        editText = new EditText(context);
        editText.setSingleLine();
        LinearLayout buttons = new LinearLayout(context);
        negative = new Button(context);
        negative.setText(R.string.Cancel);
        positive = new Button(context);
        positive.setText(R.string.confirm);
        // Zero width with weight 1 on both buttons splits the row's width in half.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(negative, half);
        buttons.addView(positive, half);
        content.addView(title);
        content.addView(editText);
        content.addView(buttons);
        setContentView(content);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }
}
