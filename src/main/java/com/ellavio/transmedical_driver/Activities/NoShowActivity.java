package com.ellavio.transmedical_driver.Activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.SingletonClasses.CallDetailSingleton;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Reports that the patient of the trip held by CallDetailSingleton was not there: the trip is sent
 * with status 7, the status dialog's "not at home".
 */
public class NoShowActivity extends BaseActivity {

    private static final String NO_SHOW_STATUS = "7";

    private SchedualObjectDataModel schedualObjectDataModel = CallDetailSingleton.getInstance().getSchedualObjectDataModel();
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    private EditText noShowCommentsET;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_no_show);

        ((TextView) findViewById(R.id.noShowTripTV)).setText(schedualObjectDataModel.tdid);
        ((TextView) findViewById(R.id.noShowClientTV)).setText(schedualObjectDataModel.trip_user);
        ((TextView) findViewById(R.id.noShowPickupTV)).setText(schedualObjectDataModel.picklocation);
        noShowCommentsET = (EditText) findViewById(R.id.noShowCommentsET);
        Button noShowSubmitButton = (Button) findViewById(R.id.noShowSubmitButton);
        noShowSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetNoShow(noShowCommentsET.getText().toString());
            }
        });
    }

    public void doGetNoShow(String comments) {
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(this);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        params.put("tripstatus", NO_SHOW_STATUS);
        params.put("comments", comments);
        String url = "https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID=" + userDataSingleton.drv_code
                + "&tripID=" + schedualObjectDataModel.tdid + "&tripstatus=" + NO_SHOW_STATUS + "&comments=" + Uri.encode(comments);
        asHclient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progress = ProgressDialog.show(NoShowActivity.this, getResources().getString(R.string.update_list), getResources().getString(R.string.pleasewait), true, false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String res = new String(responseBody, "UTF-8");
                    Log.d("Webservices", res);
                    if (new JSONObject(res).getString("status").equalsIgnoreCase("true")) {
                        Toast.makeText(NoShowActivity.this, getResources().getString(R.string.status_update), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(NoShowActivity.this, getResources().getString(R.string.not_status_update), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_domain_issue), Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }
}
