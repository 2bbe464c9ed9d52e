/*
 * Binds the user's devices to management rows showing brand, name, logo, model and whether the
 * user is owner or sharer of each device. Tapping the name opens a rename dialog. Its Ok button
 * sends the typed name with the device id, device token, uid and safeToken, and on success posts
 * RefreshEvent(3) on the default EventBus so subscribers reload. Tapping the row area opens
 * DeviceManagerDetailActivity for a result with request code 1, passing the device's fields as
 * extras.
 */
package com.dranodor.ypyt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.deviceactivity.DeviceManagerDetailActivity;
import com.dranodor.ypyt.network.httpmanager.JsonPostRequest;
import com.dranodor.ypyt.network.httpmanager.responsedata.DeviceInfoList;
import com.dranodor.ypyt.receiver.RefreshEvent;
import com.dranodor.ypyt.utils.ImageManager;
import com.dranodor.ypyt.widget.RoundImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceManagerAdapter extends BaseAdapter {
    /**
     * Held by reference and never replaced in this class. It must be non-null because getCount
     * calls size() on it.
     */
    private List<DeviceInfoList> data;
    private LayoutInflater mInflater;
    Context mContext;
    String uid;
    /**
     * Rebuilt each time the rename dialog's Ok is pressed, so it holds the most recent request's
     * parameters.
     */
    public Map<String, String> params;
    public KeyValueDBService mValueDBService;
    Handler mHandler;

    public DeviceManagerAdapter(Context context, List<DeviceInfoList> data) {
        if (mInflater == null)
            mInflater = LayoutInflater.from(context);
        this.data = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Always null, and getItemId always returns 0. Rows are read from data by position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only for a newly inflated row. Recycled rows reuse the
        // ViewHolder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.device_manager_item, null);
            holder = new ViewHolder();
            holder.tv_device = convertView.findViewById(R.id.devicev_nearby_list_name);
            holder.iv_device_logo = convertView.findViewById(R.id.home_device_logo);
            holder.tv_online = convertView.findViewById(R.id.device_online);
            holder.tv_device_token = convertView.findViewById(R.id.token_num_nearby);
            holder.tv_device_pinpai = convertView.findViewById(R.id.logo_nearby_list);
            holder.line_cicle = convertView.findViewById(R.id.relative_line2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String pinpai = data.get(position).getBrandname();
        final String deviceName = data.get(position).getPt_name();
        String type = data.get(position).getPt_model();
        String logo = data.get(position).getLogo();
        final int flag = data.get(position).getFlag();
        // A logo is loaded from the static host only if it is non-empty and does not end in .png.
        // For example, "a.jpg" is loaded, while "a.png" or an empty value clears the image, which
        // also stops a recycled row from showing another device's logo.
        if (!TextUtils.isEmpty(logo) && !(logo.endsWith(".png"))) {
            ImageManager.loadImage("http://static.app.example/" + logo, mContext, holder.iv_device_logo);
        } else {
            holder.iv_device_logo.setImageDrawable(null);
        }
        // A flag of 1 labels the row as owner. Every other value, including 0, labels it as
        // sharer.
        if (flag == 1) {
            holder.tv_device_token.setText(mContext.getResources().getString(R.string.owner));
        } else {
            holder.tv_device_token.setText(mContext.getResources().getString(R.string.Sharer));
        }
        holder.tv_device_pinpai.setText(pinpai);
        holder.tv_device.setText(deviceName);
        // In this layout, tv_online shows the model, not an online state.
        holder.tv_online.setText(type);
        // Set again on every bind, so the listener captures this row's position and name.
        holder.tv_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater factory = LayoutInflater.from(mContext);//提示框
                final View view = factory.inflate(R.layout.editbox_layout, null);
                final EditText edit = view.findViewById(R.id.editText);//获得输入框对象

                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.Modify_name_device)
                        .setView(view)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Built when Ok is pressed, reading uid and token from the
                                // key-value store at that moment.
                                params = new HashMap<String, String>();
                                mValueDBService = KeyValueDBService.getInstance();
                                uid = mValueDBService.findValue("uid");
                                String token = mValueDBService.findValue("token");

                                params.put("deviceid", data.get(position).getDeviceid() + "");
                                params.put("uid", uid);
                                params.put("devicetoken", data.get(position).getDeviceToken());
                                // The typed text is sent exactly as entered, so an empty field
                                // submits an empty name.
                                params.put("devicename", edit.getText().toString());
                                params.put("safeToken", token);
                                JsonPostRequest request = new JsonPostRequest(
                                        "http://203.0.113.1:32086/ypyt-api/api/app/deviceRename ",
                                        new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        // On success, subscribers to RefreshEvent reload the list.
                                        // This adapter's own data is left unchanged, so the new
                                        // name appears only after that reload.
                                        EventBus.getDefault().post(new RefreshEvent(3));
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.Modify_success), Toast.LENGTH_SHORT).show();

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // Failures are only logged. The dialog has already closed
                                        // and no message is shown.
                                        Log.e("====", volleyError.getMessage(), volleyError);
                                    }
                                }, params);
                                App.getInstence().getRequestQueue().add(request);
                            }
                        })
                        .setNegativeButton("Cancle", null)
                        .create().show();

            }
        });
        // Reads href, id, token and online state from data at click time, while the name and flag
        // come from values captured at bind.
        holder.line_cicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DeviceManagerDetailActivity.class);
                intent.putExtra("pt_name", deviceName);
                // The flag is passed on so the detail screen receives the same owner or sharer
                // value shown in the row.
                intent.putExtra("flag", flag);
                intent.putExtra("href", data.get(position).getHref());
                intent.putExtra("deviceid", data.get(position).getDeviceid());
                intent.putExtra("devToken", data.get(position).getDeviceToken());
                intent.putExtra("devMark", data.get(position).getOnlinestat());
                intent.putExtra("title", data.get(position).getPt_name());
                ((Activity) mContext).startActivityForResult(intent, 1);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views. getView fills only some of these fields, and the rest stay null.
     */
    class ViewHolder {
        TextView tv_pinpai_name;
        TextView tv_device_name;
        TextView tv_device;
        TextView tv_device_token_nearby;
        TextView tv_device_token;
        TextView tv_device_pinpai;
        TextView tv_online;
        RoundImageView iv_device_logo;
        RelativeLayout line_cicle;
    }


}
