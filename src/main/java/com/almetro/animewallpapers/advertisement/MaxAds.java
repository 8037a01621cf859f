/*
 * Wraps the AppLovin MAX SDK for one interstitial and banner views. Loading is chained: Google
 * Mobile Ads initialization completes, then the AppLovin SDK is initialized with the "max"
 * mediation provider, and only in that callback is the interstitial created and loaded.
 * maxInterstitialAd therefore stays null until both callbacks have run, and isReady and showAd
 * treat null as not ready. showAd installs its own listener that preloads the next ad after each
 * display and retries with a growing delay when display fails.
 */
package com.almetro.animewallpapers.advertisement;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.almetro.animewallpapers.R;

import java.util.concurrent.TimeUnit;

public class MaxAds {
    private static final String TAG = "MaxAds";

    private final AdListener adListener;

    private MaxInterstitialAd maxInterstitialAd;
    /**
     * Counts display failures to grow the retry delay in showAd.
     */
    private int retryAttempt;
    private boolean requesting;


    public MaxAds(AdListener adListener) {
        this.adListener = adListener;
    }


    public void initialize(Activity activity) {
        if (requesting)
            return;
        // A held ad that is not yet ready does not stop a fresh load.
        if (maxInterstitialAd != null && maxInterstitialAd.isReady())
            return;

        MobileAds.initialize(activity, initializationStatus -> {
            loadMaxInterstitial(activity);
        });
    }

    private void loadMaxInterstitial(Activity activity) {
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, configuration -> {
            Log.d(TAG, "Max SDK Initialized Successfully!");
            // A new MaxInterstitialAd replaces any earlier one each time this callback runs.
            maxInterstitialAd = new MaxInterstitialAd("MAX_INTERSTITIAL_AD_UNIT_ID", activity);

            maxInterstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    // This listener is replaced once showAd runs, after which load results are
                    // only logged.
                    requesting = false;

                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    requesting = false;
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                }
            });

            maxInterstitialAd.loadAd();
        });
    }

    public void showAd(AdCompleteListener adCompleteListener) {
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            // Replaces the load-time listener; from here on, load failures are ignored, and each
            // hide or display failure starts the next load.
            maxInterstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.d(TAG, "Max interstitial ad loaded");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    // Interstitial ad is hidden. Pre-load the next ad
                    maxInterstitialAd.loadAd();
                    // Preloads before notifying, so the next showAd may find a ready ad.
                    adCompleteListener.onComplete();
                    Log.d(TAG, "Max interstitial ad dismissed");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    // Interstitial ad failed to display. Reload it with exponential backoff
                    retryAttempt++;
                    // Delay is 2^min(6, retryAttempt) seconds: the first failure waits 2000 ms,
                    // the third 8000 ms, and from the sixth on it stays at 64000 ms.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                    // The reload is deferred, but the caller is released at once below.
                    new Handler().postDelayed(maxInterstitialAd::loadAd, delayMillis);
                    adCompleteListener.onComplete();
                    Log.e(TAG, "Max interstitial ad failed to load: " + error.getMessage());
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                }
            });

            maxInterstitialAd.showAd();
        } else {
            // No ready ad: the caller continues without waiting.
            adCompleteListener.onComplete();
        }
    }

    public boolean isReady() {
        return maxInterstitialAd != null && maxInterstitialAd.isReady();
    }

    /**
     * Initializes the SDK again before building the view, so it works even if no interstitial load
     * ran. Needs a LinearLayout with id banner in the activity's layout.
     */
    public void loadBannerAd(Activity activity) {
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, configuration -> {
            MaxAdView adView = new MaxAdView("MAX_BANNER_AD_UNIT_ID", activity);
            adView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            LinearLayout adViewContainer = activity.findViewById(R.id.banner);
            // Clears any earlier banner, such as a failed AdMob view, so only this MAX banner
            // remains.
            adViewContainer.removeAllViews();
            adViewContainer.addView(adView);
            adView.loadAd();
        });
    }
}
