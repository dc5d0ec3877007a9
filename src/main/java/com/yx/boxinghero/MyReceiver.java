/*
 * Schedules and posts daily reminder notifications. setNotification finds the next 19:00 local
 * time and sets one wake-up alarm per entry of days, each a broadcast back to this receiver with
 * its index as the "id" extra. onReceive reads that id, picks a random text for it, and posts a
 * notification under that id that opens MainActivity, using a channel on Android 8.0 and later.
 * cancelNotification clears posted notifications and cancels the alarms by rebuilding their
 * broadcasts through makePendingIntent.
 */
package com.yx.boxinghero;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Date;
import java.util.Random;

public class MyReceiver extends BroadcastReceiver {
    private static final String gameName ="Summer Sports Games";
    private static final String activityName ="com.hdhstack.athletics.MainActivity";
    /**
     * Day offsets from the first 19:00 trigger. The array length sets how many alarms are
     * scheduled and cancelled, and each index also becomes the notification id.
     */
    private static final int[] days = {0, 1, 2, 3, 6, 13};
    private static final String[] notification ={
            "What a nice day,come and enjoy a good time in Punch Boxing!",
            "It's time to show your boxing skills!Can't wait to defeat others!",
            "Move your body!Powerful opponents are waiting for you!",
            "Challenge new opponent and win a big prize!",
            "It’s time for the game,are you ready for the boxing match?",
            "Come back and enjoy the fun of boxing!"};
    String channelID = "Athletic";
    String channelName = "AthleticDaily";
    String ColorStr = "#ff8952";


    /**
     * Alarm indices 0–3 pick from the first three texts, and 4–5 pick from the last three.
     */
    private static String getMessage(int index) {
        Random r = new Random();
        if(index<4){
            return notification[r.nextInt(3)];
        }else{
            return notification[r.nextInt(3)+3];
        }
    }

    private static long getFirstTime(){
        // Returns epoch milliseconds of the next 19:00. At 14:30:00 the target is 68400 s and now
        // is 52200 s, giving 16,200,000 ms ahead. At 20:00 the target becomes hour 43, so the gap
        // is 23 hours. Milliseconds within the current second are not subtracted.
        Time t = new Time();
        t.setToNow();
        int hour = t.hour;
        int hourTime = 19;
        if(hour>=19){
            hourTime = 19+24;
        }
        return (hourTime*3600-(hour*3600+t.minute*60+t.second))*1000+System.currentTimeMillis(); //第一天
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title=context.getResources().getString(R.string.app_name);
        String message="";
        // Channels exist only from API 26. Creating one again with an existing id does not add a
        // second channel, so this can run on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /** Create the notification channel */
            NotificationChannel mChannel = NotificationApiHelper.createChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(mChannel);
            /** Prepare the notification */
            Notification.Builder nb = NotificationApiHelper.createBuilder(context, channelID);
            // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so all of them
            // reuse one PendingIntent that launches MainActivity.
            PendingIntent pActivity = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class)
                            .setAction(MainActivity.class.getName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The same id selects the text and the notification slot, so a later alarm with the
            // same index replaces the earlier notification. A missing extra falls back to 0.
            int id = intent.getIntExtra("id",0);
            message = getMessage(id);
            nb.setSmallIcon(R.drawable.push_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentIntent(pActivity).setContentTitle(title)
                    .setContentText(message)
                    .setColor(Color.parseColor(ColorStr));
            manager.notify(id, nb.build());
            Log.i("Notification","state1 "+id);
        } else {
            NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
            PendingIntent pActivity = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            int id = intent.getIntExtra("id",0);
            message = getMessage(id);
            nb.setSmallIcon(R.drawable.push_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentIntent(pActivity).setContentTitle(title)
                    .setContentText(message)
                    .setColor(Color.parseColor(ColorStr));
            Log.i("Notification","state2 "+id);
            manager.notify(id,nb.build());

        }
        Log.i("Notification","onReceive"+message);

    }

    public static void setNotification(Context context){
        // 设置定时推送
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long firstTime = getFirstTime();
        // A fixed seed yields the same sequence of 0 to 9 minute offsets on every call, so
        // rescheduling reproduces the same times.
        Random rand = new Random(5);
        for(int i = 0; i < days.length; ++i) {
            // The day offset is computed in int. The largest, 13 days, is 1,123,200,000 ms, which
            // stays below the int limit before it is added to the long.
            long time = firstTime + days[i] * 24 * 60 * 60 * 1000 + rand.nextInt(10) * 60 * 1000;
            Intent notifyintent = new Intent(context, MyReceiver.class)
                    .setAction(MyReceiver.class.getName());
            notifyintent.putExtra("id", i);
            notifyintent.putExtra("unityClass", activityName);
            // Using i as the request code keeps the alarms distinct. FLAG_UPDATE_CURRENT reuses
            // the existing intent for the same index instead of creating another.
            PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(
                    context, i, notifyintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            am.set(AlarmManager.RTC_WAKEUP, time, notifyPendingIntent);

            Log.i("Notification", "send notify id=" + i + " Time : " + new Date(time));
        }
    }


    public static void cancelNotification(Context context){
        // 停止推送
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        for(int i =0; i < days.length; ++i) {
            am.cancel(makePendingIntent(context, i, PendingIntent.FLAG_CANCEL_CURRENT));
            Log.i("Notification", "cancel notify id=" + i);
        }
    }

    // 附加 FLAG_IMMUTABLE
    public static PendingIntent makePendingIntent(Context context, int id, int flags){
        // Rebuilds the broadcast with the same action, component and request code as
        // setNotification. Extras are not part of PendingIntent matching, so the unityClass extra
        // is not needed here.
        return PendingIntent.getBroadcast(
                context,
                id,
                new Intent(context, MyReceiver.class)
                        .setAction(MyReceiver.class.getName())
                        .putExtra("id", id),
                flags | PendingIntent.FLAG_IMMUTABLE
        );
    }
}
