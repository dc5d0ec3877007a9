/*
 * Stand-in for the cross-promotion library's more games screen: a plain screen with its title.
 */
package com.doodlemobile.platformmini;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MoreGamesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("More games");
        setContentView(title);
    }
}
