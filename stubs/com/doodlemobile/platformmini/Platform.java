/*
 * Stand-in for the maker's cross-promotion library, which cannot be had here. Its handler logs
 * the feature view requests (what=5 shows it in the Rect given as obj, what=6 hides it) and shows
 * nothing.
 */
package com.doodlemobile.platformmini;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Platform {
    private static final String TAG = "Platform";
    private static Activity activity;
    private static Handler handler;

    public static void onCreate(Activity activity) {
        Platform.activity = activity;
        handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 5) {
                Log.i(TAG, "show feature view in " + msg.obj);
            } else if (msg.what == 6) {
                Log.i(TAG, "hide feature view");
            }
            return true;
        });
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Handler getHandler(Activity activity) {
        return handler;
    }
}
