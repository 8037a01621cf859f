/*
 * Wraps the Google Mobile Ads SDK for one interstitial slot and banner views. initialize starts
 * the SDK, and its callback loads an interstitial into mInterstitialAd, with the requesting flag
 * blocking overlapping loads. showAd displays that ad and reloads after dismissal, so the next
 * show can find a fresh one. Load failures, for both the interstitial and the banner, are reported
 * through the AdListener passed in by AdManager.
 */
package com.almetro.animewallpapers.advertisement;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;
import com.almetro.animewallpapers.R;

public class AdmobAds {
    private static final String TAG = "AdmobAds";

    private final AdListener adListener;

    private InterstitialAd mInterstitialAd;
    /**
     * True from the start of an interstitial load until either load callback runs.
     */
    private boolean requesting;

    public AdmobAds(AdListener adListener) {
        this.adListener = adListener;
    }

    public void initialize(Activity activity) {
        // Skips a new SDK start and load while one is in flight or an ad is already held.
        if (requesting)
            return;
        if (mInterstitialAd != null)
            return;

        MobileAds.initialize(activity, initializationStatus -> {
            loadAdmobInterstitial(activity);
        });

        Log.d(TAG, "initialize");
    }

    private void loadAdmobInterstitial(Activity activity) {
        requesting = true;
        AdRequest adRequest = new AdRequest.Builder().build();

        // The callbacks set mInterstitialAd and clear requesting; both paths reset the flag, so a
        // failure does not block later initialize calls.
        InterstitialAd.load(activity, "ADMOB_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.d(TAG, "Admob ad loaded");
                requesting = false;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.e(TAG, loadAdError.getMessage());
                Toast.makeText(activity, loadAdError.getMessage(), Toast.LENGTH_SHORT).show();
                mInterstitialAd = null;
                // AdManager's listener does nothing for this, so no fallback load starts here.
                adListener.onInterstitialFailedToLoad();
                requesting = false;
            }
        });
    }

    public boolean isReady() {
        return mInterstitialAd != null;
    }

    public void showAd(Activity activity, AdCompleteListener adCompleteListener) {
        if (mInterstitialAd != null) {
            // The callback is set before showing so that both failure and dismissal release the
            // caller.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    adCompleteListener.onComplete();
                    Log.e(TAG, "Admob interstitial failed to show: " + adError.getMessage());
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    adCompleteListener.onComplete();
                    // Dismissal starts the next load right away, after the caller has been told
                    // the ad ended.
                    loadAdmobInterstitial(activity);
                    Log.d(TAG, "Admob interstitial dismissed");
                }
            });
            SpecialsBridge.interstitialAdShow(mInterstitialAd, activity);
        } else {
            // No ad loaded: the caller continues without waiting.
            adCompleteListener.onComplete();
        }
    }

    /**
     * Each call adds a new AdView to the container. The activity's layout must hold a LinearLayout
     * with id banner, or addView fails on a null container.
     */
    public void loadBannerAd(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ADMOB_BANNER_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        LinearLayout adViewContainer = activity.findViewById(R.id.banner);
        adViewContainer.addView(adView);

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // AdManager reacts by loading a MAX banner, which clears this container first.
                adListener.onBannerFailedToLoad(activity);
            }
        });
    }
}
