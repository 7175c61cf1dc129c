// Stand-in for the Google Mobile Ads SDK's banner sizes.
package com.google.android.gms.ads;

public class AdSize {

    /** Full width; the stand-in banner is 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
