/*
 * Stand-in for the maker's ad library, which cannot be had here: it shows no ads and only logs
 * what it is asked for.
 */
package com.doodlemobile.helper;

import android.app.Activity;
import android.util.Log;

public class DoodleAds {
    private static final String TAG = "DoodleAds";

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void showInterstitial() {
        Log.i(TAG, "showInterstitial");
    }

    public static void showVideoAds() {
        Log.i(TAG, "showVideoAds");
    }
}
