// Stand-in for Firebase Analytics, which can't be reached here: each event and its parameters go
// to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Needs a non-null bundle, unlike Firebase, which takes null for an event without parameters.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        for (String key : params.keySet()) {
            text.append(" ").append(key).append("=").append(params.get(key));
        }
        Log.i("FirebaseAnalytics", text.toString());
    }
}
