/*
 * Volley helpers that bypass the BaseResult handling. sendGet builds a query string and hands the
 * raw decoded body to a String listener, while postJson sends the map as a JSON body and passes
 * the reply back as its string form. Both return silently without queuing anything when
 * Utils.haveInternet reports no connection, so the listener never fires in that case. They share
 * one RequestQueue cached in a static field and taken from App on first use.
 */
package com.dranodor.ypyt.network.httpmanager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.BaseActivity;
import com.dranodor.ypyt.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class VolleyRequests {
	/**
	 * Filled by getRequestQueue on first use and reused for every later call.
	 */
	private static RequestQueue requestQueue;

	/**
	 * 以get方式发送请求
	 * 
	 * @param context
	 * @param map
	 * @param url
	 * @param onResultListener
	 */
	public static void sendGet(final Context context, Map<String, String> map,
			String url, final Response.Listener<String> onResultListener) {

		if (!Utils.haveInternet(context)) {
			return;
		}

		if (map == null) {
			map = new HashMap<String, String>();
		}
		// Builds url?k1=v1&k2=v2 with only the values URI-encoded and the keys added as they are;
		// {q: "a b"} yields url?q=a%20b. An empty map leaves "url?" in place, since the next step
		// strips only a trailing &.
		String mUrl = url + "?";// 处理URL
		Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> next = iterator.next();
			mUrl = mUrl + next.getKey() + "=" + Uri.encode(next.getValue()) + "&";
		}
		if (mUrl.endsWith("&")) {// 去掉末尾的&
			mUrl = mUrl.substring(0, mUrl.length() - 1);
		}
		RequestQueue queue = getRequestQueue(context);
		Request<String> mRequest = new StringRequest(Request.Method.GET, mUrl,
				onResultListener, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						System.out.println("*****jsonobject***** :  "
								+ error.getMessage());
						// Only a BaseActivity context shows the toast; other contexts get just the
						// console line, and onResultListener is never called on error.
						if ((context instanceof BaseActivity)) {
							Toast.makeText(context,
									context.getResources().getString(R.string.network_error), Toast.LENGTH_LONG)
									.show();
						}
					}
				}) {

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String parsed;
				try { // 处理中文乱码
					parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers,
							"utf-8"));
				} catch (UnsupportedEncodingException e) {
					parsed = new String(response.data);
				}
				return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		mRequest.setTag("volleyget");
		queue.add(mRequest);
	}

	/*
	 * 获取volley请求队列，并进行初始化
	 */
	public static RequestQueue getRequestQueue(Context context) {
		// The context argument plays no part here; the queue always comes from App.
		if (requestQueue == null) {
			requestQueue = App.getInstence().getRequestQueue();
		}

		return requestQueue;
	}

	@SuppressWarnings("deprecation")
	public static void postJson(final Context context, final Map<String, String> params, String url,
			final Response.Listener<String> listener) {
		if (!Utils.haveInternet(context)) { // 没网
			return;
		}
		RequestQueue reQueue = VolleyRequests.getRequestQueue(context);
		// A null map becomes the empty JSON object {}; otherwise each entry becomes a string
		// member, so {a=1} is sent as {"a":"1"}.
		JSONObject jsonObject = new JSONObject(params == null ? new HashMap() : params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("====", "response -> " + response.toString());
						if (listener != null) {
							listener.onResponse(response.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged; the listener is not told, so callers receive no
						// response on failure.
						Log.e("====", error.getMessage(), error);
					}
				}) {

			public Map<String, String> getHeaders() {// 请求头信息
				HashMap headers = new HashMap();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}

			protected Map<String, String> getParams() {
				return params;
			}

		};

		reQueue.add(jsonObjectRequest);
	}

}
