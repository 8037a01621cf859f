/*
 * Failure notices that AdmobAds and MaxAds send back to AdManager.
 */
package com.almetro.animewallpapers.advertisement;

import android.app.Activity;

public interface AdListener {

    void onInterstitialFailedToLoad();
    void onBannerFailedToLoad(Activity activity);
}
