// Stand-in for AppLovin MAX's MaxInterstitialAd: there is no ad to serve, so it is never ready,
// every load fails with no fill and a show reports that the ad failed to display, both later on
// the main thread to the listener set by then.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (listener != null) listener.onAdLoadFailed(adUnitId, () -> "No fill");
        });
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
        handler.post(() -> {
            if (listener != null) listener.onAdDisplayFailed(null, () -> "The ad is not ready");
        });
    }
}
