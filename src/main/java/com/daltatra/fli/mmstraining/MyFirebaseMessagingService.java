/*
 * Turns incoming Firebase Cloud Messaging pushes into local notifications and stores the device
 * registration token. When a message carries data, onMessageReceived copies the data entries into
 * an Intent for MainActivity and wraps it in a PendingIntent. It then builds a high-priority
 * notification from the "title" and "description" keys and posts it on channel my_channel_01,
 * creating that channel first on Android 8.0 and later. A notification payload is only logged.
 * onNewToken saves each new token through PreferenceUtils under "deviceToken".
 */
package com.daltatra.fli.mmstraining;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.daltatra.fli.mmstraining.ui.common.PreferenceUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            // The last five digits of the current time serve as notification id and request code
            String timeRamdom = String.valueOf(new Date().getTime());
            // For example, epoch millis 1700000012345 give "12345" and id 12345, while a time
            // ending in "00042" gives 42, so the id always falls between 0 and 99999.
            Integer notificationId = Integer.valueOf(timeRamdom.substring(timeRamdom.length() - 5));

            Intent intent = new Intent(MainApplication.getApplicationCntx(), MainActivity.class);
            // Each data key becomes an Intent extra of the same name, so MainActivity gets the
            // whole payload when the notification is tapped.
            for (java.util.Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }

            // PendingIntents that differ only in their extras match each other, and with flags 0
            // an existing match is returned unchanged, so the per-message request code keeps each
            // notification's extras its own.
            PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getApplicationCntx(), notificationId, intent, 0);

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // A missing "title" or "description" key leaves that text null; the vibrate pattern
            // starts at once and buzzes three times for 200 ms with 100 ms gaps.
            Notification notification = new NotificationCompat.Builder(MainApplication.getApplicationCntx())
                    .setContentTitle(remoteMessage.getData().get("title")).setContentText(remoteMessage.getData().get("description"))
                    .setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true).setChannelId("my_channel_01")
                    .setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_HIGH)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(new long[]{0, 200, 100, 200, 100, 200})
                    .build();

            NotificationManager mNotificationManager = (NotificationManager) MainApplication.getApplicationCntx().getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26, and the id here must match the setChannelId value
            // above for the notification to show on those versions.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("my_channel_01", "PixChannel", NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);
            }
            mNotificationManager.notify(notificationId, notification);

        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        System.out.println("Refreshed token");
        storeToken(token);
    }

    private void storeToken(String token) {
        PreferenceUtils.setPref(MainApplication.getApplicationCntx(), "deviceToken", token);
    }
}
