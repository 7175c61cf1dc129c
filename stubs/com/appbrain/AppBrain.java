// Stand-in for the AppBrain SDK, which can't be reached here: its interstitial is only logged and
// it holds no remote settings.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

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
        public void showInterstitial(Activity activity) {
            Log.d("AppBrain", "interstitial requested by " + activity.getClass().getSimpleName());
        }
    }

    public static class Settings {
        /**
         * No remote settings are served here, so every key reads null.
         */
        public String get(String key) {
            return null;
        }
    }
}
