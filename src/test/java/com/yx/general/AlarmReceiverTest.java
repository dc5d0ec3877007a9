/*
 * Tests AlarmReceiver by firing its minute alarm against values stored in the "com.yx.boxinghero"
 * preferences. The gym counters refill once gymTime has passed. Energy gains a point per full
 * quarter hour up to its maximum. Notifications 100 and 101 appear only when their preference
 * flags are 1.
 */
package com.yx.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private static final long MINUTE = 60 * 1000;
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty every
     * time.
     */
    private final SharedPreferences sp = context.getSharedPreferences("com.yx.boxinghero", Context.MODE_PRIVATE);
    private final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));

    /** Delivers the minute alarm the way Android does: the PendingIntent that Register scheduled is sent. */
    private void tick() throws Exception {
        // Registering again each tick makes sure an alarm exists to peek at.
        AlarmReceiver.Register(context);
        // Sending the scheduled PendingIntent delivers the broadcast as Android would. Idling then
        // runs the receiver.
        shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String minutesAgo(long minutes) {
        return String.valueOf(System.currentTimeMillis() - minutes * MINUTE);
    }

    @Test
    public void gymTimePassedRefillsCounters() throws Exception {
        // Three training times, so each gym counter should read 3 after the tick.
        sp.edit().putString("gymTime", minutesAgo(1)).putInt("coef_training_times", 3).commit();
        tick();
        assertEquals(3, sp.getInt("gymSandbagCount", 0));
        assertEquals(3, sp.getInt("gymReflexbagCount", 0));
        assertEquals(3, sp.getInt("gymSquatCount", 0));
        // "0" marks the gym timer as idle.
        assertEquals("0", sp.getString("gymTime", null));
        // No notification, since pref_bool_notification is not set to 1.
        assertNull(notifications.getNotification(100));

        sp.edit().putString("gymTime", minutesAgo(1)).putInt("pref_bool_notification", 1).commit();
        tick();
        assertNotNull(notifications.getNotification(100));
    }

    @Test
    public void registerSchedulesMinuteAlarmThatAndroid12Accepts() {
        AlarmReceiver.Register(context);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // Repeats every minute.
        assertEquals(MINUTE, alarm.interval);
        // Android 12 refuses a PendingIntent that states no mutability.
        assertTrue(shadowOf(alarm.operation).isImmutable());
    }

    @Test
    public void zeroGymTimeDoesNothing() throws Exception {
        // A zero gymTime counts as idle, so even with notifications on, nothing is written or
        // posted.
        sp.edit().putString("gymTime", "0").putInt("pref_bool_notification", 1).commit();
        tick();
        assertFalse(sp.contains("gymSandbagCount"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void energyRefillsByElapsedQuarterHours() throws Exception {
        String start = minutesAgo(40);
        sp.edit().putString("energyTime", start).putInt("energyCurrent", 1).putInt("energyMax", 5)
                .putInt("pref_bool_energy", 1).commit();
        tick();
        // 40 minutes holds two quarter hours, so 1 + 2 = 3.
        assertEquals(3, sp.getInt("energyCurrent", 0));
        // The 10 minutes past the second quarter hour count toward the next point.
        assertEquals(String.valueOf(Long.parseLong(start) + 30 * MINUTE), sp.getString("energyTime", null));
        // Still below the maximum of 5, so no energy notification yet.
        assertNull(notifications.getNotification(101));

        for (int current : new int[]{3, 4}) {
            sp.edit().putString("energyTime", minutesAgo(40)).putInt("energyCurrent", current).commit();
            context.getSystemService(NotificationManager.class).cancelAll();
            tick();
            // 3 + 2 reaches 5 and 4 + 2 is capped at 5. Both reset the timer to "0" and post
            // notification 101.
            assertEquals(5, sp.getInt("energyCurrent", 0));
            assertEquals("0", sp.getString("energyTime", null));
            assertNotNull(notifications.getNotification(101));
        }
    }
}
