/*
 * Handles certificate errors for the device page: it shows a dialog whose two buttons both cancel
 * the pending load, so the page never continues past an invalid certificate. Page-finished
 * handling and URL commands come unchanged from WebviewNoTitleActivity.PageWebViewClient.
 */
package com.dranodor.ypyt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.dranodor.ypyt.R;

/**
 * Tells the user that the page's SSL certificate is invalid; the page is not loaded.
 */

class SslErrorWebViewClient extends WebviewNoTitleActivity.PageWebViewClient {
    /**
     * The owning activity, which supplies the context and resources for the dialog.
     */
    final WebviewNoTitleActivity activity;

    SslErrorWebViewClient(WebviewNoTitleActivity activity) {
        // PageWebViewClient is an inner class of the activity, so its constructor needs this
        // qualified super call with an enclosing instance.
        activity.super();
        this.activity = activity;
    }

    /**
     * Implements HTTPS/SSL certificate popup prompts: either button cancels the load
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
        builder.setPositiveButton(activity.getResources().getText(R.string.confirm),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                handler.cancel();
            }
        });
        builder.setNegativeButton(activity.getResources().getText(R.string.Cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
