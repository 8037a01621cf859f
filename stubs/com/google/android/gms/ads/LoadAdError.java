// Stand-in for Google Mobile Ads' LoadAdError: the stand-in SDK's loads all end in no fill.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final LoadAdError NO_FILL = new LoadAdError("No fill.");

    public LoadAdError(String message) {
        super(message);
    }
}
