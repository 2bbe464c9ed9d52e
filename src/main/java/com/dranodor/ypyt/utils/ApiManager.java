/*
 * Static entry points, each of which builds a parameter map and hands it to HttpManager's shared
 * instance. Along with the map, each passes the expected response class, a path relative to
 * BASE_DEVICE_URL, and the caller's callback, request type and context. The requestType argument
 * is meant to be one of the three TYPE_REQUEST constants below.
 */
package com.dranodor.ypyt.utils;

import android.content.Context;

import com.dranodor.ypyt.network.httpmanager.HttpManager;
import com.dranodor.ypyt.network.httpmanager.callback.ResponseCallback;
import com.dranodor.ypyt.network.httpmanager.responsedata.GetAppUserDevicePojo;
import com.dranodor.ypyt.network.httpmanager.responsedata.GetBindingTokenPojo;

import java.util.HashMap;
import java.util.Map;

public class ApiManager
{
    /**
     * Shared base for all three calls here; each request's path argument, such as
     * "device/getBindingToken", is relative to it.
     */
    private static final String BASE_DEVICE_URL = "http://203.0.113.10:32413/";
    public static final int TYPE_REQUEST_WITH_CACHE = 1; // 读取缓存数据接口
    public static final int TYPE_REQUEST_UPDATE_CACHE = 2; // 更新缓存数据接口
    public static final int TYPE_REQUEST_WITHOUT_CACHE = 3; // 不读取缓存，正常请求接口


    public static void getAppUserDevice(ResponseCallback<GetAppUserDevicePojo> responseCallback, int requestType,
                                        Context context,String bindingToken) {

        Map<String, Object> params = new HashMap<>();
        // bindingToken is the only parameter sent.
        params.put("bindingToken", bindingToken);
        HttpManager.getInstance().request(GetAppUserDevicePojo.class, "device/getAppUserDevice", BASE_DEVICE_URL, responseCallback,
                requestType, context, params);

    }


    public static void getBindingToken(ResponseCallback<GetBindingTokenPojo> responseCallback,
                                             int requestType, Context context) {

        // Sent empty, because this call has no parameters.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        HttpManager.getInstance().request(GetBindingTokenPojo.class, "device/getBindingToken", BASE_DEVICE_URL, responseCallback,
                requestType, context, params);

    }


    public static void yplinkToken(ResponseCallback<GetAppUserDevicePojo> responseCallback, int requestType,
                                        Context context) {
        // Passes null rather than an empty map, and parses the response into GetAppUserDevicePojo,
        // the same class getAppUserDevice uses.
        HttpManager.getInstance().request(GetAppUserDevicePojo.class, "link/yplinkToken", BASE_DEVICE_URL, responseCallback,
                requestType, context, null);

    }
}
