/*
 * Shows numbered wallpapers full screen in a swipeable pager that grows in both directions, and
 * lets the user save, share or hand the current page to a wallpaper picker. Pages come from
 * WallpaperLoader in batches: onCreate requests a window around the starting filename,
 * onPageSelected requests the next batch at the last page and earlier filenames at the first, and
 * updateWallpapers appends or prepends each result to the list the adapter reads. The pos counter
 * tracks the next filename to fetch forward, while rawPos remembers the filename on screen so a
 * recreated activity returns to it. Save, share and set-wallpaper all encode the bitmap of the
 * current page as PNG.
 */
package com.almetro.animewallpapers.wallpaper;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.safedk.android.utils.Logger;
import com.almetro.animewallpapers.R;
import com.almetro.animewallpapers.advertisement.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

public class SlideActivity extends AppCompatActivity {
    /**
     * Request code used by requestStoragePermission for both of its permission requests.
     */
    private static final int STORAGE_PERMISSION_CODE = 34;
    private static final int WALLPAPER_SET = 12;
    /**
     * Pages in display order, ascending by filename; SliderAdapter holds this same list, so every
     * change here must be followed by a matching notify call on the adapter.
     */
    private final ArrayList<Wallpaper> recyclerViewItems = new ArrayList<>();
    private ViewPager2 viewPager;
    private SliderAdapter adapter;
    private ProgressBar progressBar;
    private boolean isLoading = true;
    /**
     * Set once pos passes WallpapersActivity.TOTAL_WALLPAPERS; after that, reaching the last page
     * no longer requests more.
     */
    private boolean allDataLoaded = false;
    /**
     * True until the first ascending batch arrives; that batch alone advances pos and jumps the
     * pager to rawPos.
     */
    private boolean isNewInstance = true;
    private String appName;
    /**
     * Counts page selections between interstitial ads; see onPageSelected.
     */
    private int count = 0;
    /**
     * Whether the button bar is currently gone; toggled by a tap on any page.
     */
    private boolean isHidden = false;
    /**
     * Set while a prepend batch is loading, so revisiting page 0 does not start a second one;
     * cleared in updateWallpapers.
     */
    private boolean isPrepending = false;
    /**
     * rawPos is the filename of the wallpaper being shown; pos is the filename the next forward
     * load starts from.
     */
    private int rawPos, pos;

    /**
     * Restores rawPos after recreation, otherwise reads the tapped filename from the "wallpaper"
     * extra (default 1), then starts the first forward load so that rawPos falls inside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide);
        AdManager.getInstance().loadAdmobBannerAd(this);
        LinearLayout linearLayout = findViewById(R.id.buttons);
        if (savedInstanceState != null) {
            rawPos = savedInstanceState.getInt("rawPos");
        } else {
            rawPos = getIntent().getIntExtra("wallpaper", 1);
        }

        // Starts the first batch up to five filenames before rawPos so earlier pages are already
        // present: rawPos 12 gives pos 7 and a load of 7 to 17; rawPos 6 gives pos 1; rawPos 1 to
        // 4 also gives pos 1.
        if (rawPos >= 5) {
            pos = Math.max(rawPos - 5, 1);
        } else {
            pos = Math.min(rawPos, 1);
        }

        // Tapping any page toggles the button bar between GONE and VISIBLE, giving an unobstructed
        // view of the wallpaper.
        adapter = new SliderAdapter(recyclerViewItems, () -> {
            if (!isHidden) {
                isHidden = true;
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                isHidden = false;
            }
        });
        appName = getResources().getString(R.string.app_name);
        progressBar = findViewById(R.id.progressBar);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // Side padding of 100 px with clipping turned off lets the edges of the neighbouring pages
        // show beside the current one; the MarginPageTransformer below adds a 20 px gap between
        // them.
        viewPager.setPadding(100, 0, 100, 0);
        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        // Keeps three pages on each side laid out, so the peeking neighbours are already bound
        // when they come into view.
        viewPager.setOffscreenPageLimit(3);
        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer(20));
        viewPager.setPageTransformer(compositePageTransformer);

        // Load indicated wallpaper
        loadWallpaper(pos, pos + 10, true);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Forward paging: on the last page, unless the end was reached, request eleven
                // filenames from pos (pos to pos + 10 inclusive) and advance pos past them at
                // once. Example: pos 18 loads 18 to 28 and leaves pos at 29.
                if (position + 1 >= recyclerViewItems.size() && !allDataLoaded) {
                    progressBar.setVisibility(View.VISIBLE);
                    //Loading positive data after current position
                    loadWallpaper(pos, pos + 10, true);
                    Log.e("SlideActivity", "Getting new data from: " + pos);
                    pos += 10;
                    pos++;
                }

                // On the first page, unless a prepend is still pending, request the ten filenames
                // before the first loaded one, in descending order. Example: a first filename of 7
                // requests 6 down to -3, and the loader stops at 1.
                if (position == 0 && !isPrepending) {
                    //Loading negative data before track position
                    int startPos = recyclerViewItems.get(0).getFilename() - 1;
                    int endPos = startPos - 9;
                    // When the first page is already filename 1 there is nothing earlier;
                    // returning here also leaves the ad counter and rawPos unchanged for this
                    // selection.
                    if (startPos <= 0) {
                        Log.d("SlideActivity", "Index out of bound: Cannot load wallpaper from -> 0");
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    // Set before the load starts; updateWallpapers clears it when the prepended
                    // pages arrive.
                    isPrepending = true;
                    loadWallpaper(startPos, endPos, false);
                }

                // Shows an interstitial on every sixth page selection: count runs from 0 to 5, and
                // the selection that finds 5 shows the ad and resets it to 0. The callback passed
                // is empty.
                if (count == 5) {
                    AdManager.getInstance().showAdmobInterstitialAd(SlideActivity.this, () -> {
                    });
                    count = 0;
                } else {
                    count++;
                }
                // Stores the filename rather than the page index, because prepends shift indices;
                // onSaveInstanceState keeps it for recreation.
                rawPos = recyclerViewItems.get(position).getFilename();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        AppCompatButton download = findViewById(R.id.download);
        AppCompatButton setWall = findViewById(R.id.set_wall);
        AppCompatButton share = findViewById(R.id.share);
        download.setOnClickListener(view -> {

            // Names the file by the current time in milliseconds under Pictures/appName; from
            // Android 10 saveImage uses only the name part and stores through MediaStore.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/" + appName + "/" + System.currentTimeMillis() + ".png");
            try {
                // A false result from encoding shows no message; an IOException from opening or
                // writing the stream shows the error toast.
                if (saveImage(this, file)) {
                    Toast.makeText(this, "Saved to gallery in: " + appName, Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Couldn't save the wallpaper. Try again", Toast.LENGTH_LONG).show();
            }
        });
        setWall.setOnClickListener(view -> setWallpaper());

        share.setOnClickListener(view -> share());
    }

    /**
     * Only rawPos is kept; onCreate rebuilds pos from it and reloads the pages.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rawPos", rawPos);
    }

    /**
     * Offers the current page to apps that handle ACTION_ATTACH_DATA, granting them read access to
     * the content URI. A failed write shows an error instead.
     */
    private void setWallpaper() {
        Uri uri = getImageUri();
        if (uri == null) {
            Toast.makeText(this, "Couldn't save the wallpaper. Try again", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");

        safeDkStartActivity(this, Intent.createChooser(intent, "Set as Wallpaper"));
    }


    /**
     * Writes the current page through saveImageAndGetUri under a fresh timestamped name and
     * returns a FileProvider content URI for that path, or null if writing threw. The authority
     * string must match the FileProvider declared for the app, or getUriForFile fails.
     */
    public Uri getImageUri() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/" + appName + "/" + System.currentTimeMillis() + ".png");

        try {
            saveImageAndGetUri(this, file);
        } catch (IOException e) {
            return null;
        }
        return FileProvider.getUriForFile(SlideActivity.this, "com.almetro.animewallpapers.provider", file);
    }

    /**
     * Runs a WallpaperLoader in the background; its result reaches updateWallpapers on the main
     * thread with the same direction flag. Ascending covers startPos to endPos inclusive;
     * descending expects startPos above endPos.
     */
    private void loadWallpaper(int startPos, int endPos, boolean loadInAscendingOrder) {
        WallpaperLoader task = new WallpaperLoader(this, loadInAscendingOrder);
        task.execute(startPos, endPos);
    }

    /**
     * Saves the current page, then sends it with ACTION_SEND as a FileProvider URI, with a subject
     * and a message ending in the store link built from this package name. A failed encode and a
     * thrown IOException show different toasts.
     */
    private void share() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/" + appName + "/" + System.currentTimeMillis() + ".png");

        try {
            if (saveImage(this, file)) {
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("image/*");
                Uri uri = FileProvider.getUriForFile(SlideActivity.this, "com.almetro.animewallpapers.provider", file);
                intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "HD Wallpapers");
                String message = "Download free "+appName+" app For More!!👇 \n\n";
                intentShareFile.putExtra(Intent.EXTRA_TEXT, message+"https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                safeDkStartActivityForResult(this, intentShareFile, 3);
            } else {
                Toast.makeText(this, "Something went wrong. Try again", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "An unexpected error occurred. Try again", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Removes cache.png at a fixed Pictures path if present, going through deleted so its media
     * index entry is removed too, and logs the outcome.
     */
    private void deleteCache() {
        File cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/FFF Gaming Wallpapers/cache.png");
        if (cache.exists()) {
            if(deleted(this, cache)) Log.d("SlideActivity", "Cache deleted successfully");
            else Log.d("SlideActivity", "Couldn't delete cache");
        }
    }

    /**
     * Deletes MediaStore rows whose DATA column equals the file's absolute path, tries once more
     * if the file still exists, and returns true only when the file is gone afterwards.
     */
    public static boolean deleted(Context context, File file) {
        String absolutePath = file.getAbsolutePath();

        String[] selectionArgs = {absolutePath};
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = MediaStore.Files.getContentUri("external");

        contentResolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", selectionArgs);

        if (file.exists()) {
            contentResolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", selectionArgs);
        }

        return file.exists() ? false : true;
    }

    /**
     * Encodes the current page as PNG into a new image. From Android 10 it inserts a MediaStore
     * row named after file with relative path Pictures/appName and writes through its stream, so
     * the full path in file is not written; earlier versions write that path directly, which needs
     * its folder to exist. The stream is closed even if encoding throws, and the result is what
     * compress returned.
     */
    private boolean saveImage(Context context, File file) throws IOException {
        boolean saved;
        OutputStream fos;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + appName);
            Uri contentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            fos = contentResolver.openOutputStream(contentUri);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            fos = Files.newOutputStream(file.toPath());
        } else {
            fos = new FileOutputStream(file);
        }

        try {
            // Reads the page showing at this moment, so the saved image is whatever the pager
            // displays when the button is pressed.
            saved = recyclerViewItems.get(viewPager.getCurrentItem()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        // Asks the media scanner to index the file path so a directly written file appears in the
        // gallery.
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
        Uri.fromFile(file);

        return saved;
    }

    /**
     * Writes the current page the same way as saveImage but ignores the compress result;
     * getImageUri relies only on whether this throws.
     */
    private Uri saveImageAndGetUri(Context context, File file) throws IOException {

        OutputStream fos;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + appName);
            Uri contentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            fos = contentResolver.openOutputStream(contentUri);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            fos = Files.newOutputStream(file.toPath());
        } else {
            fos = new FileOutputStream(file);
        }

        try {
            recyclerViewItems.get(viewPager.getCurrentItem()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);

        return Uri.fromFile(file);
    }

    /**
     * Called from WallpaperLoader.onPostExecute on the main thread with one finished batch.
     */
    public void updateWallpapers(ArrayList<Wallpaper> wallpapers, boolean loadInAscendingOrder) {
        if (loadInAscendingOrder) {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            int oldLength = recyclerViewItems.size();
            recyclerViewItems.addAll(wallpapers);
            adapter.notifyItemRangeInserted(oldLength, wallpapers.size());

            //If out of bound set all data loaded to true
            if (pos > WallpapersActivity.TOTAL_WALLPAPERS) {
                isLoading = true;
                allDataLoaded = true;
            }

            // First batch only: advances pos by eleven to the filename after the initial window (7
            // to 17 leaves pos 18) and jumps without animation to the page whose filename is
            // rawPos.
            if (isNewInstance) {
                pos += 11;
                for (int i = 0; i < recyclerViewItems.size(); i++) {
                    if (recyclerViewItems.get(i).getFilename() == rawPos)
                        viewPager.setCurrentItem(i, false);
                }
                isNewInstance = false;
            }
        } else {
            // The loader returns prepended pages in descending order (6, 5, ... 1); inserting each
            // at index 0 reverses them, so the list stays ascending: 1 to 6, then 7 onward.
            for (Wallpaper wallpaper : wallpapers) {
                recyclerViewItems.add(0, wallpaper);
            }
            adapter.notifyItemRangeInserted(0, wallpapers.size());
            progressBar.setVisibility(View.GONE);
            isPrepending = false;
        }
    }

    /**
     * Asks for storage read access with STORAGE_PERMISSION_CODE, first explaining why in a dialog
     * when Android reports a previous denial; choosing CANCEL makes no request.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

            //If the user has denied the permission previously your code will come to this block
            new AlertDialog.Builder(this)
                    .setTitle("Permission required")
                    .setMessage("Storage permission is required to save wallpaper. Please click OK to grant storage permission")
                    .setPositiveButton("OK", (dialog, which) ->
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    STORAGE_PERMISSION_CODE
                            )
                    )
                    .setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss())
                    .create().show();

        } else {
            //And finally ask for the permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE
            );
        }
    }

    /**
     * Logs a fixed trace line through Logger, then starts the intent for a result; a null intent
     * starts nothing.
     */
    public static void safeDkStartActivityForResult(SlideActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/almetro/animewallpapers/wallpaper/SlideActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as above for startActivity: logs, ignores a null intent, otherwise starts it.
     */
    public static void safeDkStartActivity(SlideActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/almetro/animewallpapers/wallpaper/SlideActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Shows each wallpaper full size in the pager; it reads the activity's own list, so it sees
     * each append and prepend once the activity notifies it.
     */
    private static class SliderAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private final ArrayList<Wallpaper> wallpapers;
        private final OnViewPagerClickListener onViewPagerClickListener;

        public SliderAdapter(ArrayList<Wallpaper> wallpapers, OnViewPagerClickListener onViewPagerClickListener) {
            this.wallpapers = wallpapers;
            this.onViewPagerClickListener = onViewPagerClickListener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.slider, parent, false), onViewPagerClickListener);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.low.setImageBitmap(wallpapers.get(position).getBitmap());
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }
    }

    private interface OnViewPagerClickListener {
        void onClick();
    }

    /**
     * Holds the full-size image view; the click listener is attached once per view and forwards to
     * the activity's toggle whichever page was tapped.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView low;
        private final OnViewPagerClickListener onViewPagerClickListener;

        public MyViewHolder(View itemView, OnViewPagerClickListener onViewPagerClickListener) {
            super(itemView);
            low = itemView.findViewById(R.id.wallpaper);
            this.onViewPagerClickListener = onViewPagerClickListener;
            itemView.setOnClickListener(v -> this.onViewPagerClickListener.onClick());
        }
    }
}
