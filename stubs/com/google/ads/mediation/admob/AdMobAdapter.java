// Stand-in for the AdMob mediation adapter; the game only names its class to key network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
