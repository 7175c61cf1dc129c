/*
 * Reads numeric remote settings from AppBrain by key, as int or long, and lets callers fall back
 * to a default.
 */
package com.solrafen.carlogoquiz;

import com.appbrain.AppBrain;

public class RemoteSettings {

    public static int getIntOrDefault(String k, int d) {
        int v = getIntSetting(k);
        // -1 means missing or unparsable, so a stored value of -1 also returns d.
        return v == -1 ? d : v;
    }

    public static long getLongSetting(String k) {
        try {
            return Long.parseLong(AppBrain.getSettings().get(k));
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getLongOrDefault(String k, long d) {
        long v = getLongSetting(k);
        return v == -1 ? d : v;
    }

    public static int getIntSetting(String k) {
        try {
            return Integer.parseInt(AppBrain.getSettings().get(k));
        } catch (Exception e) {
            return -1;
        }
    }
}
