/*
 * Binds a device list to home-screen rows showing brand, name and model, plus a status icon and
 * label chosen from each device's devstatus and onlinestat. Tapping a row's circle area branches
 * on the device's current devstatus. Statuses 5 and 4 open confirm dialogs that call a server
 * endpoint with the device id and the stored uid and token. Status 7 opens GuaranteedActivity, and
 * statuses 3 and 6 hand off to controlDevices. After a successful cancelReportLoss call, a
 * PositionNotifier passes the row position to the Handler given to the constructor.
 */
package com.dranodor.ypyt.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.deviceactivity.DeviceWebViewActivity;
import com.dranodor.ypyt.activity.deviceactivity.GuaranteedActivity;
import com.dranodor.ypyt.network.httpmanager.JsonPostRequest;
import com.dranodor.ypyt.network.httpmanager.VolleyRequests;
import com.dranodor.ypyt.network.httpmanager.responsedata.BaoxiuInfoResult;
import com.dranodor.ypyt.network.httpmanager.responsedata.DeviceInfoList;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.widget.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 设备控制
 */
public class DeviceControlAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. The list given to the constructor or setData is the one that
     * getView and every click handler read, so it must be non-null before the list view asks for
     * getCount.
     */
    private List<DeviceInfoList> data;
    private LayoutInflater mInflater;
    Context mContext;
    String uid;
    /**
     * Overwritten by each confirm click in the status 5 and 4 dialogs, so it holds the parameters
     * of the most recent request.
     */
    public Map<String, String> params;
    public KeyValueDBService mValueDBService;
    /**
     * Receives the what=1 message from PositionNotifier, so it must be non-null whenever a
     * cancelReportLoss call succeeds.
     */
    Handler mHandler;
    int devstatus;

    public DeviceControlAdapter(Context context, List<DeviceInfoList> data, Handler mHandler) {
        if (mInflater == null)
            mInflater = LayoutInflater.from(context);
        this.data = data;
        this.mContext = context;
        this.mHandler = mHandler;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the new list replaces the old
     * one and the rows are redrawn.
     */
    public void setData(List<DeviceInfoList> data) {
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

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
        // Child views are looked up only when a row is first inflated. Recycled rows reuse the
        // ViewHolder stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.homedeviceitem, null);
            holder = new ViewHolder();
            holder.tv_device = convertView.findViewById(R.id.devicev_nearby_list);
            holder.iv_device_logo = convertView.findViewById(R.id.home_device_logo);
            holder.tv_online = convertView.findViewById(R.id.dev_online);
            holder.tv_device_token = convertView.findViewById(R.id.token_num_nearby);
            holder.tv_device_pinpai = convertView.findViewById(R.id.logo_nearby_list);
            holder.line_cicle = convertView.findViewById(R.id.relative_line2);
            holder.iv_set = convertView.findViewById(R.id.zhuangtai);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String pinpai = data.get(position).getBrandname();
        String token = data.get(position).getPt_name();
        String type = data.get(position).getPt_model();
        int onlinestat = data.get(position).getOnlinestat();
        int devstatus = data.get(position).getDevstatus();
        // After each bind this holds the status of whichever row was bound last, not the status of
        // any particular row.
        this.devstatus = devstatus;
        // Cleared first because a recycled row may still carry another device's text. Status 7,
        // and any status not listed below, sets no text of its own.
        holder.tv_online.setText("");
        // Example: devstatus 3 with onlinestat 1 shows Online with online_circle_pic. Devstatus 6
        // with onlinestat 0 shows Offline with unonline_circle_pic.
        if (devstatus == 7) {
            holder.iv_set.setImageResource(R.drawable.baoxiu_pic);
        } else if (devstatus == 3 || devstatus == 6) {
            if (onlinestat == 1) {
                holder.tv_online.setText("Online");
                holder.iv_set.setImageResource(R.drawable.online_circle_pic);
            } else {
                holder.tv_online.setText("Offline");
                holder.iv_set.setImageResource(R.drawable.unonline_circle_pic);
            }
        } else if (devstatus == 4) {
            holder.tv_online.setText("frozen");
            holder.iv_set.setImageResource(R.drawable.dongjie_cicle_pic);
        } else if (devstatus == 5) {
            holder.tv_online.setText("Report a stolen");
            holder.iv_set.setImageResource(R.drawable.guashi_circle_pic);

        }
        holder.tv_device_pinpai.setText(pinpai);
        holder.tv_device.setText(token);
        holder.tv_device_token.setText(type);
        // Captures this row's position for the success callback below. It is created on every
        // bind, even when the row is never tapped.
        PositionNotifier notifier = new PositionNotifier(position);
        holder.line_cicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read again at click time, so the branch follows the list's current
                // contents rather than the value shown when the row was bound.
                if (data.get(position).getDevstatus() == 5) {
                    final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
                    myDialog.show();
                    myDialog.getWindow().setContentView(R.layout.tv_get_device_dialog);
                    myDialog.getWindow().findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The uid and token are looked up when Ok is pressed, so they reflect
                            // whatever is stored at that moment.
                            mValueDBService = KeyValueDBService.getInstance();
                            uid = mValueDBService.findValue("uid");
                            params = new HashMap<String, String>();
                            params.put("deviceid", data.get(position).getDeviceid() + "");
                            params.put("uid", uid);
                            String safeToken = mValueDBService.findValue("token");
                            params.put("safeToken", safeToken);
                            // Sends the device id, uid and safeToken through JsonPostRequest. The
                            // dialog is dismissed right after queueing, without waiting for the
                            // reply.
                            JsonPostRequest request = new JsonPostRequest(
                                    "http://203.0.113.1:32086/ypyt-api/api/app/cancelReportLoss",
                                    new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    // Runs PositionNotifier on a new thread. Handler.sendMessage
                                    // may be called from any thread, and the message is handled on
                                    // the Handler's own looper.
                                    new Thread(notifier).start();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // Failures are only logged. The user sees no message and the
                                    // owner is not notified.
                                    Log.e("====", volleyError.getMessage(), volleyError);
                                }
                            }, params);
                            App.getInstence().getRequestQueue().add(request);
                            myDialog.dismiss();
                        }
                    });
                    myDialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myDialog.dismiss();
                                }
                            });
                } else if (data.get(position).getDevstatus() == 4) {
                    final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
                    myDialog.show();
                    myDialog.getWindow().setContentView(R.layout.device_select);
                    myDialog.getWindow().findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mValueDBService = KeyValueDBService.getInstance();
                            uid = mValueDBService.findValue("uid");
                            params = new HashMap<String, String>();
                            params.put("deviceid", data.get(position).getDeviceid() + "");
                            params.put("uid", uid);
                            String safeToken = mValueDBService.findValue("token");
                            params.put("safeToken", safeToken);
                            // Passes the same three parameters to VolleyRequests.sendGet, with a
                            // listener for the string reply. The dialog closes straight after,
                            // before any reply arrives.
                            VolleyRequests.sendGet(mContext, params,
                                    "http://203.0.113.1:32086/ypyt-api/api/app/getRepairInfo",
                                    new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    Log.i("====", "====+response" + s);
                                    // Parses the reply with the shared Gson instance. A missing
                                    // result or repair body stops here, and no call is placed.
                                    BaoxiuInfoResult baoxiuInfoResult = Const.GSON.fromJson(s, BaoxiuInfoResult.class);
                                    if (baoxiuInfoResult == null || baoxiuInfoResult.getRepairInfoBody() == null) return;
                                    String phone = baoxiuInfoResult.getRepairInfoBody().getContactphone();
                                    // ACTION_CALL dials the contact phone directly, which needs
                                    // the CALL_PHONE permission granted at run time.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                    mContext.startActivity(intent);
                                }
                            });
                            myDialog.dismiss();
                        }
                    });
                    myDialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
                } else if (data.get(position).getDevstatus() == 7) {
                    final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
                    myDialog.show();
                    myDialog.getWindow().setContentView(R.layout.dialog_device_weixiu);
                    myDialog.getWindow().findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For status 7, confirming opens GuaranteedActivity with the device
                            // id; nothing is sent to the server.
                            Intent intent = new Intent(mContext, GuaranteedActivity.class);
                            intent.putExtra("deviceid", data.get(position).getDeviceid());
                            mContext.startActivity(intent);
                            myDialog.dismiss();
                        }
                    });
                    myDialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
                } else if (data.get(position).getDevstatus() == 3 || data.get(position).getDevstatus() == 6) {
                    // Statuses 3 and 6 skip any dialog, and controlDevices then checks the online
                    // state.
                    controlDevices(position);
                }


            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row. getView fills only
     * some of these fields, and the rest stay null.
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
        ImageView iv_set;
        RelativeLayout line_cicle;
    }

    /**
     * Carries a row position to mHandler as message what 1, with the position stored as a decimal
     * string under "key". For example, position 2 is sent as "2".
     */
    class PositionNotifier implements Runnable {
        int position;

        PositionNotifier(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("key", String.valueOf(position));
            msg.setData(data);
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Opens DeviceWebViewActivity only when onlinestat is exactly 1, passing the device's id,
     * token, online state, flag, href and name. Any other value shows a short offline toast
     * instead.
     */
    private void controlDevices(int position) {
        if (data.get(position).getOnlinestat() == 1) {
            Intent intent = new Intent();
            intent.setClass(mContext, DeviceWebViewActivity.class);
            intent.putExtra("deviceid", data.get(position).getDeviceid());
            intent.putExtra("devToken", data.get(position).getDeviceToken());
            intent.putExtra("devMark", data.get(position).getOnlinestat());
            intent.putExtra("flag", data.get(position).getFlag());
            intent.putExtra("href", data.get(position).getHref());
            intent.putExtra("title", data.get(position).getPt_name());
            // App.reSubscribeMessage runs before the activity is started, on every launch through
            // this path.
            App.getInstence().reSubscribeMessage();
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, "设备处于离线状态，暂时无法控制", Toast.LENGTH_SHORT).show();
        }
    }
}
