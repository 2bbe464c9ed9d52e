/*
 * Lists the members bound to one device, showing each member's nickname and, where allowed, an
 * unbind action. When flag is 1, every row can unbind its member. With any other flag, only the
 * row whose uid matches the stored uid offers the action, which unbinds the current user.
 * Confirming in the dialog posts deviceid, uid and token to removeDevice through the app's request
 * queue. On success it posts RefreshEvent(3), sets result 1 on the hosting
 * DeviceManagerDetailActivity and finishes it, which is why the adapter needs that activity type
 * rather than a plain Context.
 */
package com.dranodor.ypyt.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.deviceactivity.DeviceManagerDetailActivity;
import com.dranodor.ypyt.activity.deviceactivity.MedicnManagerActivity;
import com.dranodor.ypyt.network.httpmanager.DevManagerInfoBodyList;
import com.dranodor.ypyt.network.httpmanager.JsonPostRequest;
import com.dranodor.ypyt.receiver.RefreshEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SetdevicesAdapter extends BaseAdapter {

	private List<DevManagerInfoBodyList> data;
	private LayoutInflater mInflater;
	/**
	 * Typed as the activity because the response handlers call setResult, finish and runOnUiThread
	 * on it.
	 */
	private DeviceManagerDetailActivity mContext;
	private String uid;
	/**
	 * 1 lets every row unbind its member; any other value limits the action to the current user's
	 * own row.
	 */
	private int flag;
	/**
	 * The same device id for every row; it is sent as deviceid in each removal request.
	 */
	int deviceId;
	public KeyValueDBService mValueDBService;
	Map<String, String> params;

	/**
	 * Builds the inflater from the activity and stores the list, mode flag and device id, which
	 * stay fixed for the adapter's lifetime.
	 */
	public SetdevicesAdapter(DeviceManagerDetailActivity mContext,
			List<DevManagerInfoBodyList> data, int flag, int deviceid) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}

		this.data = data;
		this.mContext = mContext;
		this.flag = flag;
		deviceId = deviceid;

	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates set_devices_item only when there is no view to reuse and keeps its children in a
	 * ViewHolder tag. It then picks the row's action from flag and the member's uid.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 根据页面,循环展示数据
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.set_devices_item, null);

			holder = new ViewHolder();
			holder.mLine = convertView
					.findViewById(R.id.set_devices_line);
			holder.tv_name = convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_operate = convertView
					.findViewById(R.id.tv_user_set);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Turned into a string so it can be compared with the stored uid and sent as a parameter,
		// for example getUid 42 gives "42".
		final String memberUid = data.get(position).getUid() + "";
		final String nickname = data.get(position).getNickname();

		// The stored uid is read again on every bind, and the service instance assigned here is
		// the one the click handlers use later.
		mValueDBService = KeyValueDBService.getInstance();
		uid = mValueDBService.findValue("uid");

		holder.tv_name.setText(nickname);

		if (this.flag == 1) {

			holder.tv_operate.setText(mContext.getResources().getString(
					R.string.Unbinding));
			holder.mLine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AlertDialog myDialog = new AlertDialog.Builder(mContext)
							.create();
					myDialog.show();
					myDialog.getWindow().setContentView(R.layout.tv_dialog_isbund);
					// 是否解绑
					myDialog.getWindow().findViewById(R.id.tv_ok)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							params = new HashMap<String, String>();
							
							// The token is read at confirm time, so the request carries whatever
							// token is stored then.
							String safeToken = mValueDBService
									.findValue("token");

							params.put("deviceid", deviceId + "");
							// Sends the tapped member's uid, so with flag 1 the request removes
							// that member rather than the current user.
							params.put("uid", memberUid);
							params.put("safeToken", safeToken);

							JsonPostRequest jsonRequest = new JsonPostRequest(
									"http://203.0.113.10:32086/ypyt-api/api/app/removeDevice",
									new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(
												JSONObject jsonObject) {
											// The UI steps are posted to the activity's UI thread;
											// the own-unbind branch below runs the same steps
											// directly without this wrapper.
											mContext.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													EventBus.getDefault().post(
															new RefreshEvent(3));
													Intent intent = new Intent(mContext,MedicnManagerActivity.class);
													// Result code 1 together with an intent naming
													// MedicnManagerActivity is set before finish, so the
													// caller receives it when this activity closes.
													mContext.setResult(1,intent);
													mContext.finish();
												}
											});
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
			myDialog.getWindow().findViewById(R.id.tv_cancel)
			.setOnClickListener(new View.OnClickListener() {
				// 对应点击事件
				@Override
				public void onClick(View v) {
					// Cancel only closes the dialog and sends no request.
					myDialog.dismiss();
				}
			});
					
				}
			});

		} else {
			// String equality against the stored uid; when that value is null, equals returns
			// false and the row gets no action.
			if (memberUid.equals(uid)) {
				holder.tv_operate.setText(mContext.getResources().getString(
						R.string.Unbinding));
				holder.mLine.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog myDialog = new AlertDialog.Builder(mContext)
								.create();
						myDialog.show();
						myDialog.getWindow().setContentView(R.layout.tv_dialog_isbund);
						// 是否解绑
						myDialog.getWindow().findViewById(R.id.tv_ok)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								params = new HashMap<String, String>();
								
								String safeToken = mValueDBService
										.findValue("token");

								params.put("deviceid", deviceId + "");
								// Sends the current user's uid, which equals memberUid in this
								// branch.
								params.put("uid", uid);
								params.put("safeToken", safeToken);

								JsonPostRequest jsonRequest = new JsonPostRequest(
										"http://203.0.113.10:32086/ypyt-api/api/app/removeDevice",
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(
													JSONObject jsonObject) {
										Intent intent = new Intent(mContext,MedicnManagerActivity.class);
										mContext.setResult(1,intent);
										EventBus.getDefault().post(
												new RefreshEvent(3));
										mContext.finish();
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
								App.getInstence().getRequestQueue().add(jsonRequest);

								myDialog.dismiss();
							}
						});
				myDialog.getWindow().findViewById(R.id.tv_cancel)
				.setOnClickListener(new View.OnClickListener() {
					// 对应点击事件
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
						
					}
				});

			} else {
				// Rows for other members show no action text and are made unclickable, because a
				// reused view may still carry a listener from an earlier bind.
				holder.tv_operate.setText("");
				holder.mLine.setClickable(false);
			}

		}
		return convertView;
	}

	/**
	 * tv_time is never assigned in getView and stays null.
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_operate;
		RelativeLayout mLine;
	}

}
