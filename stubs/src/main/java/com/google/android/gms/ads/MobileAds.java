/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves and which is an
 * ad service: it shows and loads no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
