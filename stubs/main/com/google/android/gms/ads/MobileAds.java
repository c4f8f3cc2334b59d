/*
 * Stand-in for the Google Mobile Ads service (ads are not served here): no ad is fetched or shown;
 * each ad answers its listener on the main looper, as the real service does. A load with an empty
 * or null ad unit id fails with code 1 (invalid request), any other loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    static final String TAG = "MobileAds";

    public static void initialize(Context context, String applicationCode) {
        Log.i(TAG, "initialize " + applicationCode);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call makes a new ad in this stub, while the library hands out one shared instance.
        return new RewardedVideoAd();
    }

    /** Answers a listener later on the main looper. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
