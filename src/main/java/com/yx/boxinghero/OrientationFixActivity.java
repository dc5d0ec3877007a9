/*
 * A transparent activity that forces landscape orientation and then finishes itself 200 ms later
 * through a handler on its main thread.
 */
package com.yx.boxinghero;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;

public class OrientationFixActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The transparent background keeps the activity from drawing anything while it is briefly
        // on screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // close shortly after the orientation has been applied
        new Handler().postDelayed(this::finish, 200);
    }
}
