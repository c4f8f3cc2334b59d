/*
 * Stand-in for the Google Mobile Ads reward (see MobileAds): the reward of a watched rewarded ad.
 */
package com.google.android.gms.ads.reward;

/**
 * Carries no type or amount in this stub, unlike the library's reward, which gives both.
 */
public class RewardItem {
}
