package com.telriza.room.qfkt.util.bitmaputil;

import android.graphics.Bitmap;

public class BitmapUtiles {

    /**
     * Scales down so the longer side is at most 300 px, keeping the aspect ratio; a smaller
     * bitmap comes back as it is.
     */
    public static Bitmap maxBitmap300(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int max = Math.max(w, h);
        if (max <= 300) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, w * 300 / max), Math.max(1, h * 300 / max), true);
    }
}
