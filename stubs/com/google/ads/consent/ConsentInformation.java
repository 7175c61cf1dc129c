// Stand-in for the consent SDK, which can't be reached here: it keeps the player's answer in the
// app's preferences and answers updates from there.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("CONSENT_PREFS", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Answers later on the main looper with the stored status, UNKNOWN until one is set.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // Makes no request to the consent server, unlike the SDK, and so never calls
        // onFailedToUpdateConsentInfo.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(
                        ConsentStatus.valueOf(prefs.getString("CONSENT_STATUS", ConsentStatus.UNKNOWN.name())));
            }
        });
    }

    /**
     * No location is known here, so the player may be in the EEA.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("CONSENT_STATUS", status.name()).apply();
    }
}
