/*
 * Shows a driver's pay summary for the current pay period, the previous pay period and a one-day
 * block, all fetched from the server and written into text views. doGetPayDetailes sends a GET to
 * the driver_schedule endpoint on the domain held in UserDataSingleton. A reply whose status is
 * "true" goes to updatePayDetailes, which parses the "data" object with Gson into
 * PayDetailesDataModel and passes it to updateTextView. The fetch runs when the view is created,
 * on every resume and on pull-to-refresh, so the first display sends two requests. The acknowledge
 * button opens SignatureActivity with the timesheet id of the most recently parsed model.
 */
package com.ellavio.transmedical_driver.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.ellavio.transmedical_driver.Activities.SignatureActivity;
import com.ellavio.transmedical_driver.DataModels.PayDetailesDataModel;
import com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel.SchedualListManger;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class PaySummaryScreenFragment extends Fragment {
    private TextView lastPayPeriodLabel;
    private TextView lastPay_totalHours;
    private TextView lastPay_overTimeHours;
    private TextView lastPay_hourlyRate;
    private TextView lastPay_payableAmount;

    private TextView currentPayPeriodLabel;
    private TextView currentPay_totalHours;
    private TextView currentPay_overTimeHours;
    private TextView currentPay_hourlyRate;
    private TextView currentPay_payableAmount;

    private TextView yesterday_hours;
    private TextView yesterday_overTimeHours;
    private TextView yesterday_amount;
    private TextView yesterday_status;

    private TextView currentPay_cr_runs;
    private TextView currentPay_cr_miles;
    private TextView lastPay_last_runs;
    private TextView lastPay_last_miles;
    private TextView yesterday_pr_runs;
    private TextView yesterday_pr_miles;


    private ProgressDialog progress;
    /**
     * One client per fragment instance, reused by every fetch this fragment makes.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();

    UserDataSingleton userDataSingleton;
    private SchedualListManger schedualListManger;
    /**
     * Holds the most recent successfully parsed reply; it stays null until the first parse
     * succeeds, and the acknowledge click reads timesheet_id from it.
     */
    PayDetailesDataModel payDetailesDataModel;
    Button ackBtn;
    ScrollView mScrollView;
    SwipeRefreshLayout mPullRefreshScrollView;

    int  current_check = 0;
    int  next_check =0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_details_screen, container, false);

        currentPayPeriodLabel = view.findViewById(R.id.currentPayPeriodLabel);
        currentPay_totalHours = view.findViewById(R.id.currentPay_totalHours);
        currentPay_overTimeHours = view.findViewById(R.id.currentPay_overTimeHours);
        currentPay_hourlyRate = view.findViewById(R.id.currentPay_hourlyRate);
        currentPay_payableAmount = view.findViewById(R.id.currentPay_payableAmount);

        lastPayPeriodLabel = view.findViewById(R.id.lastPayPeriodLabel);
        lastPay_totalHours = view.findViewById(R.id.lastPay_totalHours);
        lastPay_overTimeHours = view.findViewById(R.id.lastPay_overTimeHours);
        lastPay_hourlyRate = view.findViewById(R.id.lastPay_hourlyRate);
        lastPay_payableAmount = view.findViewById(R.id.lastPay_payableAmount);

        yesterday_hours = view.findViewById(R.id.yesterday_hours);
        yesterday_overTimeHours = view.findViewById(R.id.yesterday_overTimeHours);
        yesterday_amount = view.findViewById(R.id.yesterday_amount);
        yesterday_status = view.findViewById(R.id.yesterday_status);

        ackBtn = view.findViewById(R.id.ackBtn);

        // Kept as a field so the acknowledge click can read the driver code and domain without
        // looking the singleton up again.
        userDataSingleton = UserDataSingleton.getInstance(getActivity());

        currentPay_cr_runs = view.findViewById(R.id.currentPay_cr_runs);
        currentPay_cr_miles = view.findViewById(R.id.currentPay_cr_miles);
        lastPay_last_runs = view.findViewById(R.id.lastPay_last_runs);
        lastPay_last_miles = view.findViewById(R.id.lastPay_last_miles);
        yesterday_pr_runs = view.findViewById(R.id.yesterday_pr_runs);
        yesterday_pr_miles = view.findViewById(R.id.yesterday_pr_miles);


        progress = new ProgressDialog(getActivity());
        mPullRefreshScrollView = view.findViewById(R.id.swipeContainer);

        // Pull-to-refresh shows the spinner and refetches; the request's onFinish hides the
        // spinner again whether the call succeeded or failed.
        mPullRefreshScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPullRefreshScrollView.setRefreshing(true);
                doGetPayDetailes();
            }
        });

        // The spinner cycles through these four colours while a refresh is running.
        mPullRefreshScrollView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The initial fetch; onResume fetches again right after, so two requests go out when the
        // screen first appears.
        doGetPayDetailes();



        ackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "confirmed" extra is always "1", and the timesheet id comes from whichever
                // model the last successful fetch stored.
                Intent intent = new Intent(getActivity(),SignatureActivity.class);

                intent.putExtra("DriverId",userDataSingleton.drv_code );
                intent.putExtra("DomainUrl",userDataSingleton.domain );
                intent.putExtra("confirmed","1" );
                intent.putExtra("timesheet_id",payDetailesDataModel.timesheet_id );
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, including after SignatureActivity closes, so the
        // button state follows the confirmed value the server now reports.
        doGetPayDetailes();
    }

    /**
     * Parses the "data" object into the model. A missing key or a parse error shows the no-details
     * toast, and the views keep their previous values.
     */
    private void updatePayDetailes(JSONObject jsonObject) {

        Gson gson = new Gson();
        try {
            payDetailesDataModel = gson.fromJson(jsonObject.getJSONObject("data").toString(),PayDetailesDataModel.class);
            updateTextView(payDetailesDataModel);
        } catch (Exception es) {

            es.printStackTrace();
            Toast.makeText(getActivity(), "No Payment Details Available" , Toast.LENGTH_LONG).show();

        }

    }
    private void  updateTextView(PayDetailesDataModel payDetailesDataModel) {
        // Only the exact string "0" enables the button; any other value shows it as acknowledged
        // and disabled. A null confirmed throws here before any view changes, and the caller's
        // catch shows the no-details toast.
        if (payDetailesDataModel.confirmed.equals("0")) {
            ackBtn.setEnabled(true);
            ackBtn.setBackgroundColor(getResources().getColor(R.color.bluehead));
            ackBtn.setText("Acknowledge Now");
        } else {
            ackBtn.setEnabled(false);
            ackBtn.setBackgroundColor(getResources().getColor(R.color.yellowhead2));
            ackBtn.setText("Acknowledged");
        }

        // Values are concatenated without formatting, so a null field prints as "null"; for
        // example cr_daystart "A" and cr_dayend "B" give "Current Pay Period (A to B )", with a
        // space before the closing parenthesis.
        currentPayPeriodLabel.setText("Current Pay Period ("+ payDetailesDataModel.cr_daystart + " to "+payDetailesDataModel.cr_dayend + " )");
        currentPay_totalHours.setText(""+payDetailesDataModel.cr_totalhours);
        currentPay_overTimeHours.setText(""+payDetailesDataModel.cr_totalovetime);
        // Amounts get a plain "$" prefix with no rounding or currency formatting, so an hourly
        // rate of 18.5 shows as "$18.5" and a missing one as "$null".
        currentPay_hourlyRate.setText("$"+payDetailesDataModel.cr_hourrate);
        currentPay_payableAmount.setText("$"+payDetailesDataModel.cr_payableamount);
        lastPayPeriodLabel.setText("Last Pay Period ("+payDetailesDataModel.pr_daystart + " to "+payDetailesDataModel.pr_dayend + " )");
        lastPay_totalHours.setText(""+payDetailesDataModel.pr_totalhours);
        lastPay_overTimeHours.setText(""+payDetailesDataModel.pr_totalovetime);
        lastPay_hourlyRate.setText("$"+payDetailesDataModel.pr_hourrate);
        lastPay_payableAmount.setText("$"+payDetailesDataModel.pr_payableamount);

        // The yesterday_ views are filled from the last_ fields, while the pr_ fields feed the
        // lastPay_ views.
        yesterday_hours.setText(""+payDetailesDataModel.last_totalhours);
        yesterday_overTimeHours.setText(""+payDetailesDataModel.last_totalovetime);
        yesterday_amount.setText("$"+payDetailesDataModel.last_payableamount);
        yesterday_status.setText(""+payDetailesDataModel.last_approval);

        currentPay_cr_runs.setText(""+payDetailesDataModel.cr_runs);
        currentPay_cr_miles.setText(""+payDetailesDataModel.cr_miles);
        lastPay_last_runs.setText(""+payDetailesDataModel.pr_runs);
        lastPay_last_miles.setText(""+payDetailesDataModel.pr_miles);
        yesterday_pr_runs.setText(""+payDetailesDataModel.last_runs);
        yesterday_pr_miles.setText(""+payDetailesDataModel.last_miles);



    }

    /**
     * Fetches the pay details for the driver in UserDataSingleton; the reply is handled
     * asynchronously by the handler below, and a refusal, unreadable body or parse failure ends in
     * the no-details toast.
     */
    public void doGetPayDetailes() {
        final UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        // With URL encoding off, the domain and driver code go into the URL exactly as stored,
        // without percent-encoding.
        asHclient.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("action", "getpay_detail");
        params.put("driverID", userDataSingleton.drv_code);
        // The action and driver code are written into the URL by hand and are also put in params.
        String URL = "https://"+userDataSingleton.domain + "/android/driver_schedule.php?action=getpay_detail&driverID="+userDataSingleton.drv_code;
        asHclient.get(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8; if the text is not valid JSON, the constructor
                    // throws and the catch shows the toast.
                    String s = new String(responseBody, "UTF-8");
                    Log.d("Webservices", s);
                    JSONObject jsonObj = new JSONObject(s);
                    // The status string is compared case-insensitively, so "true" and "TRUE" both
                    // load. A missing "status" key throws, which is caught and shows the same toast
                    // as a refusal.
                    if (jsonObj.getString("status").equalsIgnoreCase("true")) {
                        updatePayDetailes(jsonObj);
                    } else {
                        Toast.makeText(getActivity(), "No Payment Details Available" , Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No Payment Details Available" , Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A transport or HTTP failure is only logged, with no toast; the user just sees
                // the spinner stop through onFinish.
                error.printStackTrace(System.out);

            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so this is the single place where the
                // pull-to-refresh spinner is switched off.
                mPullRefreshScrollView.setRefreshing(false);
            }



            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }



}
