/*
 * Posts the two game-counter notifications, one for training and one for energy, on a shared
 * channel. Each has a fixed id, and tapping it opens MainActivity.
 */
package com.yx.general;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.yx.boxinghero.MainActivity;
import com.yx.boxinghero.NotificationApiHelper;
import com.yx.boxinghero.R;

/**
 * Posts the game-counter notifications. Their ids lie outside MyReceiver's 0–5, so neither
 * replaces a reminder.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "Counters";
    private static final String CHANNEL_NAME = "GameCounters";
    /**
     * Re-posting under the same id replaces the earlier notification of that kind instead of
     * stacking.
     */
    private static final int GYM_ID = 100;
    private static final int ENERGY_ID = 101;

    public static void showNotification(Context context) {
        show(context, GYM_ID, "Your training is ready again!");
    }

    public static void showEnergyNotification(Context context) {
        show(context, ENERGY_ID, "Your energy is full!");
    }

    private static void show(Context context, int id, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0. Creating one again with the same id does not reset
        // the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationApiHelper.createChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification id doubles as request code, so the two intents stay distinct. Android
        // 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pActivity = PendingIntent.getActivity(context, id,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once it is tapped.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.push_icon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pActivity)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }
}
