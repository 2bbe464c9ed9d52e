/*
 * A focusable PopupWindow holding one single-choice ListView filled from a String array. show
 * drops it below an anchor at the anchor's width. A row click closes the popup and reports the row
 * text.
 */
package com.dranodor.ypyt.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dranodor.ypyt.R;

/**
 * A single-choice popup list shown under an anchor view. Picking a row marks it as the current
 * item, closes the popup and hands the row's text to the OnSelectedListener.
 */
public class SingleSelectView extends PopupWindow implements AdapterView.OnItemClickListener {

    public interface OnSelectedListener {
        void OnSelected(SingleSelectView view, String text);
    }

    private final ListView list;
    private OnSelectedListener listener;

    public SingleSelectView(Context context) {
        super(context);
        list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(this);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for touches outside the popup to dismiss it.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        // Focusable plus outside-touchable lets Back or a touch outside dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setAdapter(String[] items) {
        // The single-choice row layout draws the radio mark that setItemChecked turns on.
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_single_choice, items));
    }

    public void setCurrentItem(int position) {
        // Needs the adapter set first; the position should be within its rows.
        list.setItemChecked(position, true);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Before the anchor is laid out its width is 0, so the popup falls back to the width of
        // its content.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        showAsDropDown(anchor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed before the listener runs, so a listener that shows it again starts from a
        // closed popup.
        dismiss();
        if (listener != null) {
            // The cast holds because setAdapter fills the list only with Strings.
            listener.OnSelected(this, (String) parent.getItemAtPosition(position));
        }
    }
}
