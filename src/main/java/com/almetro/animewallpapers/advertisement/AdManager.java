/*
 * Shared coordinator that creates the AdMob and AppLovin MAX wrappers in initialize and routes
 * banner and interstitial requests to them. Both wrappers get the same failure listener, which
 * swaps a failed AdMob banner for a MAX banner. Interstitial requests prefer AdMob and fall back
 * to MAX, and each route ends in the caller's AdCompleteListener. Until initialize has run, the
 * load methods do nothing and the show methods complete at once.
 */
package com.almetro.animewallpapers.advertisement;

import android.app.Activity;

public class AdManager {
    private static AdManager instance;
    private AdmobAds admobAds;
    private MaxAds maxAds;

    /**
     * Interstitial load failures are ignored here; a failed AdMob banner triggers a MAX banner
     * load in the same activity.
     */
    private final AdListener adListener = new AdListener() {
        @Override
        public void onInterstitialFailedToLoad() {
        }

        @Override
        public void onBannerFailedToLoad(Activity activity) {
            if (maxAds != null)
                maxAds.loadBannerAd(activity);
        }
    };

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    public AdManager initialize(Activity activity) {
        if (disableAds()) return this;
        // Wrappers are reused on repeated calls, and their own guards skip a second load while one
        // is pending or an ad is held.
        if (admobAds == null) admobAds = new AdmobAds(adListener);
        admobAds.initialize(activity);
        if (maxAds == null) maxAds = new MaxAds(adListener);
        maxAds.initialize(activity);
        return this;
    }

    public void loadAdmobBannerAd(Activity activity) {
        if (admobAds != null)
            admobAds.loadBannerAd(activity);
    }

    public void loadMaxBannerAd(Activity activity) {
        if (maxAds != null)
            maxAds.loadBannerAd(activity);
    }

    public void showAdmobInterstitialAd(Activity activity, AdCompleteListener adCompleteListener) {
        if (admobAds == null) {
            adCompleteListener.onComplete();
        }
        // When AdMob has no loaded ad, MAX is tried; if MAX is not ready either, its showAd
        // completes at once.
        if (admobAds != null && admobAds.isReady())
            admobAds.showAd(activity, adCompleteListener);
        else if (maxAds != null) maxAds.showAd(adCompleteListener);
    }

    public void showMaxInterstitialAd(AdCompleteListener adCompleteListener) {
        if (maxAds == null) {
            adCompleteListener.onComplete();
        }
        if (maxAds != null)
            maxAds.showAd(adCompleteListener);
    }


    /**
     * Always false here, so initialize always builds both wrappers.
     */
    private boolean disableAds() {
        return false;
    }
}
