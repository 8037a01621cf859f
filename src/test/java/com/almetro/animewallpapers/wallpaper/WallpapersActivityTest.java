/*
 * Launches a new WallpapersActivity for every test, with the ad singleton reset, and waits for the
 * first batch to reach the grid. The tests check the title, the three grid columns, the first
 * filenames and the first cell's drawn colour. They also check batch loading while scrolling up to
 * 201 with the spinner shown only during a load, and that taps open SlideActivity with the tapped
 * filename, with every fifth tap first waiting for an interstitial.
 */
package com.almetro.animewallpapers.wallpaper;

import static com.almetro.animewallpapers.TestSupport.assetColour;
import static com.almetro.animewallpapers.TestSupport.cacheAdmobInterstitial;
import static com.almetro.animewallpapers.TestSupport.filenames;
import static com.almetro.animewallpapers.TestSupport.idle;
import static com.almetro.animewallpapers.TestSupport.idleUntil;
import static com.almetro.animewallpapers.TestSupport.range;
import static com.almetro.animewallpapers.TestSupport.resetAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almetro.animewallpapers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WallpapersActivityTest {
    private WallpapersActivity activity;
    private RecyclerView grid;

    @Before
    public void launch() {
        resetAds();
        activity = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
        grid = activity.findViewById(R.id.recyclerview);
        // setup returns before the first batch arrives, since it comes through the main looper
        // later.
        idleUntil(() -> grid.getAdapter().getItemCount() > 0);
    }

    @Test
    public void launchShowsTheFirstBatchInThreeColumns() throws Exception {
        assertEquals("Wallpapers", activity.getTitle().toString());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Only the first 21 are checked, whatever size the first batch has.
        assertEquals(range(1, 21), filenames(activity).subList(0, 21));

        // The cell's image is set after the holder binds, so both must exist before drawing.
        idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) grid.findViewHolderForAdapterPosition(0).itemView).getDrawable() != null);
        ImageView first = (ImageView) grid.findViewHolderForAdapterPosition(0).itemView;
        Bitmap shown = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        first.draw(new Canvas(shown));
        // The drawn cell's centre must have the colour at the centre of wallpapers/1.webp.
        assertEquals(assetColour(activity, 1), shown.getPixel(first.getWidth() / 2, first.getHeight() / 2));
    }

    @Test
    public void scrollingToTheEndLoadsBatchesUntil201() {
        View spinner = activity.findViewById(R.id.progressBar);
        while (grid.getAdapter().getItemCount() < 201) {
            int count = grid.getAdapter().getItemCount();
            // A million pixels reaches the end of any batch in one scroll.
            grid.scrollBy(0, 1_000_000);
            // Checked right after the scroll, with no idling, so the load must start inside the
            // scroll.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            idleUntil(() -> grid.getAdapter().getItemCount() > count);
            assertEquals(View.GONE, spinner.getVisibility());
        }
        idle();
        // Scrolling away and back to the end once all 201 are in must not start another load or
        // show the spinner.
        grid.scrollBy(0, -1000);
        grid.scrollBy(0, 1_000_000);
        idle();
        assertEquals(range(1, 201), filenames(activity));
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void tapOpensTheWallpaperInTheSlider() {
        // Positions start at 0 and filenames at 1, so position 4 is filename 5.
        tap(4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("wallpaper", 0));
        assertEquals(5, intent.getIntExtra("filename", 0));
    }

    @Test
    public void everyFifthTapShowsAnInterstitialBeforeOpening() {
        cacheAdmobInterstitial();
        ShadowActivity shadow = shadowOf(activity);
        for (int tap = 1; tap <= 10; tap++) {
            // tap % 3 cycles positions 1, 2, 0, so tap 5 hits position 2 and expects filename 3.
            tap(tap % 3);
            if (tap % 5 == 0) {
                // On taps 5 and 10 nothing may start until the interstitial's outcome arrives,
                // which the idle below delivers.
                assertNull("tap " + tap + " waits for the interstitial", shadow.getNextStartedActivity());
                idle();
            }
            // getNextStartedActivity removes what it returns, so each round sees only its own
            // tap's intent.
            Intent intent = shadow.getNextStartedActivity();
            assertNotNull("tap " + tap + " opens the wallpaper", intent);
            assertEquals(tap % 3 + 1, intent.getIntExtra("filename", 0));
        }
    }

    private void tap(int position) {
        // Scrolling or a pending layout can leave the holder absent for a moment, so this waits
        // for it.
        idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
