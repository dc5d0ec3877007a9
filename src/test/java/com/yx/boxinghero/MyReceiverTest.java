/*
 * Tests the reminders MyReceiver schedules, and checks that OrientationFixActivity asks for
 * landscape and then finishes on its own.
 */
package com.yx.boxinghero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    /**
     * One day in milliseconds, used to round alarm gaps to whole days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000;
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    @Test
    public void remindersAtSevenInTheEvening() throws Exception {
        // MyReceiver reads the hour from the framework's clock, which Robolectric starts at 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MyReceiver.setNotification(context);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        List<Long> days = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.triggerAtTime);
            // Every reminder falls between 19:00 and 19:09 local time.
            assertEquals(19, time.get(Calendar.HOUR_OF_DAY));
            assertTrue(time.get(Calendar.MINUTE) < 10);
            // Rounds each gap to the nearest day. For example, 3 days plus 5 minutes gives (3 days
            // + 5 min + 12 h) / 1 day = 3.
            days.add((alarm.triggerAtTime - scheduled.get(0).triggerAtTime + DAY / 2) / DAY);
        }
        assertEquals(List.of(0L, 1L, 2L, 3L, 6L, 13L), days);
        // The first reminder comes within a day and ten minutes from now.
        assertTrue(scheduled.get(0).triggerAtTime - System.currentTimeMillis() < DAY + 10 * 60 * 1000);

        // Fires the third reminder, which the test expects to post notification id 2.
        scheduled.get(2).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("Boxing", reminder.extras.getString(Notification.EXTRA_TITLE));

        MyReceiver.cancelNotification(context);
        // Cancelling removes every alarm and notification this test created.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(context.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void orientationFixAsksLandscapeAndCloses() {
        OrientationFixActivity activity = Robolectric.buildActivity(OrientationFixActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        // The activity must stay open at first and be finishing after 200 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }
}
