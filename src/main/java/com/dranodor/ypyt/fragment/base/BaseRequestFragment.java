/*
 * Subclasses set requestParams, then call requestData or postData. send checks the network, may
 * show the loading dialog, rereads uid and token, adds the shared keys and queues a Volley string
 * request on App's queue. Each answer is parsed with Const.GSON into the given class. An error
 * code goes to onRequestError; anything else, a null parse included, goes to onRequestResult,
 * which subclasses override. Answers that arrive after the fragment is detached are dropped.
 */
package com.dranodor.ypyt.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.BaseActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.Utils;
import com.ixrelor.im.database.KeyValueDBService;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment 请求的基本类: sends the app's API requests the way TaskActivity does (GET with the
 * params in the query, POST as a form) and hands the parsed answer to onRequestResult.
 */
public abstract class BaseRequestFragment extends Fragment {
    /**
     * Base path of the API; the action name is appended to it to form each URL.
     */
    private static final String API_URL = "http://203.0.113.10:32086/ypyt-api/api/app/";
    private static final int MY_SOCKET_TIMEOUT_MS = 5000;
    public Context mContext;
    public String uid;
    public String token;
    public Map<String, String> requestParams;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        readSession();
    }

    /** The stored session, read again before each request as TaskActivity does: a sign-in may have changed it. */
    private void readSession() {
        KeyValueDBService valueDBService = KeyValueDBService.getInstance(mContext);
        uid = valueDBService.findValue("uid");
        token = valueDBService.findValue("token");
    }

    public <T extends BaseResult> void requestData(String action, boolean showLoading, boolean useAuth, Class<T> rClass) {
        send(Request.Method.GET, action, showLoading, rClass);
    }

    public <T extends BaseResult> void postData(String action, boolean showLoading, boolean useAuth, Class<T> rClass) {
        send(Request.Method.POST, action, showLoading, rClass);
    }

    private <T extends BaseResult> void send(int method, final String action, boolean showLoading, final Class<T> rClass) {
        if (!Utils.haveInternet(mContext)) {
            showToast(Const.NET_CHECK_SHOW);
            return;
        }
        if (showLoading && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadDialog();
        }
        readSession();
        // requestParams itself is written to, so the action, uid, clientType, safeToken and chr or
        // platform keys remain in it after the call. With no requestParams a new map is used.
        final Map<String, String> params = requestParams == null ? new HashMap<String, String>() : requestParams;
        params.put("action", action);
        // With no stored uid, "-1000", the visitor uid, is sent; with no token, "anonymous" is
        // sent.
        params.put("uid", uid == null ? "-1000" : uid);
        params.put("clientType", "2");
        params.put("safeToken", token == null ? "anonymous" : token);
        String url = API_URL + action;
        // POST sends the map as a form body through getParams and adds chr=clt. GET adds
        // platform=android and puts every entry in the query, in the map's iteration order.
        // Example: action "x" with no session, sent as GET, gives API_URL + "x?" followed by
        // action=x, uid=-1000, clientType=2, safeToken=anonymous and platform=android.
        if (method == Request.Method.POST) {
            params.put("chr", "clt");
        } else {
            params.put("platform", "android");
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A fragment that is no longer added has no activity to show results in, so the
                // answer is dropped.
                if (!isAdded()) return;
                T result = Const.GSON.fromJson(response, rClass);
                // Gson returns null for an empty body, and that null result goes to
                // onRequestResult, which must then handle it.
                if (result != null && !result.isResultSuccess()) {
                    onRequestError(result);
                } else {
                    onRequestResult(action, result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // Transport failures such as a time-out or an HTTP error close the loading dialog
                // and show a generic message; onRequestResult is not called.
                dismissLoading();
                showToast(mContext.getString(R.string.network_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // A 5000 ms timeout with 0 retries means a slow request fails after a single try instead
        // of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every request shares this tag, so cancelling the tag on the queue cancels all of them
        // together.
        request.setTag("volleypost");
        App.getInstence().getRequestQueue().add(request);
    }

    /** An answer with an error code: its message is shown; an expired session goes to sign-in. */
    private void onRequestError(BaseResult result) {
        dismissLoading();
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showResponseErrorToast(result);
            if (result.isLogout()) {
                ((BaseActivity) activity).goToLogin();
            }
        }
    }

    /**
     * Called on the main thread with the parsed answer. The default ignores it, and on this path
     * the loading dialog is left for the subclass to close.
     */
    public void onRequestResult(String action, BaseResult result) {
    }

    public void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoadDialog();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoginTip() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoginDialogNew(true);
        }
    }

    /** For a visitor shows the login dialog and answers true. */
    public boolean checkVisitor() {
        if (App.getInstence().checkVistor()) {
            showLoginTip();
            return true;
        }
        return false;
    }
}
