/*
 * Shows a progress dialog while a status or signature request runs, and turns the reply into a
 * toast. The body must be JSON with a "status" field. A value of "true", in any letter case,
 * counts as success and finishes the activity that sent the request. Any other value, an
 * unreadable body or a network failure leaves the activity open. onFinish dismisses the dialog in
 * every case.
 */
package com.ellavio.transmedical_driver.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.ellavio.transmedical_driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Answers an update sent from a screen: on status "true" it toasts status_update and closes the
 * screen; otherwise it toasts not_status_update and the screen stays open to try again.
 */
public class StatusResponseHandler extends AsyncHttpResponseHandler {

    private final Activity activity;
    private ProgressDialog progress;

    public StatusResponseHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // Indeterminate and not cancelable, so the dialog stays up until the request ends.
        progress = ProgressDialog.show(activity, activity.getResources().getString(R.string.update_list), activity.getResources().getString(R.string.pleasewait), true, false);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String res = new String(responseBody, "UTF-8");
            Log.d("Webservices", res);
            // A missing status key or a body that is not JSON throws an exception. The catch
            // treats that the same as a refusal.
            if (new JSONObject(res).getString("status").equalsIgnoreCase("true")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.status_update), Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.not_status_update), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getResources().getString(R.string.not_status_update), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // In this client, onFailure covers no connection, an unknown host and non-2xx replies,
        // which is why one message speaks of both internet and domain.
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.internet_domain_issue), Toast.LENGTH_LONG).show();
        error.printStackTrace(System.out);
    }

    @Override
    public void onFinish() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
