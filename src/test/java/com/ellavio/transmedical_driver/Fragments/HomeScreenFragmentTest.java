/*
 * Tests the home page of the main screen against the local dispatch server: its poll of driver
 * state, clock in and out with the running timer, sending chat messages to dispatch, and showing
 * push messages. Most tests sign in, open the main screen on page 0 and wait for network replies
 * to reach the views. They then check local preferences and the server's replies or files. The
 * clock flag lives in one preferences file, read through clock().
 */
package com.ellavio.transmedical_driver.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavio.transmedical_driver.Activities.LoginActivity;
import com.ellavio.transmedical_driver.Activities.MainFragmentActivity;
import com.ellavio.transmedical_driver.DriverAppTestBase;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;
import com.ellavio.transmedical_driver.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreenFragmentTest extends DriverAppTestBase {

    private SharedPreferences clock() {
        return app.getSharedPreferences("com.ellavio.nemt_disptach_hospic", 0);
    }

    /**
     * Returns the text of the given view in the newest chat row, or an empty string when that row
     * has no such view, so asking for the driver's or dispatch's text id tells the two kinds of
     * bubble apart.
     */
    private static String lastBubble(MainFragmentActivity activity, int textId) {
        LinearLayout chat = activity.findViewById(R.id.chatMessagesLinearLayout);
        TextView bubble = chat.getChildAt(chat.getChildCount() - 1).findViewById(textId);
        return bubble == null ? "" : bubble.getText().toString();
    }

    @Test
    public void thePollShowsTheVehicleAndTheClockStateOfTheDriver() throws Exception {
        // The phone holds the driver as clocked out while the server has them clocked in, so the
        // poll must bring the local flag and label in line with the server.
        signedIn(false);
        backend("driver_login.php?action=clockin&driverID=" + DRIVER);

        MainFragmentActivity activity = openMain(0);

        assertEquals("John Smith", text(activity, R.id.userFullNameTV));
        waitUntil(() -> text(activity, R.id.assigned_vehical).equals("Ford Transit ( TM-101 )"));
        assertTrue(clock().getBoolean("UserClockIn", false));
        assertEquals("Clock Out", text(activity, R.id.checkInTimeTV));
    }

    @Test
    public void aDriverWithoutASessionIsSentBackToTheLogin() throws Exception {
        // The login values are stored on the phone, but no session was opened on the server.
        storeDriver();

        MainFragmentActivity activity = openMain(0);

        waitUntil(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The screen sends the driver to the login and clears the stored logged-in flag; the
        // default of true makes a missing value fail the check.
        assertFalse(app.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", 0).getBoolean("QST_DRIVER_LOGGEDIN_STATUS", true));
    }

    @Test
    public void clockInRunsTheTimerAndClockOutStopsIt() throws Exception {
        signedIn(false);
        MainFragmentActivity activity = openMain(0);

        activity.findViewById(R.id.checkInCheckOutButton).performClick();
        waitUntil(() -> clock().getBoolean("UserClockIn", false));
        assertEquals("Clock Out", text(activity, R.id.checkInTimeTV));
        assertEquals("in", backend("driver_schedule.php?action=GetMessages&driverID=" + DRIVER).getString("clockstatus"));
        // Advancing the looper's clock by one second lets the timer tick; the pattern accepts any
        // reading from 00:00:00 to 00:00:09.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(activity, R.id.currentCheckInTimeTV).matches("00:00:0\\d"));

        activity.findViewById(R.id.checkInCheckOutButton).performClick();
        waitUntil(() -> !clock().getBoolean("UserClockIn", true));
        assertEquals("Clock In", text(activity, R.id.checkInTimeTV));
        assertEquals("out", backend("driver_schedule.php?action=GetMessages&driverID=" + DRIVER).getString("clockstatus"));
    }

    @Test
    public void aMessageToDispatchAppearsAsTheDriversBubbleAndAnEmptyOneIsNotSent() throws Exception {
        signedIn(false);
        MainFragmentActivity activity = openMain(0);
        EditText message = activity.findViewById(R.id.userEnterdMessageTV);

        // The first press is made with an empty field; the count of one stored line below shows
        // that it sent nothing.
        activity.findViewById(R.id.messageSendButton).performClick();
        message.setText("Gate #2 & ramp: 50% + 10 min");
        activity.findViewById(R.id.messageSendButton).performClick();

        waitUntil(() -> lastBubble(activity, R.id.userMessageTV).equals("Gate #2 & ramp: 50% + 10 min"));
        assertEquals("", message.getText().toString());
        String sent = read(DATA.resolve("messages").resolve(DRIVER + ".txt"));
        // The server keeps one line per message, ending in a tab and the text, so symbols such as
        // &, #, % and + must arrive as typed.
        assertTrue(sent.endsWith("\tGate #2 & ramp: 50% + 10 min\n"));
        assertEquals(1, sent.split("\n").length);
    }

    @Test
    public void aSendThatFailsAfterTheDriverLeftTheScreenIsDropped() throws Exception {
        signedIn(false);
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // A loopback socket with a backlog of one accepts the connection but never answers, so the
        // send hangs with its progress dialog showing.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            UserDataSingleton driver = UserDataSingleton.getInstance(app);
            // Only the send goes to the silent port; the domain is put back at once so later
            // requests reach this test's server.
            driver.domain = "localhost:" + silent.getLocalPort();
            ((EditText) main.get().findViewById(R.id.userEnterdMessageTV)).setText("On my way");
            main.get().findViewById(R.id.messageSendButton).performClick();
            driver.domain = domain;
            // accept returns once the app has connected, so the request is known to be in flight
            // before the screen is destroyed.
            Socket call = silent.accept();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog progress = ShadowDialog.getLatestDialog();

            // The screen is torn down while the request is open. Ending the connection afterwards
            // makes the send fail, and the test passes only if the progress dialog is dismissed
            // within the wait.
            main.pause().stop().destroy();
            call.shutdownOutput(); // the handshake ends with the connection
            waitUntil(() -> !progress.isShowing());
            call.close();
        }
    }

    @Test
    public void pushMessagesAppearAsDispatchBubblesOnTheNextPoll() throws Exception {
        signedIn(false);
        // Two push messages are delivered straight to the messaging service before the main screen
        // exists.
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("text", "Go to trip 5002")));
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("text", "Call dispatch")));

        MainFragmentActivity activity = openMain(0);

        // The next poll shows both as dispatch bubbles in order, the last one read with a leading
        // space, and leaves the stored gcmmsg value empty; the default ? tells a missing value
        // from an empty one.
        waitUntil(() -> lastBubble(activity, R.id.adminMessageTV).equals(" Call dispatch"));
        LinearLayout chat = activity.findViewById(R.id.chatMessagesLinearLayout);
        assertEquals("Go to trip 5002", ((TextView) chat.getChildAt(chat.getChildCount() - 2).findViewById(R.id.adminMessageTV)).getText().toString());
        assertEquals("", app.getSharedPreferences("com.ellavio.medtrans", 0).getString("gcmmsg", "?"));
    }
}
