package com.almetro.animewallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.almetro.animewallpapers.advertisement.AdManager;
import com.almetro.animewallpapers.wallpaper.Wallpaper;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the main looper, the app's private state and the assets. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Runs the main looper in small steps, as AsyncTask results and layouts arrive there, giving
     * the AsyncTasks' threads real time between the steps.
     */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(10_000_000);
        }
        fail("the main looper never reached the expected state");
    }

    public static void idle() {
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            return (T) declared(target, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setField(Object target, String name, Object value) {
        try {
            declared(target, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field of the object, or a static one where the target is a class. */
    private static Field declared(Object target, String name) throws NoSuchFieldException {
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The filenames of the wallpapers that an activity holds, in order. */
    public static List<Integer> filenames(Object activity) {
        List<Integer> filenames = new ArrayList<>();
        for (Wallpaper wallpaper : TestSupport.<List<Wallpaper>>field(activity, "recyclerViewItems")) {
            filenames.add(wallpaper.getFilename());
        }
        return filenames;
    }

    public static List<Integer> range(int first, int last) {
        List<Integer> range = new ArrayList<>();
        for (int i = first; i <= last; i++) range.add(i);
        return range;
    }

    /** A process starts with no AdManager: each test gets a new one. */
    public static void resetAds() {
        setField(AdManager.class, "instance", null);
    }

    /** Puts an AdMob interstitial in AdmobAds' cache, as if one had loaded. */
    public static void cacheAdmobInterstitial() {
        setField(field(AdManager.getInstance(), "admobAds"), "mInterstitialAd", new InterstitialAd());
    }

    /** The colour at the centre of wallpapers/N.webp. */
    public static int assetColour(Context context, int filename) throws IOException {
        try (InputStream in = context.getAssets().open("wallpapers/" + filename + ".webp")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }
}
