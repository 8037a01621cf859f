/*
 * Decodes a range of numbered webp wallpapers from the app's assets on a background thread and
 * hands the list to the activity that started it. doInBackground walks the range,
 * loadWallpaperByFilename decodes one asset at a time, and onPostExecute passes the list to
 * WallpapersActivity.showWallpapers or SlideActivity.updateWallpapers by activity type. The
 * activity is held weakly, so a pending task does not keep it alive.
 */
package com.almetro.animewallpapers.wallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WallpaperLoader extends AsyncTask<Integer, Void, ArrayList<Wallpaper>> {
    private WeakReference<Activity> weakReference;
    private final boolean loadInAscendingOrder;

    public WallpaperLoader(Activity activity, boolean loadInAscendingOrder) {
        weakReference = new WeakReference<>(activity);
        this.loadInAscendingOrder = loadInAscendingOrder;
    }

    @Override
    protected ArrayList<Wallpaper> doInBackground(Integer... integers) {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        int startPos = integers[0];
        int endPos = integers[1];

        // Ascending covers startPos to endPos inclusive, stopping after TOTAL_WALLPAPERS: (7, 17)
        // tries eleven files. Descending counts down and stops below 1: (6, -3) tries 6 to 1 in
        // that order.
        if (loadInAscendingOrder) {
            while (startPos <= endPos && startPos <= WallpapersActivity.TOTAL_WALLPAPERS) {
                Wallpaper wallpaper = loadWallpaperByFilename(startPos);
                // Files that can't be opened yield null and are skipped, so a batch may be shorter
                // than its range.
                if (wallpaper != null) {
                    wallpapers.add(wallpaper);
                }
                startPos++;
            }
        } else {
            while (startPos >= endPos && startPos >= 1) {
                Wallpaper wallpaper = loadWallpaperByFilename(startPos);
                if (wallpaper != null) {
                    wallpapers.add(wallpaper);
                }
                startPos--;
            }
        }

        return wallpapers;
    }

    @Override
    protected void onPostExecute(ArrayList<Wallpaper> wallpapers) {
        // onCancelled clears the reference, so a cancelled task delivers nothing.
        if (weakReference == null) {
            return;
        }
        if (weakReference.get() instanceof WallpapersActivity) {
            final WallpapersActivity wallpapersActivity = (WallpapersActivity) weakReference.get();
            if (wallpapersActivity != null) {
                wallpapersActivity.showWallpapers(wallpapers);
            }
        } else if (weakReference.get() instanceof SlideActivity) {
            final SlideActivity slideActivity = (SlideActivity) weakReference.get();
            if (slideActivity != null)
                slideActivity.updateWallpapers(wallpapers, loadInAscendingOrder);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        weakReference = null;
    }

    /**
     * Opens wallpapers/<filename>.webp. For WallpapersActivity, inSampleSize 4 gives a quarter of
     * the width and height for the grid; SlideActivity gets full size through null options. Any
     * IOException, including a missing asset or a gone activity, is logged and becomes null.
     */
    private Wallpaper loadWallpaperByFilename(int filename) {
        InputStream inputStream;
        try {
            if (weakReference == null) {
                throw new IOException("COULD NOT LOAD WALLPAPERS -> WEAK REFERENCE IS NULL.");
            }
            // Read once: the activity can be collected between two calls to get().
            Activity activity = weakReference.get();
            if (activity == null) {
                throw new IOException("COULD NOT LOAD WALLPAPERS -> ACTIVITY IS GONE.");
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (activity instanceof WallpapersActivity) {
                options.inSampleSize = 4;
            } else {
                options = null;
            }
            inputStream = activity.getAssets().open("wallpapers/" + filename + ".webp");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return new Wallpaper(bitmap, filename);
        } catch (IOException e) {
            Log.e("WallpaperLoader", filename + ".webp do not exist. " + e.getMessage());
        }
        return null;
    }


}
