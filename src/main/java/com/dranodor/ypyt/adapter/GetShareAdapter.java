/*
 * Shows a list of shared-device invitations, one row per DeviceInfoList entry with its brand name
 * and device name. Tapping a row opens a dialog. Its confirm button sends an accept (isband "1")
 * and its cancel button sends a refuse (isband "2") to the same friendBand endpoint through the
 * app's Volley request queue. Both buttons read the stored uid and token from KeyValueDBService
 * when they are clicked. Only an accept that succeeds posts RefreshEvent(3) on EventBus so
 * listeners can reload. The params, uid and mValueDBService fields are overwritten on every click
 * and shared by all rows.
 */
package com.dranodor.ypyt.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.network.httpmanager.JsonPostRequest;
import com.dranodor.ypyt.network.httpmanager.responsedata.DeviceInfoList;
import com.dranodor.ypyt.receiver.RefreshEvent;
import com.dranodor.ypyt.widget.RoundImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetShareAdapter extends BaseAdapter {

	/**
	 * Backs every row and is held by reference; getCount returns its size, so it must not be null.
	 */
	private List<DeviceInfoList> data;
	private LayoutInflater mInflater;
	Context mContext;
	Handler mHandler;

	public KeyValueDBService mValueDBService;
	String uid;
	int isband;

	public Map<String, String> params;

	/**
	 * Creates the inflater from the given context; uid, params and mValueDBService stay unset
	 * until a dialog button is clicked.
	 */
	public GetShareAdapter(Context mContext, List<DeviceInfoList> data) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}

		this.data = data;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	/**
	 * getView reads rows straight from data, so no item object or id is exposed here.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 根据页面,循环展示数据
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.getshare_list_item, null);

			holder = new ViewHolder();
			holder.tv_device = convertView
					.findViewById(R.id.devicev_nearby_list);
			holder.iv_device_logo = convertView
					.findViewById(R.id.home_device_logo);
			holder.tv_online = convertView
					.findViewById(R.id.device_online);
			holder.tv_device_token = convertView
					.findViewById(R.id.token_num_nearby);
			holder.tv_device_pinpai = convertView
					.findViewById(R.id.logo_nearby_list);
			holder.relative_line2 = convertView
					.findViewById(R.id.relative_line2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 品牌名称
		String brandname = data.get(position).getBrandname();
		// 设备名称
		String pt_name = data.get(position).getPt_name();
		Log.i("====", "position" + position);
		// 设备 ID
		final int deviceid = data.get(position).getDeviceid();

		holder.tv_device_pinpai.setText(brandname);
		holder.tv_device.setText(pt_name);

		// The listener is replaced on every bind, so a reused row always acts on the device it now
		// shows.
		holder.relative_line2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog myDialog = new AlertDialog.Builder(mContext)
						.create();
				// show() comes first because AlertDialog installs its own layout when it is
				// created on show; setting the custom layout afterwards keeps it from being
				// replaced.
				myDialog.show();

				myDialog.getWindow().setContentView(R.layout.tv_dialog_show);

				// 是否授权
				myDialog.getWindow().findViewById(R.id.tv_ok)
						.setOnClickListener(new View.OnClickListener() {
							// 对应点击事件
							@Override
							public void onClick(View v) {

								// A fresh map on each click; the field is shared by both buttons
								// and all rows, so it holds whatever the last click built.
								params = new HashMap<String, String>();

								mValueDBService = KeyValueDBService
										.getInstance();
								uid = mValueDBService.findValue("uid");
								String safeToken = mValueDBService
										.findValue("token");
								// The device token is read from data at click time through the
								// captured position, so it reflects the list as it is when the
								// button is tapped.
								params.put("deviceid", deviceid + "");
								params.put("uid", uid);// 用户ID
								params.put("isband", "1");// 1 : accept;
															// 2
															// : refuse
								params.put("devicetoken",
										data.get(position).getDeviceToken());
								params.put("safeToken", safeToken);

								JsonPostRequest jsonRequest = new JsonPostRequest(
										"http://203.0.113.10:32086/ypyt-api/api/app/friendBand",
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(
													JSONObject jsonObject) {
												// Only a successful accept broadcasts
												// RefreshEvent(3); the refuse request's success
												// handler does nothing.
												EventBus.getDefault().post(
														new RefreshEvent(3));
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError volleyError) {
												// Failures are only logged, because the dialog has
												// already been dismissed and nothing is retried.
												Log.e("====",
														volleyError.getMessage(),
														volleyError);
											}
										}, params);
								App.getInstence().getRequestQueue()
										.add(jsonRequest);
								// The dialog closes as soon as the request is queued, without
								// waiting for the response.
								myDialog.dismiss();
							}
						});
				myDialog.getWindow().findViewById(R.id.tv_cancel)
						.setOnClickListener(new View.OnClickListener() {
							// 对应点击事件
							@Override
							public void onClick(View v) {

								// The refuse request sends the same fields as accept but leaves
								// out devicetoken.
								params = new HashMap<String, String>();

								mValueDBService = KeyValueDBService
										.getInstance();
								uid = mValueDBService.findValue("uid");
								String safeToken = mValueDBService
										.findValue("token");

								params.put("deviceid", deviceid + "");
								params.put("uid", uid);// 用户ID
								params.put("isband", "2");// 1 : accept;
															// 2
															// : refuse;
								params.put("safeToken", safeToken);

								JsonPostRequest jsonRequest = new JsonPostRequest(
										"http://203.0.113.10:32086/ypyt-api/api/app/friendBand",
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(
													JSONObject jsonObject) {
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError volleyError) {
												Log.e("====",
														volleyError.getMessage(),
														volleyError);
											}
										}, params);
								App.getInstence().getRequestQueue()
										.add(jsonRequest);

								myDialog.dismiss();
							}
						});

			}
		});

		return convertView;
	}

	/**
	 * getView assigns only tv_device, iv_device_logo, tv_online, tv_device_token, tv_device_pinpai
	 * and relative_line2; the other fields stay null.
	 */
	class ViewHolder {
		TextView tv_device;
		RoundImageView iv_device_logo;
		TextView tv_online;
		Button btn_config;
		TextView tv_device_token;
		TextView tv_device_token_nearby;
		TextView tv_device_pinpai;
		RelativeLayout line_cicle;
		TextView tv_pinpai_name;
		TextView tv_device_name;
		RelativeLayout relative_line2;
	}

}
