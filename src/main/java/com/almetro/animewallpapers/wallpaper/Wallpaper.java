/*
 * Pairs a decoded bitmap with the asset number it was loaded from, which the activities use to
 * order and locate pages.
 */
package com.almetro.animewallpapers.wallpaper;

import android.graphics.Bitmap;

public class Wallpaper {
    private final Bitmap bitmap;
    private final int filename;

    public Wallpaper(Bitmap bitmap, int filename) {
        this.bitmap = bitmap;
        this.filename = filename;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getFilename() {
        return filename;
    }
}
