// Stand-in for Google Mobile Ads, which no registry here serves: an interstitial that never fills.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    // Fails to fill as the banner does: posted, so a listener set after loadAd hears it.
    private final AdView ad;

    public InterstitialAd(Context context) {
        ad = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        ad.loadAd(adRequest);
    }

    /**
     * Always false: this stub never holds an ad.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
