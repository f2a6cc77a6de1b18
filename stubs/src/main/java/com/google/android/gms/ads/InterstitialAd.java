/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves and which is an
 * ad service: it shows and loads no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Always false, unlike after a real load.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
