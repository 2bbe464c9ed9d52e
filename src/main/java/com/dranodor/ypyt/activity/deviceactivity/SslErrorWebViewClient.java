/*
 * Adds a dialog for TLS certificate errors to the URL handling of
 * DeviceWebViewActivity.DeviceWebViewClient. Both buttons cancel the load, so a page with a
 * certificate error is never shown.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.dranodor.ypyt.R;

class SslErrorWebViewClient extends DeviceWebViewActivity.DeviceWebViewClient {
    final DeviceWebViewActivity owner;

    SslErrorWebViewClient(DeviceWebViewActivity owner) {
        // DeviceWebViewClient is a non-static inner class, so its constructor needs an enclosing
        // activity, supplied through owner.super().
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The dialog uses the owner's context; the handler is answered only from the two button
        // callbacks.
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
        builder.setPositiveButton(owner.getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        builder.setNegativeButton(owner.getResources().getText(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        builder.create().show();
    }
}
