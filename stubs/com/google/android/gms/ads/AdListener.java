// Stand-in for Google Mobile Ads' AdListener, with the one event that the stand-in AdView sends.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
