/*
 * Stand-in for Google Mobile Ads, which is not served here and, being an ad service, is not
 * rebuilt: only the members the app calls. An ad is filled when the device has a network
 * connection.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
