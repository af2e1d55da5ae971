/*
 * Shows a dialog where the driver moves the current trip to a new status and sends it to the
 * server. The trip is taken from CallDetailSingleton when the object is built. showDialog inflates
 * the layout; initView picks the visible options and the starting status code from the trip's
 * status; initActions wires the radios, checkboxes and buttons. Acknowledging calls
 * doGetUpdateCallStatus, which sends the chosen code and comments through AsyncHttpClient and, on
 * a "true" reply, closes the dialog and finishes the host activity. showDialog must run before any
 * request, because it creates the views and the progress dialog the request reads.
 */
package com.ellavio.transmedical_driver.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.transmedical_driver.Activities.NoShowActivity;
import com.ellavio.transmedical_driver.Activities.SchedualDetailActivity;
import com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.SingletonClasses.CallDetailSingleton;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ShowCallUpdateInfo {

    /**
     * Created in showDialog. The button listeners and the success handler dismiss it, so it is
     * null until showDialog has run.
     */
    public AlertDialog alert;

    private Activity activity;
    private Context context;
    private View CallStatusView = null;
    private AlertDialog.Builder alerView = null;
    private ProgressDialog progress;
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    private LinearLayout pickedStatusOptionsLinearLayout;
    private RadioGroup callStatusRadioGroup;
    private EditText commentsBoxET;
    private RadioButton radio_ontheway, radio_arrived, radio_picked, radio_notAtHome, radio_notGoing, radio_tripCancle;
    private Button callAcknowledgeButton, callCancelButton, callNoShowButton;
    private TextView alertmsg;

    private CheckBox paperWorkCheckBox, personalBelongingsCheckBox, medicationCheckBox;
    private String paperWorkStr = "no", personalBelonggingsStr = "no", mediacationStr = "no";
    private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance();
    /**
     * Read once when the object is constructed, so a trip set in the singleton afterwards is not
     * seen by this instance.
     */
    private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();

    /**
     * Status code sent as tripstatus. It starts at 10 and stays 10 if the trip status matches none
     * of the cases in initView and no radio is changed.
     */
    private int callUpdateStatus = 10;
    /**
     * Set to "Yes" or "No" only by the checkbox click listeners, so each stays null until its box
     * is clicked. They are sent only when the code is 6.
     */
    String s_personalBelongingsCheckBox;
    String s_paperWorkCheckBox, s_medicationCheckBox;

    public ShowCallUpdateInfo(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;
    }

    public void showDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the builder's setView attaches it to the dialog.
        CallStatusView = inflater.inflate(R.layout.call_status_update_alert, null);
        progress = new ProgressDialog(activity);
        // initView checks the starting radio before initActions registers the checked-change
        // listener, so that first selection does not run the listener, and the code is set
        // directly in initView instead.
        initView();
        initActions();
        alerView = new AlertDialog.Builder(activity);
        alerView.setView(CallStatusView);
        alert = alerView.create();
        alert.show();
    }

    private void initView() {
        pickedStatusOptionsLinearLayout = CallStatusView.findViewById(R.id.pickedStatusOptionsLinearLayout);
        callStatusRadioGroup = CallStatusView.findViewById(R.id.callStatusRadioGroup);
        radio_ontheway = CallStatusView.findViewById(R.id.radio_ontheway);
        radio_arrived = CallStatusView.findViewById(R.id.radio_arrived);
        radio_picked = CallStatusView.findViewById(R.id.radio_picked);
        radio_notAtHome = CallStatusView.findViewById(R.id.radio_notAtHome);
        radio_notGoing = CallStatusView.findViewById(R.id.radio_notGoing);
        radio_tripCancle = CallStatusView.findViewById(R.id.radio_tripCancle);
        commentsBoxET = CallStatusView.findViewById(R.id.commentsBoxET);
        alertmsg = CallStatusView.findViewById(R.id.alertmsg);
        paperWorkCheckBox = CallStatusView.findViewById(R.id.paperWorkCheckBox);
        personalBelongingsCheckBox = CallStatusView.findViewById(R.id.personalBelongingsCheckBox);
        medicationCheckBox = CallStatusView.findViewById(R.id.medicationCheckBox);
        callAcknowledgeButton = CallStatusView.findViewById(R.id.callAcknowledgeButton);
        callCancelButton = CallStatusView.findViewById(R.id.callCancelButton);
        callNoShowButton = CallStatusView.findViewById(R.id.callCancelButton1);
        // Status "10" hides the arrived and on-the-way options, preselects picked with code 6, and
        // shows the checkbox panel and the no-show button. status must be non-null, or
        // equalsIgnoreCase throws.
        if (schedualObjectDataModel.status.equalsIgnoreCase("10")) {
            radio_arrived.setEnabled(false);
            radio_arrived.setVisibility(View.GONE);
            radio_ontheway.setEnabled(false);
            radio_ontheway.setVisibility(View.GONE);
            radio_picked.setChecked(true);
            this.callUpdateStatus = 6;
            pickedStatusOptionsLinearLayout.setVisibility(View.VISIBLE);
            alertmsg.setText("Have you picked up the patient?");
            callNoShowButton.setVisibility(View.VISIBLE);
        }
        // This chain is separate from the check above, and "10" matches none of its branches, so
        // that setup is kept. Examples: "13" checks arrived and sets code 10; "5" hides arrived
        // and sets 13; "6" asks about the drop-off and sets 4.
        if (schedualObjectDataModel.status.equalsIgnoreCase("13")) {
            alertmsg.setText("Have you arrived at patient location?");
            radio_picked.setVisibility(View.GONE);
            callUpdateStatus = 10;
            callNoShowButton.setVisibility(View.GONE);
            radio_ontheway.setChecked(false);
            radio_ontheway.setVisibility(View.GONE);
            radio_arrived.setChecked(true);
            radio_arrived.setVisibility(View.VISIBLE);
        } else if (schedualObjectDataModel.status.equalsIgnoreCase("5")) {
            alertmsg.setText("Have you arrived at patient location?");
            radio_picked.setVisibility(View.GONE);
            callUpdateStatus = 13;
            callNoShowButton.setVisibility(View.GONE);
            radio_arrived.setVisibility(View.GONE);
        } else if (schedualObjectDataModel.status.equalsIgnoreCase("6")) {
            alertmsg.setText("Are you sure you have Dropped the Patient?");
            callUpdateStatus = 4;
            callNoShowButton.setVisibility(View.GONE);
        }
    }

    private void initActions() {
        callStatusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each option maps to one code and overrides the one initView chose. Only picked
                // (6) shows the checkbox panel, whose answers are sent only with that code.
                switch (checkedId) {
                    case R.id.radio_ontheway:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 13;
                        break;
                    case R.id.radio_arrived:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 10;
                        break;
                    case R.id.radio_picked:
                        pickedStatusOptionsLinearLayout.setVisibility(View.VISIBLE);
                        callUpdateStatus = 6;
                        break;
                    case R.id.radio_notAtHome:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 7;
                        break;
                    case R.id.radio_notGoing:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 8;
                        break;
                    case R.id.radio_tripCancle:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 3;
                        break;
                }
            }
        });
        callNoShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the status flow for NoShowActivity: the host activity is finished and
                // this dialog dismissed without sending any update.
                Intent noshowIntend = new Intent(activity, NoShowActivity.class);
                activity.startActivity(noshowIntend);
                activity.finish();
                alert.dismiss();
            }
        });
        callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetUpdateCallStatus();
            }
        });
        callCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        personalBelongingsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personalBelongingsCheckBox.isChecked()) {
                    s_personalBelongingsCheckBox = "Yes";
                } else {
                    s_personalBelongingsCheckBox = "No";
                }
            }
        });
        paperWorkCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paperWorkCheckBox.isChecked()) {
                    s_paperWorkCheckBox = "Yes";
                } else {
                    s_paperWorkCheckBox = "No";
                }
            }
        });
        medicationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (medicationCheckBox.isChecked()) {
                    s_medicationCheckBox = "Yes";
                } else {
                    s_medicationCheckBox = "No";
                }
            }
        });
    }

    public void doGetUpdateCallStatus() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(activity);
        // The URL is encoded by hand below, so the library's own encoding is turned off to keep it
        // from being encoded a second time.
        asHclient.setURLEncodingEnabled(false);

        // These params repeat the trip fields that also appear in the hand-built URL; the three
        // checkbox answers are added only for code 6.
        RequestParams p = new RequestParams();
        p.put("action", "updateCurrentTrip_Status");
        p.put("driverID", userDataSingleton.drv_code);
        p.put("tripID", schedualObjectDataModel.tdid);
        p.put("tripstatus", callUpdateStatus);
        p.put("comments", commentsBoxET.getText().toString());
        if (callUpdateStatus == 6) {
            p.put("paperwork", s_paperWorkCheckBox);
            p.put("personal_belonging", s_personalBelongingsCheckBox);
            p.put("medication", s_medicationCheckBox);
        }
        // comments are encoded on their own so that '&', '=' or '#' in the text cannot alter the query
        String URl = Uri.encode("https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID=" + userDataSingleton.drv_code +
                "&tripID=" + schedualObjectDataModel.tdid + "&tripstatus=" + callUpdateStatus + "&comments=" +
                Uri.encode(commentsBoxET.getText().toString()) + "&paperwork=" + paperWorkStr + "&personal_belonging=" + personalBelonggingsStr + "&medication=" + mediacationStr, "@#&=*+-_.,:!?()/~'%");
        // The request runs asynchronously. The handler shows a progress dialog when it starts,
        // acts on the JSON reply, and closes the progress dialog in onFinish.
        asHclient.get(URl, p, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // progress is the dialog created in showDialog and is replaced here by a new one
                // that is already showing, which onFinish later dismisses. If showDialog never
                // ran, progress is null and nothing is shown.
                if (progress != null && !progress.isShowing()) {
                    progress = ProgressDialog.show(activity, activity.getResources().getString(R.string.update_list), activity.getResources().getString(R.string.pleasewait), true, false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String webResponseString = new String(responseBody, "UTF-8");
                    Log.d("Webservices", webResponseString);
                    // A body that is not JSON, or that lacks "status", throws. The exception is
                    // caught below, which shows the not-updated toast and leaves the dialog open.
                    JSONObject jo = new JSONObject(webResponseString);
                    String status = jo.getString("status");
                    // Only a status of "true", compared without case, counts as success. The flag
                    // on SchedualDetailActivity is cleared, the dialog is dismissed and the host
                    // activity is finished.
                    if (status.equalsIgnoreCase("true")) {
                        SchedualDetailActivity.CheckCurrentTripstatus = false;
                        Toast.makeText(activity, activity.getResources().getString(R.string.status_update), Toast.LENGTH_LONG).show();
                        alert.dismiss();
                        if (callUpdateStatus == 6) {
                            activity.finish();
                        }
                        activity.finish();
                    } else {
                        // Any other status keeps the dialog open, so the driver can submit again.
                        Toast.makeText(activity, activity.getResources().getString(R.string.not_status_update), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getResources().getString(R.string.not_status_update), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request or an error HTTP status only shows this toast; the dialog stays
                // open for another try.
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.internet_domain_issue), Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFinish() {
                // Runs after either success or failure and closes whichever progress dialog
                // onStart left showing.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }
}
