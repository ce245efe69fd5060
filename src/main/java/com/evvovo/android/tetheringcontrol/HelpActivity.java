/*
 * Inflates the help layout as this activity's whole screen when it is created, and holds no state
 * or further behaviour.
 */
package com.evvovo.android.tetheringcontrol;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's help text.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
