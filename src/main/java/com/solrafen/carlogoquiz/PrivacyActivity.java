/*
 * Displays the privacy layout; it only inflates that view.
 */
package com.solrafen.carlogoquiz;

import android.app.Activity;
import android.os.Bundle;

public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
