/*
 * Calls WallpaperLoader.doInBackground directly on the test thread and maps what it returns to
 * filenames. The boolean is expected to pick the direction: true counts up from start, false
 * counts down. The loads are expected to stop at 201 and at 1, so 195 to 205 gives 195 to 201 and
 * 0 to 3 gives 1 to 3. Clearing the loader's weak reference to the activity must give an empty
 * list.
 */
package com.almetro.animewallpapers.wallpaper;

import static com.almetro.animewallpapers.TestSupport.field;
import static com.almetro.animewallpapers.TestSupport.range;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLoaderTest {
    @Test
    public void loadsStopAt201AndAt1AndSkipMissingFiles() {
        // Built but never created: the loader needs only the Activity as a context and a
        // reference.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(range(195, 201), load(new WallpaperLoader(activity, true), 195, 205));
        assertEquals(Arrays.asList(5, 4, 3, 2, 1), load(new WallpaperLoader(activity, false), 5, -5));
        assertEquals(range(1, 3), load(new WallpaperLoader(activity, true), 0, 3));
    }

    @Test
    public void collectedActivityLoadsNothing() {
        WallpaperLoader loader = new WallpaperLoader(Robolectric.buildActivity(Activity.class).get(), true);
        ((WeakReference<?>) field(loader, "weakReference")).clear();
        assertEquals(Collections.emptyList(), load(loader, 1, 3));
    }

    private static List<Integer> load(WallpaperLoader loader, int start, int end) {
        return loader.doInBackground(start, end).stream().map(Wallpaper::getFilename).collect(Collectors.toList());
    }
}
