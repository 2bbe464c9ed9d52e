/*
 * Backs a single-choice list with Android's built-in row, which is a CheckedTextView. The check
 * mark comes from each NetworkItem's checked flag, so the picked row changes by setting the flags
 * on the items and then refreshing.
 */
package com.dranodor.ypyt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dranodor.ypyt.bean.NetworkItem;

import java.util.List;

/**
 * The rows of the pairing pages' network lists: each network's name, with a check mark on the
 * one the user picked.
 */
public class GuideNetAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<NetworkItem> data;

    public GuideNetAdapter(Context context, List<NetworkItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Swaps in a new list and refreshes the view. The list must not be null, because getCount
     * reads its size.
     */
    public void setData(List<NetworkItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public NetworkItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(getItem(position).getSsid());
        // The check is set on every bind, because a reused row may still carry another item's
        // check mark.
        row.setChecked(getItem(position).isChecked());
        return row;
    }
}
