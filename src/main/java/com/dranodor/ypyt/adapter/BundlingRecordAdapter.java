/*
 * Shows the binding history in Android's built-in two-line rows. The first line joins the nickname
 * and the operation text; the second shows the time as yyyy-MM-dd HH:mm in the device's locale. A
 * row is reused when the list hands back a convertView.
 */
package com.dranodor.ypyt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.network.httpmanager.responsedata.DevBandHistoryInfoBodyList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The binding history of a device: per entry the user's nickname with what was done ("1"
 * binding, "0" unbinding), and when.
 */
public class BundlingRecordAdapter extends BaseAdapter {
    private final Context context;
    private final List<DevBandHistoryInfoBodyList> data;
    /**
     * One formatter serves the whole adapter and is used only from getView. The time is read as
     * milliseconds since the epoch, so 0 shows 1970-01-01 in the device's time zone.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public BundlingRecordAdapter(Context context, List<DevBandHistoryInfoBodyList> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public DevBandHistoryInfoBodyList getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        DevBandHistoryInfoBodyList entry = getItem(position);
        // An operate value other than "1" or "0" is shown as it came; for example "2" shows as 2.
        String operate = "1".equals(entry.getOperate()) ? context.getString(R.string.binding)
                : "0".equals(entry.getOperate()) ? context.getString(R.string.Unbinding) : entry.getOperate();
        ((TextView) row.findViewById(android.R.id.text1)).setText(entry.getNickname() + "  " + operate);
        ((TextView) row.findViewById(android.R.id.text2)).setText(format.format(new Date(entry.getOperatetime())));
        return row;
    }
}
