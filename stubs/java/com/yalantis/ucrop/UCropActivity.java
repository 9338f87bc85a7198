/*
 * Unlike the library, the result carries only the output Uri, not the crop's aspect ratio, size
 * and offset extras, and the image is always written at quality 90, where the library reads a
 * compression-quality option that defaults to 90.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity), which no registry here
 * serves. It shows nothing: it crops the request's input image to the centred area of the asked
 * aspect ratio, scales it down to the maximum size, writes it in the asked format to the output
 * Uri and finishes at once with the result described in {@link UCrop}.
 */
public class UCropActivity extends Activity {

    private static final String TAG = "UCropActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (input == null || output == null) {
                throw new IllegalArgumentException("crop request without input or output Uri");
            }
            crop(input, output, getIntent().getExtras());
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "crop failed for " + input, e);
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Uri input, Uri output, Bundle options) throws IOException {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            image = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IOException("no image at " + input);
        }
        float ratioX = options.getFloat(UCrop.EXTRA_PREFIX + ".AspectRatioX", 0);
        float ratioY = options.getFloat(UCrop.EXTRA_PREFIX + ".AspectRatioY", 0);
        int width = image.getWidth();
        int height = image.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            width = Math.min(width, Math.round(height * ratioX / ratioY));
            height = Math.min(height, Math.round(width * ratioY / ratioX));
        }
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        float scale = Math.min(1f, Math.min((float) options.getInt(UCrop.EXTRA_PREFIX + ".MaxWidth", width) / width,
                (float) options.getInt(UCrop.EXTRA_PREFIX + ".MaxHeight", height) / height));
        if (scale < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
        }
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            if (out == null) {
                throw new IOException("cannot open " + output);
            }
            cropped.compress(Bitmap.CompressFormat.valueOf(options.getString(UCrop.EXTRA_PREFIX + ".CompressionFormat", "JPEG")), 90, out);
        }
    }
}
