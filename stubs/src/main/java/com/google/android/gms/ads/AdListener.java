/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves and which is an
 * ad service: it shows and loads no ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
