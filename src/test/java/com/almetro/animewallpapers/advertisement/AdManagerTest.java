/*
 * Checks AdManager inside Robolectric, and every test starts from a fresh singleton because
 * resetAds nulls its static instance. One test launches the grid activity, whose AdMob banner load
 * always ends in no fill with the AdView under stubs, and expects a MaxAdView in its place plus a
 * toast with that error's message. The other expects each interstitial call to run its
 * continuation exactly once, both before the ad SDKs are initialized and after.
 */
package com.almetro.animewallpapers.advertisement;

import static com.almetro.animewallpapers.TestSupport.idle;
import static com.almetro.animewallpapers.TestSupport.resetAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.almetro.animewallpapers.R;
import com.almetro.animewallpapers.wallpaper.WallpapersActivity;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Before
    public void newProcess() {
        resetAds();
    }

    @Test
    public void admobBannerThatFailsIsReplacedByMaxs() {
        WallpapersActivity activity = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
        LinearLayout banner = activity.findViewById(R.id.banner);
        // The AdView under stubs posts its no-fill failure to the main looper, so the banner can
        // only change after this idling.
        idle();
        // Exactly one child: the failed AdMob banner must be gone, not left beside the MAX view.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof MaxAdView);
        assertEquals(LoadAdError.NO_FILL.getMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialCallersContinueOnceWithOrWithoutTheSdks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = AdManager.getInstance();
        // A one-element array lets the lambdas bump a count that Java would not let them reassign.
        int[] completed = {0};
        ads.showAdmobInterstitialAd(activity, () -> completed[0]++);
        ads.showMaxInterstitialAd(() -> completed[0]++);
        // No idling has happened yet, so both continuations must have run inside the calls
        // themselves.
        assertEquals(2, completed[0]);

        // Initialization completes later on the main looper, which the following idle runs.
        ads.initialize(activity);
        idle();
        ads.showAdmobInterstitialAd(activity, () -> completed[0]++);
        ads.showMaxInterstitialAd(() -> completed[0]++);
        idle();
        // Two more, one per call, even though the ads now fail asynchronously after idling.
        assertEquals(4, completed[0]);
    }
}
