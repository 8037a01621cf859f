/*
 * Callback run when an interstitial attempt ends: shown, failed or skipped.
 */
package com.almetro.animewallpapers.advertisement;

public interface AdCompleteListener {
    void onComplete();
}
