/*
 * Adds no behaviour to ScrollView, only the constructors for creation in code and for layout
 * inflation.
 */
package com.dranodor.ypyt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView that holds the device pages' MyListViews.
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
