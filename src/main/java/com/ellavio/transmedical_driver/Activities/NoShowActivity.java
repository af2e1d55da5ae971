/*
 * Lets the driver report a no-show for the trip held in CallDetailSingleton. onCreate fills the
 * trip, client and pickup labels from that model, and the submit button passes the typed comments
 * to doGetNoShow. doGetNoShow sends the driver code and domain from UserDataSingleton with status
 * 7. StatusResponseHandler closes the screen once the server answers status "true", and leaves it
 * open otherwise so the driver can resend.
 */
package com.ellavio.transmedical_driver.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.SingletonClasses.CallDetailSingleton;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;
import com.ellavio.transmedical_driver.Utils.StatusResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Reports that the patient of the trip held by CallDetailSingleton was not there: the trip is sent
 * with status 7, the status dialog's "not at home".
 */
public class NoShowActivity extends BaseActivity {

    private static final String NO_SHOW_STATUS = "7";

    /**
     * Read once when the activity is constructed, before onCreate runs. The singleton must already
     * hold the chosen trip, because onCreate reads its fields without a null check.
     */
    private SchedualObjectDataModel schedualObjectDataModel = CallDetailSingleton.getInstance().getSchedualObjectDataModel();
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    private EditText noShowCommentsET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_no_show);

        ((TextView) findViewById(R.id.noShowTripTV)).setText(schedualObjectDataModel.tdid);
        ((TextView) findViewById(R.id.noShowClientTV)).setText(schedualObjectDataModel.trip_user);
        ((TextView) findViewById(R.id.noShowPickupTV)).setText(schedualObjectDataModel.picklocation);
        noShowCommentsET = findViewById(R.id.noShowCommentsET);
        Button noShowSubmitButton = findViewById(R.id.noShowSubmitButton);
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
        // URL encoding is switched off on the client, so the URL is sent as built here, and the
        // comments go through Uri.encode. For example, "no answer & left" becomes
        // "no%20answer%20%26%20left", so the & cannot split the query. The same pairs are also
        // handed over in params.
        String url = "https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID=" + userDataSingleton.drv_code
                + "&tripID=" + schedualObjectDataModel.tdid + "&tripstatus=" + NO_SHOW_STATUS + "&comments=" + Uri.encode(comments);
        asHclient.get(url, params, new StatusResponseHandler(this));
    }
}
