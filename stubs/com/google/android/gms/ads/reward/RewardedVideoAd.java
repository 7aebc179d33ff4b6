/*
 * Stand-in for Google Mobile Ads, which is not served here and, being an ad service, is not
 * rebuilt: only the members the app calls. An ad is filled when the device has a network
 * connection.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** Loads as the banner does, through an AdView that is never shown. */
public class RewardedVideoAd {
    private final AdView loader;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        loader = new AdView(context, null);
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loader.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }
        });
        loader.loadAd(request);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Plays the stand-in video to its end at once; it is then used up until loaded again. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
        });
        listener.onRewardedVideoAdClosed();
    }
}
