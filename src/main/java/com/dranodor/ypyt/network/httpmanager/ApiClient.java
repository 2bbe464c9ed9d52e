/*
 * Sends form-encoded POST requests through the app's shared Volley queue and reports each JSON
 * reply as a BaseResult subtype via ResponseCallback. Call getInstance before postRequest: it
 * refreshes the static token and uid from the key-value store, and getParams reads those statics
 * when Volley builds the body. Each request gets a 10 second timeout and no retries. The body is
 * decoded with the header charset and parsed with Gson, then handleResponse maps the server code
 * to errorCode 0 for success or 1 otherwise.
 */
package com.dranodor.ypyt.network.httpmanager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.utils.Const;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ApiClient
{
	private static String safeToken;
	private static String userId;

	public interface ResponseCallback<T extends BaseResult>
	{
		/**
		 * errorCode is 0 only when the server code equals RESULT_SUCCESS; baseResult is null when
		 * the reply could not be parsed or the request failed.
		 */
		void onResult(int requestCode, int errorCode, T baseResult);
	}

	private static class SingletonHolder
	{
		private static ApiClient instance = new ApiClient();
	}

	public static ApiClient getInstance()
	{
		safeToken = App.getInstence().getKeyValueDBService().findValue("token");
		if (TextUtils.isEmpty(safeToken))
		{
			safeToken = "anonymous";
		}
		userId = App.getInstence().getKeyValueDBService().findValue("uid");
		if (TextUtils.isEmpty(userId))
		{
			userId = "-1000";
		}
		return SingletonHolder.instance;
	}

	private <T extends BaseResult> void handleResponse(final ResponseCallback<T> callback, final Context cxt,
			final int requestCode, final Class<T> clazz, String result)
	{
		T parsed = null;
		try
		{
			parsed = Const.GSON.fromJson(result, clazz);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Both a failed parse and a code of 0 skip the switch and reach the final else, which
		// reports errorCode 1 with a null result.
		if (parsed != null && parsed.getCode() != 0)
		{
			switch (parsed.getCode())
			{
			case 100:
			case 101:
				// 登录过期
				if (callback != null)
				{
					callback.onResult(requestCode, 1, parsed);
				}
				break;
			case BaseResult.RESULT_SUCCESS:
				if (callback != null)
				{
					callback.onResult(requestCode, 0, parsed);
				}
				break;
			// Any other code, for example 2001, toasts the server message when a Context is given
			// and still passes the parsed object along with errorCode 1.
			default:
				//弹出错误提示
				if (cxt != null)
				{
					Toast.makeText(cxt, parsed.getMessage(), Toast.LENGTH_SHORT).show();
				}
				if (callback != null)
				{
					callback.onResult(requestCode, 1, parsed);
				}
				break;
			}
		}
		else if (callback != null)
		{
			callback.onResult(requestCode, 1, null);
		}
	}

	public <T extends BaseResult> void postRequest(final Class<T> clazz, String path, String url,
			final ResponseCallback<T> callback, final int requestCode, final Context cxt, final Map<String, String> params)
	{
		RequestQueue queue = App.getInstence().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.POST, url + path, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				handleResponse(callback, cxt, requestCode, clazz, response);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (callback != null)
				{
					callback.onResult(requestCode, 1, null);
				}
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				// 带上公共参数
				params.put("safeToken", safeToken);
				// These puts write into the caller's own map, so a uid the caller supplied is
				// replaced by the value loaded in getInstance.
				params.put("uid", userId);
				params.put("chr", Const.CHR);
				// os is only filled in when empty, so callers that set it, such as
				// updateHtmlVersion, keep their own value.
				if (TextUtils.isEmpty(params.get("os")))
				{
					params.put("os", Const.OS + "");
				}
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response)
			{
				String parsed;
				try
				{
					// Decodes with the charset named in the Content-Type header, or UTF-8 when
					// none is given; an unsupported charset falls back to the platform default.
					parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
				} catch (UnsupportedEncodingException e)
				{
					parsed = new String(response.data);
				}
				return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		//这里设置超时时间
		request.setRetryPolicy(new DefaultRetryPolicy(10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag groups these POSTs so they can be cancelled together through the queue.
		request.setTag("volleypost");
		queue.add(request);
	}
}
