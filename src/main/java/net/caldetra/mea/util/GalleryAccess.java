package net.caldetra.mea.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the image picked in the gallery (the picker's result intent).
 */
public class GalleryAccess {

    private final Activity mActivity;

    public GalleryAccess(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param maxSize longest side in pixels the bitmap is sampled down to; 0 or less keeps the
     *                full size
     * @return the bitmap, or null when the picked content cannot be decoded
     */
    public Bitmap loadBitmap(Intent galleryResult, int maxSize) throws IOException {
        Uri uri = galleryResult.getData();
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSize > 0) {
            options.inJustDecodeBounds = true;
            decode(uri, options);
            int longest = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (longest / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        return decode(uri, options);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream stream = mActivity.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
}
