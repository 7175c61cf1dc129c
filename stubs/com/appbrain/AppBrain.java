// Stand-in for the AppBrain SDK, which can't be reached here: its interstitial is only logged, and
// its remote settings are only those that a test's own call puts; it serves none at first.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppBrain {

    private static final Ads ads = new Ads();
    private static final Settings settings = new Settings();

    public static void init(Context context) {
        Log.d("AppBrain", "initialized");
    }

    public static Ads getAds() {
        return ads;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static class Ads {
        /**
         * Shows nothing and only logs the calling activity's class, unlike the SDK, which puts an
         * interstitial over that activity.
         */
        public void showInterstitial(Activity activity) {
            Log.d("AppBrain", "interstitial requested by " + activity.getClass().getSimpleName());
        }
    }

    public static class Settings {
        /**
         * What AppBrain's dashboard would serve. Only code under src/test puts values here.
         */
        private static final Map<String, String> values = new HashMap<String, String>();

        public String get(String key) {
            return values.get(key);
        }

        public void put(String key, String value) {
            values.put(key, value);
        }
    }
}
