/*
 * Runs a driver's home screen: it shows the driver's name, assigned vehicle, clock-in state with a
 * running elapsed-time clock, and a chat with dispatch. Two Handler loops start from onCreateView:
 * one polls the server for messages every 5 seconds, the other refreshes the elapsed clock every
 * second. Both run only while handelrCheck is true, which onResume sets and onPause clears. Clock
 * state lives in the SharedPreferences file "com.ellavio.nemt_disptach_hospic" under "UserClockIn"
 * and "UserClockInTime". The clock-in and clock-out responses and the poll's clockstatus field
 * write that state, and the button, the timer and initView read it. A poll reply with login_status
 * "0" logs the driver out and opens the login screen.
 */
package com.ellavio.transmedical_driver.Fragments;

import android.app.ProgressDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ellavio.transmedical_driver.Activities.LoginActivity;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.Receiver.GpsLocationReceiver;
import com.ellavio.transmedical_driver.Services.TestServices;
import com.ellavio.transmedical_driver.SingletonClasses.Save_VName;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;
import com.ellavio.transmedical_driver.Utils.UserSessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Call order matters: onCreateView builds views and starts the loops, onStart fills
 * userDataSingleton (updateSendSms needs it), and onResume fetches messages once before it opens
 * the handelrCheck gate.
 */
public class HomeScreenFragment extends Fragment {

    private TextView userFullNameTV, userAssignvehicle, checkInTimeTV, currentCheckInTimeTV;
    UserSessionManager us;


    private EditText userEnterdMessageTV;
    private Button messageSendButton;
    private View adminChatView;
    private ImageButton checkInCheckOutButton;
    private LinearLayout chatMessagesLinearLayout;
    private ProgressDialog progress;
    boolean clockin_status=false;
    private IntentFilter mIntentFilter;
    Save_VName VehicleName;
    UserDataSingleton userDataSingleton;
    GpsLocationReceiver reciver;
    /**
     * Vehicle text from the latest poll reply; it is overwritten on each successful poll.
     */
    String assignvehicle;
    /**
     * Formats an elapsed duration as hours, minutes and seconds; see updateCheckInTime for how the
     * zone offset is cancelled.
     */
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm:ss");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_screen, container, false);
        // Inflated here because initView adds this admin-message view to the chat container as its
        // first child.
        adminChatView = inflater.inflate(R.layout.infalte_send_message_admin_layout, container, false);
        us = new UserSessionManager();

        initView(view);
        initActions();
        // Schedules both repeating runnables; they do no work until onResume sets handelrCheck.
        loopForUpdateMessages();

        return view;
    }
    /**
     * Drives the 5-second message poll; onDestroy sets it to null so the runnable stops re-posting
     * itself.
     */
    Handler handlerForAdminMessages=new Handler();
    /**
     * Gate shared by both loops: true between onResume and onPause, so no polling or timer work
     * runs while the fragment is paused.
     */
    private boolean handelrCheck=false;
    /**
     * Drives the 1-second elapsed-time refresh; onDestroy nulls it in the same way.
     */
    Handler handlerForCheckInTimer=new Handler();
    /**
     * generic function to initialize view objects from supplied rootView
     *
     * @param rootView
     */
    private void initView(View rootView) {

        VehicleName = new Save_VName();
        VehicleName.getVehicalInfo(getActivity(), "VehicleName");
        userFullNameTV = rootView.findViewById(R.id.userFullNameTV);
        checkInTimeTV = rootView.findViewById(R.id.checkInTimeTV);
        currentCheckInTimeTV = rootView.findViewById(R.id.currentCheckInTimeTV);
        userAssignvehicle = rootView.findViewById(R.id.assigned_vehical);



        userEnterdMessageTV = rootView.findViewById(R.id.userEnterdMessageTV);
        messageSendButton = rootView.findViewById(R.id.messageSendButton);
        checkInCheckOutButton = rootView.findViewById(R.id.checkInCheckOutButton);
        chatMessagesLinearLayout = rootView.findViewById(R.id.chatMessagesLinearLayout);

        chatMessagesLinearLayout.addView(adminChatView);



        // The stored clock flag sets the button before any server reply arrives. A missing key
        // counts as clocked out. The clocked-in state pairs the clock_in image with the clock_out
        // label, and clock-in, clock-out and the poll all repeat that pairing.
        boolean checkinMode=getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).getBoolean("UserClockIn", false);

        if(checkinMode==false)
        {
            checkInCheckOutButton.setImageResource(R.drawable.clock_out);
            checkInTimeTV.setText(R.string.clock_in);
        }
        else
        {
            checkInCheckOutButton.setImageResource(R.drawable.clock_in);
            checkInTimeTV.setText(R.string.clock_out);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Loaded here rather than in onCreateView; updateSendSms later reads fname from this
        // field.
        userDataSingleton = UserDataSingleton.getInstance(getActivity());
        userFullNameTV.setText(userDataSingleton.fname + " " + userDataSingleton.lname);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches right away, so the screen does not wait the first 5 seconds of the loop.
        doGetReciveMsg();
        handelrCheck=true;
    }
    public void onPause() {
        super.onPause();
        // Loops keep re-posting while paused but skip their work until onResume.
        handelrCheck=false;
    }

    public void onDestroy() {
        super.onDestroy();
        // A runnable already queued still runs once more, sees the null handler and stops
        // re-posting, so both loops end here.
        handlerForAdminMessages=null;
        handlerForCheckInTimer=null;

    }
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }
    boolean colrswitcher=false;
    /**
     * Last login_status from a poll; it is "1" whenever the reply lacks the key.
     */
    String login_status="";

    /**
     * Each runnable re-posts itself after running, giving fixed-delay loops and not exact timers.
     * The Handlers are created on the fragment's construction thread, so both run there.
     */
    public void loopForUpdateMessages() {
        try {
            Runnable runnableForAdminMessages = new Runnable() {
                public void run() {
                    if(handelrCheck){
                        doGetReciveMsg();
                    }
                    if (handlerForAdminMessages != null) {
                        // The null check is what lets onDestroy stop the loop without keeping the
                        // Runnable.
                        handlerForAdminMessages.postDelayed(this, 5000);
                    }
                }
            };

            handlerForAdminMessages.postDelayed(runnableForAdminMessages, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Runnable runnableForCheckInTimer = new Runnable() {
                public void run() {
                    if(handelrCheck){
                        updateCheckInTime();
                    }
                    if (handlerForCheckInTimer != null) {
                        // Rescheduled every second whether or not the driver is clocked in;
                        // updateCheckInTime decides what to show.
                        handlerForCheckInTimer.postDelayed(this, 1000);
                    }
                }
            };

            handlerForCheckInTimer.postDelayed(runnableForCheckInTimer, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Elapsed time is the stored clock-in timestamp subtracted from now. Example: 3,725,000 ms
     * after clock-in, the Date built after removing the raw offset formats as 01:02:05.
     */
    private void updateCheckInTime() {
        try {
            boolean userClockedIn = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).getBoolean("UserClockIn", false);
            long userClockedInTime = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).getLong("UserClockInTime", 0);
            // elapsed time shown as a clock value; the raw offset cancels the local time zone applied by the formatter
            long _currentCheckInTime = new Date().getTime() - userClockedInTime - Calendar.getInstance().getTimeZone().getRawOffset();

            // When clocked out the label keeps its last value; it is not cleared.
            if (userClockedIn) {
                currentCheckInTimeTV.setText(_sdfWatchTime.format(new Date(_currentCheckInTime)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * generic function to initialize base event listeners for various user actions
     */
    private void initActions() {
        // Send goes through sendMessage, which drops empty input before any request.
        messageSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        checkInCheckOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag, not the button image, picks the request. The flag changes only
                // when the server replies, so a second tap before the reply sends the same action
                // again.
                boolean userClockedIn = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).getBoolean("UserClockIn", false);
                if (!userClockedIn) {
                    doGetClockIn();
                } else {
                    doGetClockOut();
                }
            }
        });
    }

    /**
     * Only an empty string is skipped; whitespace-only text is still sent.
     */
    private void sendMessage() {
        String userEnteredMessage = userEnterdMessageTV.getText().toString();

        if (!userEnteredMessage.isEmpty()) {
            doGetSendSms(userEnteredMessage);
        }
    }


    /**
     * Runs after the server confirms a send. It reads the input field at that moment, so it shows
     * whatever the field holds by then, not the exact text that was sent.
     */
    public void updateSendSms() {
        String userEnteredMessage = userEnterdMessageTV.getText().toString();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View userSendedMessageView = inflater.inflate(R.layout.infalte_send_message_user_layout, null);

        TextView userMessageTV = userSendedMessageView.findViewById(R.id.userMessageTV);
        TextView userRoundTV = userSendedMessageView.findViewById(R.id.userRound);
        userMessageTV.setText(userEnteredMessage);
        chatMessagesLinearLayout.addView(userSendedMessageView);
        // The round badge shows the driver's first name from the singleton loaded in onStart.
        userRoundTV.setText(userDataSingleton.fname);

        // Clearing the input here means a failed send leaves the text in place to retry.
        userEnterdMessageTV.setText("");
        userEnterdMessageTV.setHint("Enter Message Here");
    }

    /**
     * Appends one dispatch message as a new bubble below the earlier ones; nothing is removed, so
     * the chat grows for the life of the view.
     */
    public void updateRecivedMsg(String Message_from_dispath) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View userSendedMessageView = inflater.inflate(R.layout.infalte_send_message_admin_layout, null);

        TextView userMessageTV = userSendedMessageView.findViewById(R.id.adminMessageTV);
        userMessageTV.setText(Message_from_dispath);
        // Lets a long message scroll inside its bubble.
        userMessageTV.setMovementMethod(new ScrollingMovementMethod());
        chatMessagesLinearLayout.addView(userSendedMessageView);

    }


    /**
     * Shared client for sending messages and for clock-in and clock-out; each of these calls turns
     * its URL encoding off before use.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();


    /**
     * The message goes both in the query string and in params. With library encoding off,
     * Uri.encode does all escaping: the message is escaped whole first, so '&', '#', '+' and '%'
     * in it stay part of it, and the outer pass keeps those escapes as they are.
     */
    public void doGetSendSms(String completemsg) {
        // driverID and driverMessage travel both in the encoded URL and in params.
        UserDataSingleton userdata = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("driverMessage", completemsg);
        params.put("driverID", userdata.drv_code);


        String url = Uri.encode("https://" + userdata.domain + "/android/driver_message.php?driverID="+userdata.drv_code+"&driverMessage="+Uri.encode(completemsg), "@#&=*+-_.,:!?()/~'%");
        asHclient.get(url, params, new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {

                // A freshly built dialog is never showing, so the check always passes and the
                // dialog is replaced by a shown, non-cancelable one.
                progress = new ProgressDialog(getActivity());
                if (progress != null && !progress.isShowing()) {
                    progress = ProgressDialog.show(getActivity(), "Updating List", "Please wait...", true, false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                try {
                    response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only a "status" of "true", in any case, adds the bubble; any other value
                    // shows a toast and keeps the typed text. A missing key throws and is
                    // swallowed by the catch.
                    if (status.equalsIgnoreCase("true")) {

                        updateSendSms();
                    } else {
                        Toast.makeText(getActivity(), "Message not sent.Try again!", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The fragment may have been detached while the request was on its way.
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                }
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                if (progress.isShowing())
                    progress.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }


    /**
     * Polling call made by onResume and the 5-second loop. It builds a new client on each call and
     * merges the reply into the chat, the vehicle label, the clock state and the login state.
     */
    public void doGetReciveMsg() {

        UserDataSingleton userdata = UserDataSingleton.getInstance(getActivity());

        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();

        params.put("action", "GetMessages");
        params.put("driverID", userdata.drv_code);
        // Allows redirects that loop back to an already visited address instead of failing on
        // them.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        // action and driverID are sent both in the query string and in params.
        client.get("https://" + userdata.domain + "/android/driver_schedule.php?action=GetMessages&driverID=" + userdata.drv_code, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                try {
                    response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);

                    boolean userClockedIn = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).getBoolean("UserClockIn", false);

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Both "status" and "clockstatus" are required; if either is missing,
                    // getString throws and the catch skips the rest of this handler.
                    String clockstatus = jsonObject.getString("clockstatus");
                    // An absent login_status counts as "1", so only an explicit "0" logs the
                    // driver out.
                    if(jsonObject.has("login_status")) {
                        login_status = jsonObject.getString("login_status");
                    }else{
                        login_status = "1";
                    }
                    // Messages stored under "gcmmsg" are held as one string joined with '^'. They
                    // are shown here on the next successful poll.
                    String getgcm = us.getmsg(getActivity(), "gcmmsg");
                    if(!getgcm.isEmpty()){
                        // The caret is escaped because split takes a regex. Example: "Hi^Gate 3"
                        // gives two bubbles, and "a^^b" gives "a", an empty bubble, then "b".
                        String[] values = getgcm.split("\\^");
                        List<String> strList = Arrays.asList(values);
                        for (int j = 0; j < strList.size(); j++) {
                            String strList1 = strList.get(j);
                            updateRecivedMsg(strList1);
                        }
                        // Cleared after display so the next poll does not show the same messages
                        // again.
                        us.setmsg(getActivity(), "gcmmsg","");
                    }

                    // Forced logout marks the user logged out both in the ".user" preferences file
                    // and in the singleton, then stops background work.
                    if (login_status.equalsIgnoreCase("0")) {
                        SharedPreferences userPreferences = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor userEditor = userPreferences.edit();
                        userEditor.putBoolean("QST_DRIVER_LOGGEDIN_STATUS", false);
                        userEditor.commit();
                        UserDataSingleton.getInstance(getActivity()).isLoggedIn = false;
                        // From API 21 on, every scheduled job of the app is cancelled. Older
                        // devices get a stop request sent to TestServices with action "Stop".
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            JobScheduler scheduler = (JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                            scheduler.cancelAll();
                        } else {
                            Intent service = new Intent(getActivity(), TestServices.class);
                            service.setAction("Stop");
                            getActivity().stopService(service);
                        }
                        // No return follows, so the vehicle and clock updates below still run
                        // against the finishing activity.
                        Intent loginintent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginintent);
                        getActivity().finish();

                    }

                    // Both branches do the same thing, so assignvehicle is required in every
                    // reply; when it is missing, the clock sync below is skipped.
                    if(!status.equalsIgnoreCase("NoMessage")) {
                        assignvehicle = jsonObject.getString("assignvehicle");
                        userAssignvehicle.setText(assignvehicle);

                    }else{
                        assignvehicle =jsonObject.getString("assignvehicle");
                        userAssignvehicle.setText(assignvehicle);
                    }


                    // "in" marks the driver clocked in only when local state says out. The start
                    // time recorded is when this reply arrived, so the timer counts from then and
                    // not from the server's clock-in.
                    if (clockstatus.equalsIgnoreCase("in")) {
                        // Skipped when already clocked in, which keeps the original
                        // UserClockInTime so the running timer does not restart on every poll.
                        if (!userClockedIn) {
                            SharedPreferences userPreferences = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                            SharedPreferences.Editor userEditor = userPreferences.edit();

                            userEditor.putBoolean("UserClockIn", true);

                            Date _now = new Date();
                            userEditor.putLong("UserClockInTime", _now.getTime());

                            userEditor.commit();

                            checkInCheckOutButton.setImageResource(R.drawable.clock_in);
                            checkInTimeTV.setText(R.string.clock_out);
                        }
                    } else if(clockstatus.equalsIgnoreCase("out")){
                        // "out" always writes false, even when already clocked out. Any other
                        // clockstatus value leaves the local state as it is.
                        SharedPreferences userPreferences = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor   userEditor = userPreferences.edit();
                        userEditor.putBoolean("UserClockIn", false);
                        userEditor.commit();
                        checkInCheckOutButton.setImageResource(R.drawable.clock_out);
                        checkInTimeTV.setText(R.string.clock_in);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Poll failures only log, so the 5-second loop stays silent when the network is
                // down.
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }



    /**
     * Asks the server to clock in. Local state and the button change only after a "true" reply,
     * with the current device time stored as the start.
     */
    public void doGetClockIn() {

        UserDataSingleton userdata = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "clockin");
        params.put("driverID", userdata.drv_code);
        // action and driverID appear in both the URL and params.
        asHclient.get("https://" + userdata.domain + "/android/driver_login.php?action=clockin&driverID=" + userdata.drv_code, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                // This dialog can be cancelled by the user, unlike the send dialog; onFinish
                // dismisses it either way.
                progress = ProgressDialog.show(getActivity(), "Clock In", "Please wait...", true, true);
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                try {
                    response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    // A status other than "true" leaves state unchanged and shows no message.
                    if (status.equalsIgnoreCase("true")) {
                        SharedPreferences userPreferences = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor    userEditor = userPreferences.edit();

                        userEditor.putBoolean("UserClockIn", true);

                        Date _now = new Date();
                        userEditor.putLong("UserClockInTime", _now.getTime());

                        userEditor.commit();

                        // Image and label are swapped together so that they match what initView
                        // shows for a stored clocked-in flag.
                        checkInCheckOutButton.setImageResource(R.drawable.clock_in);
                        checkInTimeTV.setText(R.string.clock_out);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The fragment may have been detached while the request was on its way.
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();
                }
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Mirror of doGetClockIn for clocking out. UserClockInTime is left in place; the timer stops
     * because it shows nothing while the flag is false.
     */
    public void doGetClockOut() {

        UserDataSingleton userdata = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("action", "clockout");
        params.put("driverID", userdata.drv_code);
        asHclient.get("https://" + userdata.domain + "/android/driver_login.php?action=clockout&driverID=" + userdata.drv_code, params, new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {
                // Assigned in onStart, and onFinish reads it to dismiss it.
                progress = ProgressDialog.show(getActivity(), "Clock Out", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                try {
                    response = new String(responseBody, "UTF-8");

                    Log.d("Webservices", response);
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    // Only a "true" reply clears the flag; any other status leaves the driver
                    // clocked in locally.
                    if (status.equalsIgnoreCase("true")) {
                        SharedPreferences userPreferences = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor  userEditor = userPreferences.edit();
                        userEditor.putBoolean("UserClockIn", false);
                        userEditor.commit();
                        // Restores the clocked-out image and label that initView uses when the
                        // flag is false.
                        checkInCheckOutButton.setImageResource(R.drawable.clock_out);
                        checkInTimeTV.setText(R.string.clock_in);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The fragment may have been detached while the request was on its way.
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.", Toast.LENGTH_LONG).show();
                }
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                if (progress.isShowing())
                    progress.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }
}
