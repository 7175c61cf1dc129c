// Stand-in for the Google Mobile Ads SDK's banner view: once loaded it shows a grey bar that
// reads "Ad" in place of a served banner; once destroyed, a pending load does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private String adUnitId;
    private AdSize adSize;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Checks nothing when called, unlike the SDK, which throws IllegalStateException if the ad
     * size or ad unit ID is not set first.
     */
    public void loadAd(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                Log.d("AdView", "banner " + adUnitId + " loaded with " + request);
                setText("Ad");
                setGravity(Gravity.CENTER);
                setBackgroundColor(Color.LTGRAY);
                setTextColor(Color.BLACK);
                setHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
