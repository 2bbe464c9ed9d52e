/*
 * A vertical, centred LinearLayout built in code, with an ImageView above a TextView. setData
 * fills both, and a ColorStateList ties the text colour to the selected state.
 */
package com.dranodor.ypyt.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodor.ypyt.R;

/**
 * A bottom tab: an icon over a text. setSelected reaches both, so a selector icon and the text
 * colour (blue when selected, gray when not) show which tab is current.
 */
public class TabView extends LinearLayout {
    private final ImageView icon;
    private final TextView text;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // A state list takes the first entry that matches, so the selected colour comes first and
        // the empty set catches every other state.
        text.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{getResources().getColor(R.color.color_3664dc), getResources().getColor(R.color.text_999999)}));
        // Adding order puts the icon above the text.
        addView(icon);
        addView(text);
    }

    public void setData(String title, int iconRes) {
        text.setText(title);
        icon.setImageResource(iconRes);
    }
}
