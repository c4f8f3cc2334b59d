/*
 * Stand-in for the Google Mobile Ads banner size (see MobileAds).
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
