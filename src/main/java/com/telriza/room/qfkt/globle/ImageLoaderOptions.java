/*
 * Shared display presets for Universal Image Loader. All of them start from one base builder, so
 * they share the placeholder image, memory and disk caching and RGB_565 bitmaps, and differ only
 * in how the image is drawn.
 */
package com.telriza.room.qfkt.globle;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telriza.room.qfkt.R;

/**
 * Universal Image Loader options: list covers, round avatars, covers with rounded corners.
 */
public class ImageLoaderOptions {

    /**
     * No displayer is set, so the library's default displayer draws the image as decoded.
     */
    public static DisplayImageOptions list_options = builder().build();

    public static DisplayImageOptions round_options = builder()
            .displayer(new CircleBitmapDisplayer()).build();

    /**
     * The corner radius of 10 is in pixels, as RoundedBitmapDisplayer takes it.
     */
    public static DisplayImageOptions round_options_m = builder()
            .displayer(new RoundedBitmapDisplayer(10)).build();

    /**
     * Each call returns a new Builder, so the presets never share builder state. RGB_565 takes 2
     * bytes per pixel against 4 for ARGB_8888, and it drops the alpha channel.
     */
    private static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_default_image)
                .showImageForEmptyUri(R.drawable.bg_default_image)
                .showImageOnFail(R.drawable.bg_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
