/*
 * Tests MainActivity under Robolectric. One test covers launch and the lifecycle up to destroy.
 * One sends Unity request codes through MyHandler. One checks that ad-free outlives a restart.
 * Results are read from ShadowLog tags, toasts, started activities and scheduled alarms. log is
 * public so the store test can reuse it.
 */
package com.yx.boxinghero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.doodlemobile.platformmini.MoreGamesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every launched controller is kept so tearDown can finish the ones a test left running.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : controllers) {
            // Skips controllers a test already destroyed, so they are not driven through the
            // lifecycle twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Building from the launch intent also checks that the manifest makes MainActivity the
        // launcher activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The messages logged under a tag, in order. */
    public static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The README's start command runs this test. */
    @Test
    public void start() {
        // MyReceiver reads the hour from the framework's clock, which Robolectric starts at 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fake_loading).getVisibility());
        // A fresh install is not ad-free, so ads were set up.
        assertTrue(activity.adsInit);
        assertTrue(log("Unity").containsAll(List.of("UnityHandler.Handle(onCreate)", "UnityHandler.Handle(onResume)")));
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // The earliest alarm is the minute alarm AlarmReceiver.Register schedules in onCreate.
        assertEquals("com.yx.android.intent.action.ALARM",
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction());

        controllers.get(0).pause().stop();
        // One minute alarm plus the six reminders that MyReceiverTest shows setNotification
        // scheduling.
        assertEquals(7, shadowOf(alarms).getScheduledAlarms().size());
        controllers.get(0).destroy();
        assertTrue(log("Unity").contains("UnityHandler.Handle(onDestroy)"));
    }

    @Test
    public void requestCodesFromUnity() {
        MainActivity activity = launch();
        // Makes Robolectric throw if a started activity is not declared in the manifest.
        shadowOf(activity.getApplication()).checkActivities(true);

        activity.SendHandlerMessage(0);
        activity.SendHandlerMessage(3);
        activity.SendHandlerMessage(1);
        activity.SendHandlerMessage(2);
        activity.SendHandlerMessage(5);
        activity.SendHandlerMessage(5);
        activity.SendHandlerMessage(13);
        // SendHandlerMessage only posts, so the looper must run before anything can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fake_loading).getVisibility());
        assertEquals(MoreGamesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("show feature view in Rect(200, 405 - 600, 480)", "hide feature view"), log("Platform"));
        // The effects are asserted only after all seven codes ran, not code by code.
        assertEquals(List.of("onCreate", "showInterstitial", "showVideoAds"), log("DoodleAds"));
        assertTrue(log("Unity").contains("Platform.OnVideoAdsFlowStart()"));

        activity.SendHandlerMessage(4);
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects this toast when code 4 runs under Robolectric.
        assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());

        activity.setAdsFree(true);
        ShadowLog.clear();
        activity.SendHandlerMessage(13);
        shadowOf(Looper.getMainLooper()).idle();
        // After going ad-free, the same code 13 logs nothing under Unity.
        assertTrue(log("Unity").isEmpty());
    }

    @Test
    public void adsFreeSurvivesRestartAndStays() {
        MainActivity first = launch();
        first.setAdsFree(true);
        assertFalse(first.adsInit);
        controllers.get(0).pause().stop().destroy();
        ShadowLog.clear();

        MainActivity second = launch();
        // The preference is read on the second launch, so no ad SDK is started.
        assertFalse(second.adsInit);
        assertTrue(log("DoodleAds").isEmpty());
        second.setAdsFree(false);
        assertFalse(second.adsInit);
        // Ad-free cannot be turned back off: the preference still reads true after
        // setAdsFree(false).
        assertTrue(new DoodlePreferences(second).isAdFree());
    }
}
