/*
 * Shows a driver's schedule on one screen in current, next, remaining, two-man-team and pending
 * sections, and keeps it fresh. doGetCallList fetches the list over HTTP. On success,
 * updateCallList builds a SchedualListManger from the JSON, reInitLinearLayouts resets every
 * section to its placeholder text, and addCallsInViews moves row views into the sections. Fetches
 * start from view creation, each onResume, a swipe-to-refresh gesture and a 30-second Handler loop
 * that fetches only while handelrCheck is true. current_check and next_check are shared between
 * the reset and the placement, so the current and next sections each take at most one scheduled
 * row.
 */
package com.ellavio.transmedical_driver.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellavio.transmedical_driver.Activities.SchedualDetailActivity;
import com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel.SchedualListManger;
import com.ellavio.transmedical_driver.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ScheduleScreenFragment extends Fragment {


    /**
     * Each section container holds either its placeholder TextView or the row views that
     * addCallsInViews places into it.
     */
    private LinearLayout currentScheduleLinearLayout;
    private LinearLayout nextScheduleLinearLayout;
    private LinearLayout twoManTeamScheduleLinearLayout;
    private LinearLayout remainingScheduleLinearLayout;
    private LinearLayout pendingScheduleLinearLayout;
    TextView Scheduletitle;


    /**
     * Replaced on every successful response. addCallsInViews reads its lists, so it must be set
     * before that call.
     */
    private SchedualListManger schedualListManger;


    /**
     * These are the placeholder texts for each section. They are visible after reInitLinearLayouts
     * and hidden as soon as a row lands in that section.
     */
    private TextView currentNoSchedualTV;
    private TextView nextNoSchedualTV;
    private TextView twoManTeamNoSchedualTV;
    private TextView remainingNoSchedualTV;
    private TextView pendingNoSchedualTV;


    private AsyncHttpClient asHclient = new AsyncHttpClient();

    /***** Whether the current and next schedule slots are already filled **********/

    int current_check = 0;
    int next_check = 0;


    SwipeRefreshLayout mPullRefreshScrollView;
    ScrollView mScrollView;
    /**
     * Runs the polling runnable on the main thread. onDestroy sets it to null, which stops the
     * runnable from posting itself again.
     */
    Handler handlerForcalls = new Handler();
    /**
     * True only between onResume and onPause. The poll loop skips fetching while it is false, so a
     * paused screen makes no scheduled requests.
     */
    private boolean handelrCheck = false;
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_schedual_screen, container, false);

        this.currentScheduleLinearLayout = view.findViewById(R.id.currentScheduleLinearLayout);
        this.nextScheduleLinearLayout = view.findViewById(R.id.nextScheduleLinearLayout);
        this.twoManTeamScheduleLinearLayout = view.findViewById(R.id.twoManTeamScheduleLinearLayout);
        this.remainingScheduleLinearLayout = view.findViewById(R.id.remainingScheduleLinearLayout);
        this.pendingScheduleLinearLayout = view.findViewById(R.id.pendingScheduleLinearLayout);
        Scheduletitle = view.findViewById(R.id.Scheduletitle);

        this.currentNoSchedualTV = view.findViewById(R.id.currentNoSchedualTV);
        this.nextNoSchedualTV = view.findViewById(R.id.nextNoSchedualTV);
        this.twoManTeamNoSchedualTV = view.findViewById(R.id.twoManTeamNoSchedualTV);
        this.remainingNoSchedualTV = view.findViewById(R.id.remainingNoSchedualTV);
        this.pendingNoSchedualTV = view.findViewById(R.id.pendingNoSchedualTV);
        progress = new ProgressDialog(getActivity());


        /****** Load the initial schedule **********/
        if (isInternetAvailable(getActivity())) {
            doGetCallList();
        }

        // The loop must be started after handlerForcalls exists. Its first run comes 30 s later,
        // by which time onResume has normally set handelrCheck.
        loopForUpdateCalls();

        mPullRefreshScrollView = view.findViewById(R.id.pull_refresh_scrollview);


        mPullRefreshScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A manual refresh fetches without the connectivity check. A failed request resets
                // the sections to placeholders, and onFinish stops the spinner either way.
                doGetCallList();

            }
        });

        mPullRefreshScrollView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // The pattern gives a two-digit day, the abbreviated month name in the default locale, and
        // a four-digit year.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c.getTime());
        Scheduletitle.setText(getActivity().getResources().getString(R.string.schedule) + "\n" + formattedDate);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {

        super.onResume();
        // This runs on every return to the screen, not only the first, so coming back from another
        // screen reloads the list.
        if (isInternetAvailable(getActivity())) {
            doGetCallList();
        }
        handelrCheck = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polls that come due while paused still repost themselves but skip the fetch.
        handelrCheck = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any runnable already queued still runs once more, sees null and stops rescheduling.
        // handelrCheck is false by then, so it does not fetch.
        handlerForcalls = null;
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void updateCallList(JSONObject response, boolean flag) {

        // flag is true only when the response status was "true"; otherwise the no-argument
        // constructor supplies the manager.
        if (flag) {
            schedualListManger = new SchedualListManger(response, getActivity(), false);
        } else {
            schedualListManger = new SchedualListManger();
        }
        // The reset must come first. It zeroes current_check and next_check and removes earlier
        // rows; without it, rows from the previous response would stay and the current and next
        // slots would count as taken.
        reInitLinearLayouts();
        addCallsInViews();


    }


    private void reInitLinearLayouts() {
        // remove allCall rows from Linear Layouts
        current_check = 0;
        next_check = 0;

        // The placeholders are removed along with the rows and then re-added. Calling addView on a
        // view that still has a parent throws IllegalStateException.
        this.currentScheduleLinearLayout.removeAllViewsInLayout();
        this.nextScheduleLinearLayout.removeAllViewsInLayout();
        this.twoManTeamScheduleLinearLayout.removeAllViewsInLayout();
        this.remainingScheduleLinearLayout.removeAllViewsInLayout();
        this.pendingScheduleLinearLayout.removeAllViewsInLayout();

        // add no call tv's back to layouts
        this.currentScheduleLinearLayout.addView(this.currentNoSchedualTV);
        this.nextScheduleLinearLayout.addView(this.nextNoSchedualTV);
        this.twoManTeamScheduleLinearLayout.addView(this.twoManTeamNoSchedualTV);
        this.remainingScheduleLinearLayout.addView(this.remainingNoSchedualTV);
        this.pendingScheduleLinearLayout.addView(this.pendingNoSchedualTV);

        // show the no call tv's
        this.currentNoSchedualTV.setVisibility(View.VISIBLE);
        this.nextNoSchedualTV.setVisibility(View.VISIBLE);
        this.twoManTeamNoSchedualTV.setVisibility(View.VISIBLE);
        this.remainingNoSchedualTV.setVisibility(View.VISIBLE);
        this.pendingNoSchedualTV.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the sections from schedualListManger, which updateCallList must have set first. Scheduled
     * rows are ordered by pickup time within each placement pass.
     */
    private void addCallsInViews() {


        // add pendingSchedual calls
        for (int i = 0; i < schedualListManger.schedualObjectDataModelList.size(); i++) {
            String status = schedualListManger.schedualObjectDataModelList.get(i).status;

            Log.i("runing", "status : " + status);


            // Rows with status "9" go to the pending section in list order, unsorted, before any
            // scheduled row is placed.
            if (status.equals("9")) {

                this.pendingScheduleLinearLayout.addView(schedualListManger.schedualObjectDataModelList.get(i).schedualObjectViewModel.schedualRowView);
                this.pendingNoSchedualTV.setVisibility(View.GONE);
            }
        }


        for (int i = 0; i < schedualListManger.schedualObjectDataModelList.size(); i++) {
            String status = schedualListManger.schedualObjectDataModelList.get(i).status;

            if (status.equals("5")) {

            } else if (status.equals("6")) {

            } else if (status.equals("2")) {

            } else if (status.equals("10")) {

            } else if (status.equals("13")) {

            }
        }



        // add scheduled calls according to current and next call layouts
        int count_new = 0;
        // Rows with statuses "5", "6", "2", "10" and "13" are collected here. count_new always
        // equals scheduledList_new.size().
        List<SchedualObjectDataModel> scheduledList_new = new ArrayList<>();
        for (int i = 0; i < schedualListManger.schedualObjectDataModelList.size(); i++) {
            String status = schedualListManger.schedualObjectDataModelList.get(i).status;


            if (status.equals("5")) {

                scheduledList_new.add(schedualListManger.schedualObjectDataModelList.get(i));

                count_new = count_new + 1;

            } else if (status.equals("6")) {

                scheduledList_new.add(schedualListManger.schedualObjectDataModelList.get(i));

                count_new = count_new + 1;

            } else if (status.equals("2")) {

                scheduledList_new.add(schedualListManger.schedualObjectDataModelList.get(i));
                count_new = count_new + 1;

            } else if (status.equals("10")) {

                scheduledList_new.add(schedualListManger.schedualObjectDataModelList.get(i));
                count_new = count_new + 1;

            } else if (status.equals("13")) {

                scheduledList_new.add(schedualListManger.schedualObjectDataModelList.get(i));
                count_new = count_new + 1;

            }
        }


        // An exchange sort puts the rows in ascending pick-up time. Each index i is compared with
        // every later j, and the two rows swap when i's time is larger. Equal times keep no
        // guaranteed order.
        if (count_new > 0) {
            for (int i = 0; i < count_new; i++) {
                for (int j = i + 1; j < count_new; j++) {

                    String schedualList_time = scheduledList_new.get(i).pck_time;
                    String schedualList_time_new = scheduledList_new.get(j).pck_time;


                    // pck_time needs digits at positions 0-1, 3-4 and 6-7, as in "09:30:15", which
                    // becomes 9*10000 + 30*100 + 15 = 93015. A shorter or non-numeric value
                    // throws, and the onSuccess catch ends the update with only part of the
                    // sections filled.
                    int time_one = Integer.parseInt(schedualList_time.substring(0, 2)) * 10000 + Integer.parseInt(schedualList_time.substring(3, 5)) * 100 + Integer.parseInt(schedualList_time.substring(6, 8));
                    int time_two = Integer.parseInt(schedualList_time_new.substring(0, 2)) * 10000 + Integer.parseInt(schedualList_time_new.substring(3, 5)) * 100 + Integer.parseInt(schedualList_time_new.substring(6, 8));

                    if (time_one > time_two) {
                        SchedualObjectDataModel T2 = scheduledList_new.get(i);
                        scheduledList_new.set(i, scheduledList_new.get(j));
                        scheduledList_new.set(j, T2);

                    }

                }
            }
        }


        // Four passes run in status order "10", "6", "5", "13", so status outranks time. Example:
        // a "5" row at 08:00 and a "10" row at 12:00 put the "10" row in current and the "5" row
        // in next. All later rows go to remaining.
        for (int i = 0; i < scheduledList_new.size(); i++) {


            if (scheduledList_new.get(i).status.equals("10")) {
                if (current_check == 0) {
                    this.currentScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.currentNoSchedualTV.setVisibility(View.GONE);
                    current_check = 1;
                } else if (next_check == 0) {

                    this.nextScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.nextNoSchedualTV.setVisibility(View.GONE);
                    next_check = 1;
                } else {


                    this.remainingScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.remainingNoSchedualTV.setVisibility(View.GONE);
                }


            }
        }



        for (int i = 0; i < scheduledList_new.size(); i++) {


            if (scheduledList_new.get(i).status.equals("6")) {
                if (current_check == 0) {
                    this.currentScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.currentNoSchedualTV.setVisibility(View.GONE);
                    current_check = 1;
                } else if (next_check == 0) {

                    this.nextScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.nextNoSchedualTV.setVisibility(View.GONE);
                    next_check = 1;
                } else {


                    this.remainingScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.remainingNoSchedualTV.setVisibility(View.GONE);
                }


            }
        }



        for (int i = 0; i < scheduledList_new.size(); i++) {


            if (scheduledList_new.get(i).status.equals("5")) {
                if (current_check == 0) {
                    this.currentScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.currentNoSchedualTV.setVisibility(View.GONE);
                    current_check = 1;
                } else if (next_check == 0) {

                    this.nextScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.nextNoSchedualTV.setVisibility(View.GONE);
                    next_check = 1;
                } else {


                    this.remainingScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.remainingNoSchedualTV.setVisibility(View.GONE);
                }


            }
        }
        for (int i = 0; i < scheduledList_new.size(); i++) {


            if (scheduledList_new.get(i).status.equals("13")) {
                if (current_check == 0) {
                    this.currentScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.currentNoSchedualTV.setVisibility(View.GONE);
                    current_check = 1;
                } else if (next_check == 0) {

                    this.nextScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.nextNoSchedualTV.setVisibility(View.GONE);
                    next_check = 1;
                } else {


                    this.remainingScheduleLinearLayout.addView(scheduledList_new.get(i).schedualObjectViewModel.schedualRowView);
                    this.remainingNoSchedualTV.setVisibility(View.GONE);
                }


            }
        }


        // add two man team calls
        for (int i = 0; i < schedualListManger.schedualObjectTwoManDataModelList.size(); i++) {
            this.twoManTeamScheduleLinearLayout.addView(schedualListManger.schedualObjectTwoManDataModelList.get(i).schedualObjectViewModel.schedualRowView);
            this.twoManTeamNoSchedualTV.setVisibility(View.GONE);
        }


    }

    /**
     * This method is public and is called from creation, resume, swipe and the poll loop.
     * Overlapping calls each rebuild the sections when their responses arrive.
     */
    public void doGetCallList() {

        UserDataSingleton usersng = UserDataSingleton.getInstance(getActivity());
        AsyncHttpClient client = new AsyncHttpClient();
        // URL encoding is off, so the values concatenated into the URL below are sent exactly as
        // stored.
        client.setURLEncodingEnabled(false);

        RequestParams reqparams1 = new RequestParams();

        // The same action and driverID are placed both in these params and in the query string
        // written into the URL.
        reqparams1.put("action", "getPendingSchedule_List");
        reqparams1.put("driverID", usersng.drv_code);


        // Redirects that return to an earlier URL are followed instead of failing the request.
        client.getHttpClient().getParams()
                .setParameter("http.protocol.allow-circular-redirects", true);


        client.get("https://" + usersng.domain + "/android/driver_schedule.php?" +
                "action=getPendingSchedule_List&driverID=" + usersng.drv_code, reqparams1, new AsyncHttpResponseHandler() {


            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);

                    JSONObject object = new JSONObject(response);
                    // The status value is compared ignoring case. A missing "status" key throws
                    // JSONException, which the catch below prints while the sections stay
                    // unchanged.
                    if (object.getString("status").equalsIgnoreCase("true")) {
                        // A static flag on SchedualDetailActivity is raised whenever a true-status
                        // list arrives. It is never cleared here.
                        SchedualDetailActivity.CheckCurrentTripstatus = true;
                        updateCallList(object, true);

                    } else {
                        updateCallList(object, false);
                    }


                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace(System.out);

                // On a network or HTTP error, every section goes back to its placeholder and
                // earlier rows are removed.
                reInitLinearLayouts();
            }

            @Override
            public void onFinish() {

                // onFinish runs after either success or failure, so the progress dialog and the
                // swipe spinner are always cleared.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                mPullRefreshScrollView.setRefreshing(false);

            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onStart() {
            }
        });

    }

    /**
     * Polls every 30000 ms (30 s). The first run comes 30 s after the view is created. A loop
     * from an earlier view of this fragment is dropped, so one loop runs at a time.
     */
    public void loopForUpdateCalls() {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The && short-circuits. When handelrCheck is false, getActivity is not passed
                    // to isInternetAvailable, which matters once the fragment has been detached.
                    if (handelrCheck && isInternetAvailable(getActivity())) {
                        doGetCallList();
                    }
                    // The runnable reposts itself, giving one fetch attempt every 30000 ms for as
                    // long as the handler exists.
                    if (handlerForcalls != null) {
                        handlerForcalls.postDelayed(this, 30000L);
                    }
                }
            };
            // Passing null removes every pending runnable and message on this handler before the
            // new runnable is posted.
            handlerForcalls.removeCallbacksAndMessages(null);
            handlerForcalls.postDelayed(runnable, 30000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context must be non-null, because getSystemService is called on it directly.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // A connecting network also counts as available, so a request can start before the
        // connection is complete.
        if (network != null && network.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


}
