/*
 * Compresses the first bitmap given to execute to JPEG at quality 90 in doInBackground and returns
 * it as one-line Base64; onPostExecute passes that string to the callbacks with success true, or
 * null with success false.
 */
package net.caldetra.mea.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a bitmap as Base64 JPEG off the UI thread and reports the result on the UI thread.
 */
public class ImageToBase64 extends AsyncTask<Bitmap, Void, String> {

    private static final int JPEG_QUALITY = 90;
    private final ImgBase64Callbacks mCallbacks;

    public interface ImgBase64Callbacks {
        void finishConverting(boolean success, String base64);
    }

    public ImageToBase64(ImgBase64Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        // No bitmaps or a null first bitmap yield null instead of an exception, so the callback
        // still runs.
        if (bitmaps.length == 0 || bitmaps[0] == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmaps[0].compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    protected void onPostExecute(String base64) {
        mCallbacks.finishConverting(base64 != null, base64);
    }
}
