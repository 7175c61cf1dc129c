package com.solrafen.carlogoquiz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Special preferences helper for the game. Advances level, modifies
 * counts for coins and toggles the volume, stored in
 * shared preferences. Keeps a single instance of itself.
 */
public class GamePrefs {
    /**
     * One instance for the process, backed by the preferences of the first caller's context.
     */
    private static GamePrefs instance;
    private SharedPreferences prefs;

    private GamePrefs(Context context) {
        // Private mode keeps the file to this app.
        prefs = context.getSharedPreferences("FOURPICSPREFS", Context.MODE_PRIVATE);
    }

    /**
     * Get the single instance, creating it on first use.
     * @param context
     * @return the single instance
     */
    public static GamePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new GamePrefs(context);
        }

        return instance;
    }

    /**
     * Load the current level.
     * @return Current level value.
     */
    public int getCurrentLevel() {
        int curlev = prefs.getInt("CURRENT_LEVEL", 0);
        // Levels are stored XOR-masked. A stored 0, also the default when nothing is saved, is
        // returned as level 0 without unmasking.
        return (curlev == 0 ? 0 : curlev ^ 0x310bad);
    }

    /**
     * Save the current level.
     * @param level
     */
    public void setCurrentLevel(int level) {
        level ^= 0x310bad;
        // commit() writes synchronously, so the level is stored before returning.
        prefs.edit().putInt("CURRENT_LEVEL", level).commit();
    }

    /**
     * Whether sound is on.
     * @return current volume setting
     */
    public boolean isVolumeOn() {
        return prefs.getBoolean("VOLUME", true);
    }

    /**
     * Load the coin count.
     * @return value of coin count
     */
    public int getCoins() {
        int count = prefs.getInt("INTERSTITIAL_REFRESH_NS", 100);
        // The default 100 is returned unmasked. Any other stored value is unmasked with the same
        // XOR used when writing.
        return count == 100 ? 100 : count ^ 0x310bad;
    }

    /**
     * Toggle the volume setting.
     * @return resulting state after toggle
     */
    public boolean toggleVolume() {
        boolean isOn = isVolumeOn();
        prefs.edit().putBoolean("VOLUME", !isOn).commit();

        return !isOn;
    }

    /**
     * Advance one level, then add 10 coins as bonus.
     */
    public void advanceLevel() {
        // set the level one more
        setCurrentLevel(getCurrentLevel() + 1);
        // add 10 coins as bonus
        addCoinBonus();
    }

    /**
     * Add the given amount to the coin count.
     * @param amount
     */
    public void addCoins(int amount) {
        int coins = getCoins();
        // A negative amount lowers the count.
        coins += amount;
        prefs.edit().putInt("INTERSTITIAL_REFRESH_NS", coins ^ 0x310bad).commit();
    }

    /**
     * Reduce the coin count by the given amount.
     * @param amount
     */
    public void reduceCoins(int amount) {
        int coins = getCoins();
        coins -= amount;
        prefs.edit().putInt("INTERSTITIAL_REFRESH_NS", coins ^ 0x310bad).commit();
    }

    /**
     * Add the level bonus to the coin count.
     */
    public void addCoinBonus() {
        // and add 10 coins as bonus
        int coins = getCoins();
        coins += 10;
        // The bonus is always 10, added through the same masked write as addCoins.
        prefs.edit().putInt("INTERSTITIAL_REFRESH_NS", coins ^ 0x310bad).commit();
    }
}
