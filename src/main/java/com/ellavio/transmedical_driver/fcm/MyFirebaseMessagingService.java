/*
 * Receives push data messages and adds each message's "text" value to a message history stored
 * under the "gcmmsg" key. It then posts a notification that opens MainFragmentActivity. On Android
 * O and later it creates a notification channel once per service instance and posts with ID 0. On
 * older versions it builds the notification without a channel, plays the default ringtone itself
 * and posts with ID 1251. sendNotification is a separate builder that posts with ID 17.
 */
package com.ellavio.transmedical_driver.fcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ellavio.transmedical_driver.Activities.MainFragmentActivity;
import com.ellavio.transmedical_driver.R;
import com.ellavio.transmedical_driver.Utils.UserSessionManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Cached across messages handled by the same service instance, so the system service and the
     * channel are fetched or created only once.
     */
    private NotificationManager notifManager;
    private NotificationChannel mChannel;
    UserSessionManager userSessionManager;
    String GCM_Getmsg;
    /**
     * Holds the most recently combined history string.
     */
    String MsgApend = "";

    @Override
    public void onNewToken(String Token) {
        // The token is only logged, and nothing else is done with it.
        Log.i("newtoken", Token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        userSessionManager = new UserSessionManager();
        GCM_Getmsg = userSessionManager.getmsg(getApplicationContext(), "gcmmsg");


        // Only messages carrying a data payload are stored and shown. A message with an empty data
        // map is ignored here.
        if (remoteMessage.getData().size() > 0) {
            String message = (remoteMessage.getData().get("text")).toString();


             if (!GCM_Getmsg.isEmpty()) {
                 // History entries are joined with "^ ". For example, a stored "A" plus an
                 // incoming "B" becomes "A^ B", and a further "C" becomes "A^ B^ C".
                 MsgApend = GCM_Getmsg + "^ " + message;
                 userSessionManager.setmsg(getApplicationContext(), "gcmmsg", "" + MsgApend);

             } else {
                 userSessionManager.setmsg(getApplicationContext(), "gcmmsg", "" + message);

             }
            displayCustomNotificationForOrders("Transmedical Driver", message);

        }


    }

    /**
     * Posts with ID 17 and a one-shot pending intent that opens MainFragmentActivity, clearing any
     * activities above it.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("Transmedical Driver")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Ringtone playback is wrapped in try/catch, so a failure there is printed and does not
        // stop the notification from being posted.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(17 /* ID of notification */, notificationBuilder.build());
    }

    @SuppressLint("WrongConstant")
    private void displayCustomNotificationForOrders(String order_title, String order_body) {

        if (notifManager == null) {
            notifManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Android O and later need a channel before posting, so this branch creates one and builds
        // on channel "0".
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(this, MainFragmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The channel is created only on the first call, so its name and description come from
            // that first message's title and body.
            if (mChannel == null) {
                mChannel =
                        new NotificationChannel("0", order_title, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(order_body);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "0");

            // setFlags replaces the flag added earlier. With CLEAR_TOP plus SINGLE_TOP, an
            // existing MainFragmentActivity is brought forward and reused instead of being
            // recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_ONE_SHOT lets this pending intent fire only once.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                    1251 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            mBuilder.setContentTitle(order_title).setSmallIcon(getNotificationIcon()).setContentText(order_body).setDefaults(
                            Notification.DEFAULT_ALL).setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon)).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setContentIntent(resultPendingIntent).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Notification notification = mBuilder.build();

            // Every message reuses ID 0, so each new notification replaces the previous one.
            notifManager.notify(0, notification);
        } else {

            Intent intent = new Intent(this, MainFragmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1251 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(order_title)
                    .setContentText(order_body)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getBaseContext(), R.color.stroke))
                    .setSmallIcon(getNotificationIcon())
                    .setContentIntent(pendingIntent).setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(order_title).bigText(order_body));

            // This builder sets no sound, so the default notification ringtone is played manually.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // ID 1251 is fixed, so on older versions each notification replaces the last one.
            notificationManager.notify(1251 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Both branches return the same drawable, so the SDK check does not change the result.
     */
    private int getNotificationIcon() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            return R.drawable.app_icon;

        return R.drawable.app_icon;
    }

}
