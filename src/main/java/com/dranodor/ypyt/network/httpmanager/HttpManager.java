/*
 * request turns the params into a form, adds the session, builds a cache key, and then either
 * answers from the cache or queues a POST. Both paths end in answer, which parses the response and
 * calls the callback once. The cache is an in-memory map on the single instance, has no size
 * limit, and is lost when the process ends.
 */
package com.dranodor.ypyt.network.httpmanager;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.callback.ResponseCallback;
import com.dranodor.ypyt.utils.ApiManager;
import com.dranodor.ypyt.utils.Const;
import com.google.gson.JsonParseException;
import com.ixrelor.im.database.KeyValueDBService;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts forms to the device service through the app's Volley queue, with the user's uid and
 * safeToken added, and answers with the parsed response on the main thread (a cached answer
 * comes at once, on the caller's thread). requestType picks the cache (ApiManager's
 * TYPE_REQUEST_*): WITH_CACHE answers from the last stored answer of the same request when there
 * is one, WITH_CACHE and UPDATE_CACHE store the answer, anything else neither reads nor stores.
 */
public class HttpManager {

    private static final HttpManager INSTANCE = new HttpManager();
    /**
     * The key is the full request text and the value is the raw answer string, which is parsed
     * again on every hit.
     */
    private final Map<String, String> cache = new HashMap<>();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public <T extends BaseResult> void request(final Class<T> clazz, String path, String baseUrl,
                                               final ResponseCallback<T> callback, final int requestType,
                                               Context context, Map<String, Object> params) {
        final Map<String, String> form = new HashMap<>();
        // Entries with null values are left out, and other values are sent as String.valueOf, so 3
        // becomes "3".
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        String token = KeyValueDBService.getInstance(context).findValue("token");
        form.put("safeToken", token == null || token.isEmpty() ? "anonymous" : token);
        form.put("uid", Const.getUid(context));
        // The key joins the URL with the form's text, uid and safeToken included, so different
        // users or tokens never share an entry. For example, the same path with a new token misses
        // the cache.
        final String key = baseUrl + path + form;
        // Only WITH_CACHE reads the cache. UPDATE_CACHE always goes to the network but refreshes
        // the entry, so a later WITH_CACHE call gets the newer answer.
        if (requestType == ApiManager.TYPE_REQUEST_WITH_CACHE && cache.containsKey(key)) {
            answer(clazz, callback, requestType, cache.get(key));
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (requestType == ApiManager.TYPE_REQUEST_WITH_CACHE
                                || requestType == ApiManager.TYPE_REQUEST_UPDATE_CACHE) {
                            cache.put(key, response);
                        }
                        answer(clazz, callback, requestType, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a transport failure nothing is cached, and the callback gets -1 with
                        // null data.
                        answer(clazz, callback, requestType, null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        // A 10000 ms socket timeout with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstence().getRequestQueue().add(request);
    }

    private <T extends BaseResult> void answer(Class<T> clazz, ResponseCallback<T> callback, int requestType,
                                               String response) {
        T data = null;
        try {
            // Gson's syntax errors extend JsonParseException, so a body that is not JSON also ends
            // here, with data null and code -1.
            data = response == null ? null : Const.GSON.fromJson(response, clazz);
        } catch (JsonParseException e) {
            // not the expected answer: no data
        }
        // A null callback is allowed; the request still runs and the cache is still filled.
        if (callback != null) {
            callback.onResponse(data == null ? -1 : data.getCode(), requestType, data);
        }
    }
}
