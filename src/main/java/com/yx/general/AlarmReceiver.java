/*
 * Restores game counters kept in the "com.yx.boxinghero" preferences when a repeating alarm
 * broadcast arrives. Register schedules a broadcast of the custom ALARM action every minute.
 * onReceive checks two stored wall-clock timestamps: it refills the gym counters once "gymTime"
 * has passed, and adds one energy point per full fifteen minutes since "energyTime", up to
 * "energyMax". A stored value of "0" means no timer is pending for that resource.
 */
package com.yx.general;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    public static void Register(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.yx.android.intent.action.ALARM");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(context.getPackageName());
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        long firstTime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the matching PendingIntent first means repeated calls replace the earlier
        // alarm instead of adding another one.
        am.cancel(sender);
        // The first tick fires at once, then every 60 000 ms; the wakeup type lets it fire while
        // the device sleeps.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 60 * 1000, sender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences("com.yx.boxinghero", Context.MODE_PRIVATE);

        long nowTime = Calendar.getInstance().getTimeInMillis();
        String time = sp.getString("gymTime", "0");
        // Stored timestamps are epoch milliseconds as strings; a non-numeric value makes parseLong
        // throw.
        long time_long = Long.parseLong(time);
        // The zero check is needed because the "0" sentinel would otherwise always be at or before
        // now and trigger a refill on every tick.
        if (time_long <= nowTime && time_long != 0) {
            int times = sp.getInt("coef_training_times", 1);

            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("gymSandbagCount", times).commit();

            editor = sp.edit();
            editor.putInt("gymReflexbagCount", times).commit();

            editor = sp.edit();
            editor.putInt("gymSquatCount", times).commit();

            editor = sp.edit();
            editor.putString("gymTime", String.valueOf(time_long)).commit();
            if(sp.getInt("pref_bool_notification",0)==1)
            {
                 NotificationHelper.showNotification(context);
            }

            editor = sp.edit();
            // Resetting to "0" stops the next minute's tick from refilling the gym counters again.
            editor.putString("gymTime","0").commit();
        }
        time = sp.getString("energyTime","0");
        time_long = Long.parseLong(time);
        if (time_long != 0) {
            long difference = nowTime - time_long;
            if (difference >= 15 * 60 * 1000) {
                // Example: 40 minutes elapsed is 2 400 000 ms, and dividing by 900 000 gives 2
                // points.
                long goal = difference / (15 * 60 * 1000);
                int current = sp.getInt("energyCurrent", 5);
                int max = sp.getInt("energyMax", 5);
                // Reaching or passing the cap stores max and stops the timer; this branch and the
                // equality branch below do the same thing.
                if ((current + goal) > max) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("energyCurrent", max).commit();

                    editor = sp.edit();
                    editor.putString("energyTime", "0").commit();

                    if (sp.getInt("pref_bool_energy", 0) == 1) {
                        NotificationHelper.showEnergyNotification(context);
                    }
                }
                else if((current + goal) == max)
                {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("energyCurrent", max).commit();

                    editor = sp.edit();
                    editor.putString("energyTime", "0").commit();

                    if (sp.getInt("pref_bool_energy", 0) == 1) {
                        NotificationHelper.showEnergyNotification(context);
                    }
                }
                else
                {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("energyCurrent",  (int) (current + goal)).commit();

                    editor = sp.edit();
                    // The timestamp moves on by the quarter hours counted, so leftover time is
                    // carried forward; in the 40-minute example, the extra 10 minutes are kept.
                    editor.putString("energyTime", String.valueOf(time_long + goal * 15 * 60 * 1000)).commit();
                }
            }

        }
    }
}
