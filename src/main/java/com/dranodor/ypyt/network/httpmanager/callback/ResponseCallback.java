/*
 * Implemented by callers of HttpManager.request, which calls it exactly once per request.
 */
package com.dranodor.ypyt.network.httpmanager.callback;

/**
 * Hears HttpManager's answer on the main thread: code is the answer's result code (2000 success,
 * as BaseResult reads it) or -1 when no usable answer came; requestType is the one the request
 * was made with; data is the parsed answer, null when none.
 */
public interface ResponseCallback<T> {

    void onResponse(int code, int requestType, T data);
}
