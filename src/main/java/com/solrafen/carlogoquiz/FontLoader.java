/*
 * Creates the asset font on the first call and returns that same cached Typeface on every later
 * call.
 */
package com.solrafen.carlogoquiz;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the game's font from the assets once and hands out that one Typeface.
 */
public class FontLoader {

    private static Typeface font;

    public static Typeface load(Context c) {
        if (font == null) {
            font = Typeface.createFromAsset(c.getAssets(), "game_font.ttf");
        }
        return font;
    }
}
