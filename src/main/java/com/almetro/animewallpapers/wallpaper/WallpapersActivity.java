/*
 * Shows the asset wallpapers as thumbnails in a three-column grid and opens a slide screen for the
 * tapped one. The list grows in batches: loadWallpapers asks a loader for the next range of
 * filenames, and showWallpapers appends what comes back. A scroll listener requests a new batch
 * when fewer than 32 items lie past the last fully visible one. The isLoading and allDataLoaded
 * flags, shared by the listener and showWallpapers, keep at most one request running and stop
 * requests once 201 items are present.
 */
package com.almetro.animewallpapers.wallpaper;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.safedk.android.utils.Logger;
import com.almetro.animewallpapers.R;
import com.almetro.animewallpapers.advertisement.AdManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WallpapersActivity extends AppCompatActivity {
    public static final String EXTENSION = ".webp";
    /**
     * Highest filename number read, and the item count at which loading stops.
     */
    public static final int TOTAL_WALLPAPERS = 201;
    private ArrayList<Wallpaper> recyclerViewItems;
    private WallpaperAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Counts taps so that every fifth one shows an interstitial ad.
     */
    private int clickCount = 0;
    /**
     * Starts true so that scrolling before the first batch arrives cannot start a second load; it
     * is set true again for good once every wallpaper is loaded.
     */
    private boolean isLoading = true;
    private boolean allDataLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers);
        setTitle("Wallpapers");

        // Advertisement
        AdManager.getInstance().initialize(this)
                .loadAdmobBannerAd(this);

        progressBar = findViewById(R.id.progressBar);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        recyclerViewItems = new ArrayList<>();

        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new WallpaperAdapter(this, recyclerViewItems);
        this.adapter.setOnWallpaperClick(this::showAdIfAvailable);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemIndex = layoutManager.findLastCompletelyVisibleItemPosition();

                if (!isLoading) {
                    // With 42 items and the last fully visible index at 20, 42 < 52, so the next
                    // batch is fetched before the user reaches the end.
                    if (totalItemCount < lastVisibleItemIndex + 32) {
                        // Set before the call so that later scroll events wait for this batch to
                        // finish.
                        isLoading = true;
                        loadWallpapers();
                    }
                }

                if (!allDataLoaded && isLoading) {
                    // The spinner appears only when the visible window has reached the last item
                    // while a batch is still pending.
                    if ((visibleItemCount + pastVisibleItemIndex) >= totalItemCount) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        loadWallpapers();
    }

    private void loadWallpapers() {
        WallpaperLoader loader = new WallpaperLoader(this, true);
        // Wallpapers are numbered from 1, and the next batch starts after the last filename shown,
        // since missing files are skipped. With 1 to 42 shown, it starts at 43, with 63 as the
        // second argument.
        int firstImage = recyclerViewItems.isEmpty() ? 1 : recyclerViewItems.get(recyclerViewItems.size()-1).getFilename()+1;
        loader.execute(firstImage, firstImage + 20);
    }

    public void showWallpapers(ArrayList<Wallpaper> wallpapers) {
        // Cleared so that the scroll listener may request the next batch.
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        // The old size is where the new rows start, so the adapter is told about the inserted
        // range only.
        int currentItems = recyclerViewItems.size();
        recyclerViewItems.addAll(wallpapers);
        adapter.notifyItemRangeInserted(currentItems, wallpapers.size());
        // True once 201 or more items are present; keeping isLoading true stops the listener from
        // loading again.
        if (recyclerViewItems.size()+1 > TOTAL_WALLPAPERS) {
            isLoading = true;
            allDataLoaded = true;
        }
    }

    private void showAdIfAvailable(int index) {
        clickCount++;
        if (clickCount == 5) {
            clickCount = 0;
            // Navigation runs in the ad callback, so the slide screen opens only after the ad step
            // finishes.
            AdManager.getInstance().showAdmobInterstitialAd(this, () -> {
                Intent intent = new Intent(this, SlideActivity.class);
                // "wallpaper" is the 1-based grid position, and it can differ from "filename" when
                // missing files were skipped.
                intent.putExtra("wallpaper", index+1);
                intent.putExtra("filename", recyclerViewItems.get(index).getFilename());
                safeDkStartActivity(this, intent);
            });
            return;
        }
        Intent intent = new Intent(this, SlideActivity.class);
        intent.putExtra("wallpaper", index+1);
        intent.putExtra("filename", recyclerViewItems.get(index).getFilename());
        safeDkStartActivity(this, intent);
    }

    private Bitmap decodeWallpaper(int index) {
        try {
            // A missing asset is logged and gives null rather than an exception.
            InputStream ims = getAssets().open("wallpapers/" + index + EXTENSION);
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            return bitmap;
        } catch (IOException ex) {
            Log.e("WallpaperActivity", index + " file do not exist");
        }
        return null;
    }

    // Logs the call through SafeDK, then starts the activity if an intent was given
    public static void safeDkStartActivity(WallpapersActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/almetro/animewallpapers/wallpaper/WallpapersActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    private static class WallpaperTask extends AsyncTask<Integer, Void, ArrayList<Wallpaper>> {
        /**
         * Held weakly so that a running task does not keep a closed activity in memory.
         */
        private WeakReference<WallpapersActivity> weakReference;

        public WallpaperTask(WallpapersActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<Wallpaper> doInBackground(Integer... params) {
            ArrayList<Wallpaper> wallpapers = new ArrayList<>();
            // The range is inclusive and capped at the total: starting at 190, it reads 190 to
            // 201, which is 12 files.
            for (int i = params[0]; i <= params[0] + 20 && i <= TOTAL_WALLPAPERS; i++) {
                try {
                    // The reference becomes null only after onCancelled, and then every remaining
                    // index fails and is logged.
                    if (weakReference == null) {
                        throw new IOException("COULD NOT LOAD WALLPAPERS -> WEAK REFERENCE IS NULL.");

                    } else {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 4 decodes at a quarter of the width and height, which
                        // is a sixteenth of the pixels.
                        options.inSampleSize = 4;

                        AssetManager assetManager = weakReference.get().getAssets();
                        String fileName = i + ".jpg";
                        InputStream ims = assetManager.open("wallpapers/" + fileName);
                        Bitmap bitmap = BitmapFactory.decodeStream(ims, null, options);
                        ims.close();

                        wallpapers.add(new Wallpaper(bitmap, i));
                    }
                } catch (IOException ex) {
                    // A missing file is skipped, so a batch can hold fewer than 21 wallpapers and
                    // the filenames can have gaps.
                    Log.e("WallpaperActivity", i + ".jpg file do not exist. " + ex.getMessage());
                }
            }

            return wallpapers;
        }

        @Override
        protected void onPostExecute(ArrayList<Wallpaper> wallpapers) {
            // After a cancellation the results are dropped.
            if (weakReference == null) return;
            WallpapersActivity activity = weakReference.get();
            if (activity != null) {
                // The activity may already be gone, and then the batch is discarded.
                activity.showWallpapers(wallpapers);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            weakReference = null;
        }
    }
}
