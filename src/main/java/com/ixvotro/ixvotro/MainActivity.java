/*
 * Sets the activity_main layout on creation; the tests read the layout's root view as a TextView
 * showing the app's name.
 */
package com.ixvotro.ixvotro;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's launcher screen, opened by a text notification: it shows the app's name.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
