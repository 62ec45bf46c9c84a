/*
 * Receives Firebase data messages and turns each one into a high-priority notification that opens
 * ActivityDevicesMain_Gi for the device that raised it. onMessageReceived pulls the device uid and
 * alert text from the payload and checks the per-device "Interval" preference that ThreadTPNS also
 * reads. It then hands off to showNotification, which builds the channel, pending intent and
 * notification.
 */
package com.lormeto.SmartHome.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;

import java.util.Map;

public class PushListenerService extends FirebaseMessagingService {
    private static final String TAG = "zed_test";
    private static final String ID = "PUSH_ID";
    private static final String NAME = "PUSH_NAME";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String uid = null;
        String uidName = null;
        // A message with an empty data payload produces no notification.
        if (remoteMessage.getData().size() > 0) {
            // Only the "uid" and "alert" keys are kept, though every key is logged; a missing key
            // leaves its variable null.
            for (Map.Entry<String, String> entry:remoteMessage.getData().entrySet()) {
                if ("uid".equals(entry.getKey())){
                    uid = entry.getValue();
                }else if ("alert".equals(entry.getKey())){
                    uidName = entry.getValue();
                }
                Log.i(TAG, "onMessageReceived Key="+entry.getKey()+" Value="+ entry.getValue());
            }

            // Value 6 is the do-not-disturb setting in the interval scheme commented in
            // ThreadTPNS, so alerts for that device are dropped here; an unset device reads -1 and
            // is shown.
            int min = getSharedPreferences("Interval", MODE_PRIVATE).getInt(uid, -1);
            if (min == 6){
                return;
            }

            // Percent-escapes in the alert text are decoded before display, e.g. "Front%20Door"
            // becomes "Front Door".
            uidName = Uri.decode(uidName);
            showNotification(uid, uidName);
        }
    }

    private void showNotification(String uid, String uidName) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Bundle notiBundle = new Bundle();
            notiBundle.putString("dev_uid", uid);
            notiBundle.putBoolean("push_click", true);
            Intent notificationIntent = new Intent(this, ActivityDevicesMain_Gi.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtras(notiBundle);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
            // overwritten by the latest uid. FLAG_IMMUTABLE is added only from API 23, where the
            // constant exists.
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Channels are required from Android O; creating a channel that already exists with
            // the same id does not reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(ID, NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ID);
            builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_push_s)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setTicker(uidName)
                    .setAutoCancel(true)
                    .setContentTitle(getText(R.string.app_name))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentText(uidName)
                    .setFullScreenIntent(pendingIntent, true)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

            // The fixed id 1 makes each new alert replace the previous one rather than stack.
            notificationManager.notify(1, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
