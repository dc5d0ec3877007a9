/*
 * Wraps the API 26 Notification.Builder and NotificationChannel constructors. MyReceiver checks
 * the SDK level before calling them.
 */
package com.yx.boxinghero;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

public final class NotificationApiHelper {
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createChannel(String id,CharSequence name,int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
