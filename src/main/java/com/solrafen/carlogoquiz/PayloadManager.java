/*
 * Keeps one random 32-character string of digits and lowercase letters in private shared
 * preferences. It is created on the first request and returned unchanged after that.
 */
package com.solrafen.carlogoquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Random;

public class PayloadManager {

    // digits 0-9 followed by lowercase letters a-z
    private static final char[] alphabet = new char[36];

    static {
        for (int i = 0; i < 10; i++) {
            alphabet[i] = (char) ("0".charAt(0) + i);
        }

        for (int i = 10; i < 36; i++) {
            alphabet[i] = (char) ("a".charAt(0) + i - 10);
        }
    }

    private final Random random = new SecureRandom();
    private final char[] buffer = new char[32];
    private SharedPreferences prefs;

    public PayloadManager(Context c) {
        prefs = c.getSharedPreferences("PAYLOAD_PREFS", Context.MODE_PRIVATE);
    }

    private String generate() {

        // Each slot draws uniformly from the 36-symbol alphabet, so the shared buffer is fully
        // overwritten on every call.
        for (int i = 0; i < buffer.length; ++i)
            buffer[i] = alphabet[random.nextInt(alphabet.length)];

        return new String(buffer);

    }

    public String getPayload() {
        String payload = prefs.getString("PAYLOAD_KEY", "NONE");
        // "NONE" doubles as the missing-value marker, so any stored value other than it is kept.
        if (payload.equals("NONE")) {
            Log.d("PAYLOAD GEN","Generating new payload.");
            payload = generate();
            // commit writes synchronously, so the new value is persisted before it is returned.
            prefs.edit().putString("PAYLOAD_KEY", payload).commit();
        }
        return payload;
    }

}
