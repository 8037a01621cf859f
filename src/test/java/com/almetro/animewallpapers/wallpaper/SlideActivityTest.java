/*
 * Drives SlideActivity in Robolectric: open builds it from an intent and waits until the pager has
 * pages, and the tests then read the filenames in its private recyclerViewItems list and the one
 * the pager is on. Paging tests move the pager with setCurrentItem without smooth scrolling and
 * wait for the progress bar to be gone before checking. The download, wallpaper and share tests
 * register MediaProvider under the MediaStore authority, so inserts are recorded and written to
 * files in the cache directory.
 */
package com.almetro.animewallpapers.wallpaper;

import static com.almetro.animewallpapers.TestSupport.cacheAdmobInterstitial;
import static com.almetro.animewallpapers.TestSupport.filenames;
import static com.almetro.animewallpapers.TestSupport.idle;
import static com.almetro.animewallpapers.TestSupport.idleUntil;
import static com.almetro.animewallpapers.TestSupport.range;
import static com.almetro.animewallpapers.TestSupport.resetAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.almetro.animewallpapers.R;
import com.almetro.animewallpapers.TestSupport;
import com.almetro.animewallpapers.advertisement.AdManager;
import com.applovin.mediation.ads.MaxAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SlideActivityTest {
    /**
     * Set by open and replaced after recreation; shown, currentPage and tapPage need open to have
     * run first.
     */
    private ActivityController<SlideActivity> controller;
    private SlideActivity activity;
    private ViewPager2 pager;

    @Before
    public void initializeAds() {
        resetAds();
        // The app's external storage stays put, a test's does not: FileProvider must read it anew.
        TestSupport.<Map<?, ?>>field(FileProvider.class, "sCache").clear();
        // The Activity is only built, not created; the SDK initializations it starts post their
        // completion to the main looper, which open's idling runs.
        AdManager.getInstance().initialize(Robolectric.buildActivity(Activity.class).get());
    }

    @Test
    public void opensOnTheChosenWallpaperAmongItsNeighboursAndTapsToggleTheButtons() {
        open(12);
        // Five neighbours on each side: 12 - 5 = 7 to 12 + 5 = 17, eleven pages with 12 at index
        // 5.
        assertEquals(range(7, 17), filenames(activity));
        assertEquals(12, shown());
        assertTrue(((LinearLayout) activity.findViewById(R.id.banner)).getChildAt(0) instanceof MaxAdView);

        View buttons = activity.findViewById(R.id.buttons);
        // The first tap on the page hides the buttons and the second brings them back.
        tapPage();
        assertEquals(View.GONE, buttons.getVisibility());
        tapPage();
        assertEquals(View.VISIBLE, buttons.getVisibility());
    }

    @Test
    public void openingWithoutTheWallpaperExtraShowsTheFirst() {
        // No extras at all, so the activity must fall back to the first filename.
        open(new Intent());
        assertEquals(1, shown());
    }

    @Test
    public void swipingForwardShowsEveryFollowingWallpaperOnceUpTo201() {
        // Each pair is the page opened at and the first filename expected once swiping is done: 8
        // gives 8 - 5 = 3, while 3 and 5 would reach below 1, so both start at 1.
        int[][] cases = {{3, 1}, {5, 1}, {8, 3}};
        for (int[] openedAtAndFirst : cases) {
            open(openedAtAndFirst[0]);
            // The item count is read again on every step because reaching the end appends another
            // batch, and the loop only stops when nothing more arrives after 201.
            while (pager.getCurrentItem() + 1 < pager.getAdapter().getItemCount()) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                // The progress bar shows while a batch loads, so its being gone means the step's
                // load has landed.
                idleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            }
            assertEquals("opened at " + openedAtAndFirst[0], range(openedAtAndFirst[1], 201), filenames(activity));
            assertEquals(201, shown());
        }
    }

    @Test
    public void reachingTheFirstPagePrependsTheTenBeforeIt() {
        open(20);
        assertEquals(range(15, 25), filenames(activity));
        pager.setCurrentItem(0, false);
        // The prepend arrives asynchronously, so this waits for the list to grow past the eleven
        // pages open loaded.
        idleUntil(() -> filenames(activity).size() > 11);
        assertEquals(range(5, 25), filenames(activity));
        // Ten were put in front, so 15 now sits at index 10 and the pager must have moved with it
        // instead of staying on index 0.
        assertEquals(15, shown());
    }

    @Test
    public void everySixthPageSelectionShowsAnInterstitial() {
        open(1);
        // Logs are cleared so that only show attempts made during the loop are counted.
        cacheAdmobInterstitial();
        ShadowLog.clear();
        int[] selections = {0};
        // Registered after open, so only the selections made by the loop below are counted.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selections[0]++;
            }
        });
        for (int page = 1; page <= 15; page++) {
            pager.setCurrentItem(page, false);
            idleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            idle();
            long shows = ShadowLog.getLogsForTag("AdmobAds").stream()
                    .filter(log -> log.msg.startsWith("Admob interstitial failed to show")).count();
            // Integer division: after 5 selections none is expected, after 6 one, and after 15
            // two.
            assertEquals("after " + selections[0] + " selections", selections[0] / 6, shows);
        }
    }

    @Test
    public void recreationReopensOnTheWallpaperShown() {
        open(12);
        // From 12 at index 5 to index 8, which is filename 15.
        pager.setCurrentItem(pager.getCurrentItem() + 3, false);
        idle();
        controller.recreate();
        // recreate builds a new instance, so the old activity and pager references must be
        // replaced.
        activity = controller.get();
        pager = activity.findViewById(R.id.viewPager);
        idleUntil(() -> pager.getAdapter().getItemCount() > 0);
        assertEquals(15, shown());
    }

    @Test
    public void downloadSavesThePageAsPngInTheAppsPicturesFolder() {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        open(12);
        // No idling follows the click, so the save and its toast are expected to finish inside it.
        activity.findViewById(R.id.download).performClick();

        assertEquals("Saved to gallery in: Anime Wallpapers", ShadowToast.getTextOfLatestToast());
        assertEquals("Pictures/Anime Wallpapers", media.inserted.get(0).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", media.inserted.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // file(0) matches the first insert, because MediaProvider hands out id 0 to it.
        Bitmap saved = BitmapFactory.decodeFile(media.file(0).getPath());
        Bitmap page = currentPage();
        assertEquals(page.getWidth(), saved.getWidth());
        // PNG is lossless, so the saved pixel must equal the page bitmap's exactly.
        assertEquals(page.getPixel(0, 0), saved.getPixel(0, 0));
    }

    @Test
    public void setAsWallpaperOffersTheFileProviderUriThroughAChooser() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        open(12);
        activity.findViewById(R.id.set_wall).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as Wallpaper", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the intent that actually carries the image.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("com.almetro.animewallpapers.provider", attach.getData().getAuthority());
        assertTrue(attach.getData().getPath().endsWith(".png"));
    }

    @Test
    public void shareSendsTheSavedPageWithAStoreLink() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        open(12);
        activity.findViewById(R.id.share).performClick();

        // Share is started for a result, so it shows up only in this queue, with request code 3.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        Uri stream = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.almetro.animewallpapers.provider", stream.getAuthority());
        assertEquals("HD Wallpapers", sent.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = sent.intent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a mismatch prints it.
        assertTrue(text, text.contains("Anime Wallpapers")
                && text.endsWith("https://play.google.com/store/apps/details?id=com.almetro.animewallpapers"));
    }

    private void open(int wallpaper) {
        // The same number goes in both extras, as the grid puts it.
        open(new Intent().putExtra("wallpaper", wallpaper).putExtra("filename", wallpaper));
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(SlideActivity.class,
                intent.setClassName("com.almetro.animewallpapers", SlideActivity.class.getName())).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.viewPager);
        idleUntil(() -> pager.getAdapter().getItemCount() > 0);
        // Extra idling lets the layout and posted ad callbacks settle before the tests look.
        idle();
    }

    /** The filename of the page that the pager is on. */
    private int shown() {
        return filenames(activity).get(pager.getCurrentItem());
    }

    private Bitmap currentPage() {
        List<Wallpaper> wallpapers = TestSupport.field(activity, "recyclerViewItems");
        return wallpapers.get(pager.getCurrentItem()).getBitmap();
    }

    private void tapPage() {
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // ViewPager2's first child is its inner RecyclerView; the holder is null until the page is
        // laid out, which open's idling ensures.
        pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.performClick();
    }

    /** The Android host's MediaStore, which Robolectric lacks: each insert gets a file of its own. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Indexes here are the ids insert hands out, and file uses the same numbers.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        File file(int index) {
            return new File(getContext().getCacheDir(), "media-" + index);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // size() - 1 after adding makes the first insert id 0, the second 1, and so on.
            return ContentUris.withAppendedId(uri, inserted.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The id is turned back into the index of the insert's file, opened in the mode the
            // caller asks for.
            return ParcelFileDescriptor.open(file((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
