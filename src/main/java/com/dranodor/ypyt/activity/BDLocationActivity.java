/*
 * Gets one location fix and reports it to the server. onCreate runs initLocation, which makes the
 * client, sets it up for a single fix with an address, registers the listener and asks for a fix.
 * Each usable fix is stored in location and address. When deviceToken is set, the listener also
 * fills the inherited params, posts them and stops the client. onDestroy stops a client that is
 * still running.
 */
package com.dranodor.ypyt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.network.BaseResult;

import java.util.HashMap;

/**
 * Keeps each location fix that is not an error in {@code location}, and posts the first one
 * with an address, with the device token, to updMasterAddr.
 */
public class BDLocationActivity extends TaskActivity implements View.OnClickListener{

	/**
	 * The listener reads deviceToken at each fix, and a post happens only if it is non-empty by
	 * then.
	 */
	protected String deviceToken,address;
	public BDLocation location;
	private LocationClient locationClient = null;

	/**
	 * Starts the client only when it is stopped, then asks for a fix. Does nothing before
	 * initLocation creates the client.
	 */
	private void startLocating() {
		if (locationClient != null) {
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			locationClient.requestLocation();
		}
	}
	/**
	 * This must run after locationClient exists, because it ends by giving the options to the
	 * client. Scan span 0 asks for one fix per request, and the address lookup must stay on
	 * because the listener reads getAddress().
	 */
	private void configureLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(1);
		option.setIsNeedAddress(true);
		option.setIsNeedLocationDescribe(false);
		/**
		 * 产品线标识
		 */
		option.setProdName("LocationDemo");
		/**
		 * 可选，设置发起定位请求的间隔，int类型，单位ms 如果设置为0，则代表单次定位，即仅定位一次
		 */
		option.setScanSpan(0);
		/**
		 * 可选，设置停止定位时是否保留定位服务进程
		 */
		option.setIgnoreKillProcess(false);
		/**
		 * 可选，设置是否收集Crash信息，默认收集，即参数为false
		 */
		option.SetIgnoreCacheException(false);

		locationClient.setLocOption(option);

	}

	public void initLocation() {
		locationClient = new LocationClient(context);
		configureLocationOption();
		locationClient.registerLocationListener(new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				if(bdLocation==null){
					return;
				}
				// A fix whose location ID is "err!" is dropped, and location and address keep
				// their earlier values.
				if(!"err!".equals(bdLocation.getLocationID())){
					location = bdLocation;
					address = location.getAddress().address;
					// Nothing is posted unless both an address and a device token are present.
					if(address==null||TextUtils.isEmpty(deviceToken)){
						return;
					}
					// A new map replaces the inherited params. lat and lng are in the client's
					// bd09ll coordinates, turned into text by string concatenation.
					params = new HashMap<String, String>();
					params.put("devicetoken", deviceToken);
					params.put("addr", bdLocation.getAddress().address);
					params.put("lat", ""+bdLocation.getLatitude());
					params.put("lng", ""+bdLocation.getLongitude());
					post("updMasterAddr", false, false, BaseResult.class);
					// Stopped after one upload, so the address is sent at most once per fix.
					locationClient.stop();
				}
			}
		});
		if (locationClient == null) {
			return;
		}
		// A running client is stopped before the first request is made.
		if (locationClient.isStarted()) {
			locationClient.stop();
		}
		// address is still null on the first call from onCreate, so that call always asks for a
		// fix; a later call after an address is known starts nothing.
		if (address==null) {
			startLocating();
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Only a started client is stopped and then cleared.
			if (locationClient != null && locationClient.isStarted()) {
				locationClient.stop();
				locationClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
