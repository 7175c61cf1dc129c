package com.solrafen.carlogoquiz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for rating prompt state and the time spent on the current level, in the
 * "fourpicprefs" file. A null prefs falls back to the defaults.
 */
public class RatePrefs {

    public static void setLevelTime(Context c, long time){
        SharedPreferences prefs = getPrefs(c);
        if(prefs != null) {
            // apply() writes in the background and reports no failure.
            prefs.edit().putLong("tl", time).apply();
        }
    }

    public static boolean isRated(Context c){
        return isFlagSet(c, "is_rated");
    }

    /**
     * A flag that was never stored reads as false.
     */
    public static boolean isFlagSet(Context c, String name){
        final SharedPreferences prefs = getPrefs(c);
        return readBoolean(prefs, name);
    }

    private static boolean readBoolean(final SharedPreferences prefs, final String name) {
        if(prefs == null) {
            return false;
        }
        return prefs.getBoolean(name, false);
    }

    public static void setRated(Context c){
        SharedPreferences prefs = getPrefs(c);
        if(prefs != null) {
            prefs.edit().putBoolean("is_rated", true).apply();
        }
    }

    /**
     * Get time when the last rating question was asked. We store time in millis since January 1,
     * 1970, 00:00:00 GMT.
     *
     * @param c the context
     * @return timeMillis
     */
    public static long getLastRateTime(Context c){
        final SharedPreferences prefs = getPrefs(c);
        if(prefs != null) {
            // 0 means the rating question has never been asked.
            return prefs.getLong("last_rate_q", 0);
        } else {
            return 0;
        }
    }

    public static void setLastRateTime(Context c){
        SharedPreferences prefs = getPrefs(c);
        if(prefs != null)
            prefs.edit().putLong("last_rate_q", System.currentTimeMillis()).apply();
    }

    public static long getLevelTime(Context c) {
        final SharedPreferences prefs = getPrefs(c);
        if(prefs != null) {
            // -1 means no time was ever stored. resetLevelTime stores 0, so the two cases stay
            // distinct.
            return prefs.getLong("tl", -1);
        }
        return -1;
    }

    public static void resetLevelTime(Context c){
        setLevelTime(c, 0L);
    }

    private static SharedPreferences getPrefs(Context c){
        return c.getSharedPreferences("fourpicprefs", Context.MODE_PRIVATE);
    }

}
