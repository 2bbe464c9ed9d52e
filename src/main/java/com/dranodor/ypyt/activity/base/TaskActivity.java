/*
 * Builds Volley GET and POST requests on top of BaseActivity. Each call first checks connectivity
 * and may show the loading dialog. It then adds common fields (action, uid, clientType,
 * safeToken), reading token and uid fresh from KeyValueDBService. Responses are decoded with the
 * header charset, parsed by Const.GSON into the requested BaseResult subclass and routed to
 * parseError or parseData, which subclasses override. Requests use a 5-second timeout, no retries
 * and the tag "volleypost".
 */
package com.dranodor.ypyt.activity.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.NewLoginActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.helper.StringUtil;

/**
 * Activity 任务的基本类，包含了http的基本请求,用volley
 *
 */
public abstract class TaskActivity extends BaseActivity {
    /**
     * Initial timeout for DefaultRetryPolicy; it is paired with 0 retries.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 5000;
    /**
     * Created on first use and not cleared here, so fields a subclass puts in stay for later
     * requests.
     */
    public Map<String, String> params;
    /**
     * When true, beforeHandlerCheck skips the loading dialog even if isShow is set.
     */
    public boolean showProcessFlag = false;

    /**
     * @param isShow 是否显示缓冲动画
     */
    private boolean beforeHandlerCheck(boolean isShow) {
        // Returns true to abort the request: when offline it shows Const.NET_CHECK_SHOW and
        // nothing is sent.
        if (!Utils.haveInternet(context)) {
            Toast(Const.NET_CHECK_SHOW);
            return true;
        }
        if (!showProcessFlag && isShow) {
            showProgressBar();
        }
        return false;
    }

    /**
     * For "weather/query" the common fields are not added. Only values are Uri-encoded, and keys
     * follow HashMap order. Example: method "m" with {a=1, b="c d"} gives "m?a=1&b=c%20d". With an
     * empty map the result is "m?".
     */
    private String handlerGetUrl(String method, String action) {
        if (params == null) params = new HashMap<>();
        if (!"weather/query".equals(action)) {
            mValueDBService = KeyValueDBService.getInstance();
            token = mValueDBService.findValue("token");
            uid = mValueDBService.findValue("uid");
            params.put("action", action);
            params.put("uid", uid == null ? "-1000" : uid);
            params.put("clientType", "2");
            params.put("platform", "android");
            params.put("safeToken", token == null ? "anonymous" : token);
        }
        String url = method + "?";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url += entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&";
        }
        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * @param url     请求的地址
     * @param action  请求的访问地址
     * @param isShow  是否显示缓冲动画
     * @param rClass  类的class
     * @param <T>     继承BaseResult的类
     */
    public <T extends BaseResult> void get(String url, String action, boolean isShow, boolean useAuth, Class<T> rClass) {
        // Hides the progress dialog on every outcome. An empty body makes Gson return null, which
        // reaches parseData; parseError gets only non-null results that report failure.
        if (beforeHandlerCheck(isShow)) return;
        String finalUrl = handlerGetUrl(url, action);
        handlerGet(finalUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgressBar();
                T result = Const.GSON.fromJson(response, rClass);
                if (result != null && !result.isResultSuccess()) {
                    parseError(action, result);
                } else {
                    parseData(action, result);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                hideProgressBar();
                parseVolleyError(action, err);
            }
        });
    }

    /**
     * A message with the marker text checked below, outside the login screen, clears both tokens
     * and opens login. A blank message shows network_error.
     */
    private void parseVolleyError(String action, VolleyError err) {
        String errMsg = err.getMessage();
        if (errMsg != null && errMsg.contains("过期") && !(context instanceof NewLoginActivity)) {//登录超时
            KeyValueDBService.getInstance().put("token", null);
            KeyValueDBService.getInstance().put("newToken", null);
            errMsg = getResources().getString(R.string.network_error);
            goToLogin();
        }
        Toast(StringUtil.isBlank(errMsg) ? getString(R.string.network_error) : errMsg);
    }

    /**
     * Decodes the body with the charset from the response headers and falls back to the platform
     * default if that charset is unsupported. Cache headers are kept.
     */
    private void handlerGet(String finalUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        RequestQueue requestQueue = App.getInstence().getRequestQueue();
        StringRequest getRequest = new StringRequest(Request.Method.GET, finalUrl, listener, errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequest.setTag("volleypost");
        requestQueue.add(getRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示缓冲动画
     */
    public void showProgressBar() {
        showLoadDialog();
    }

    public void hideProgressBar() {
        hideLoadDialog();
    }

    /**
     * The default only hides the dialog. For POST successes this is the only place it is hidden,
     * so overrides should keep the call.
     */
    public void parseData(String op, BaseResult r) {
        hideProgressBar();
    }

    /**
     * Prefixes the fixed API base to op, which also serves as the action field.
     */
    public <T extends BaseResult> void post(final String op, boolean isShow, boolean useAuth, Class<T> rClass) {
        post("http://203.0.113.10:32086/ypyt-api/api/app/" + op, op, isShow, useAuth, rClass);
    }

    /**
     * showResponseErrorToast hides the dialog and shows the message. A logout result then wipes
     * the store and opens login.
     */
    protected void parseError(String op, BaseResult r) {
        showResponseErrorToast(r);
        if (r.isLogout()) {
            KeyValueDBService.getInstance(context).delete();
            Intent intent = new Intent(this, NewLoginActivity.class);
            intent.putExtra("forceLogin", true);
            startActivity(intent);
        }
    }

    public <T extends BaseResult> void post(String url, final String op, boolean isShow, boolean useAuth,
                                            Class<T> rClass) {
        if (beforeHandlerCheck(isShow)) return;
        mValueDBService = KeyValueDBService.getInstance();
        token = mValueDBService.findValue("token");
        uid = mValueDBService.findValue("uid");
        if (params == null) params = new HashMap<>();
        // Unlike GET, POST adds "chr" and leaves out "platform".
        params.put("action", op);
        params.put("uid", uid == null ? "-1000" : uid);
        params.put("clientType", "2");
        params.put("chr", "clt");
        params.put("safeToken", token == null ? "anonymous" : token);
        // the request sends the parameters of this call, whatever a later post puts in params
        final Map<String, String> sent = new HashMap<>(params);

        RequestQueue requestQueue = App.getInstence().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // This listener does not hide the dialog itself; parseError and the default
                // parseData do.
                T r = Const.GSON.fromJson(s, rClass);
                if (r != null && !r.isResultSuccess()) {
                    parseError(op, r);
                } else {
                    parseData(op, r);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                hideProgressBar();
                parseVolleyError(op, err);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return sent;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("volleypost");
        requestQueue.add(stringRequest);
    }

    /**
     * The caller's listeners receive the raw response, so hiding the progress dialog is up to
     * them.
     */
    public void get(String url, String action, boolean isShow, boolean useAuth,
                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
        if (beforeHandlerCheck(isShow)) return;
        handlerGet(handlerGetUrl(url, action), listener, errorListener);
    }

    /**
     * Same fixed base as post, with action serving as both path and action field.
     */
    public <T extends BaseResult> void get(String action, boolean isShow, boolean useAuth, Class<T> rClass) {
        get("http://203.0.113.10:32086/ypyt-api/api/app/" + action, action, isShow, useAuth, rClass);
    }
}
