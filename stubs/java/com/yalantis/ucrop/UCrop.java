package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the uCrop library's entry point (com.yalantis.ucrop.UCrop), which no registry here
 * serves. It builds the crop request the way the library does (source and destination Uri plus
 * options as intent extras) and starts {@link UCropActivity} for result with {@link #REQUEST_CROP}.
 * The result follows the library's contract: RESULT_OK with the destination Uri in
 * {@link #EXTRA_OUTPUT_URI}, or {@link #RESULT_ERROR} with the Throwable in {@link #EXTRA_ERROR}.
 * The stand-in screen applies the aspect ratio, maximum size and output format; the look options
 * travel with the request but are not shown.
 */
public class UCrop {

    /** Request code of the crop screen; differs from the app's own codes (1, 666). */
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";

    private final Bundle mExtras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        mExtras.putParcelable(EXTRA_INPUT_URI, source);
        mExtras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        mExtras.putFloat(EXTRA_PREFIX + ".AspectRatioX", x);
        mExtras.putFloat(EXTRA_PREFIX + ".AspectRatioY", y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        mExtras.putInt(EXTRA_PREFIX + ".MaxWidth", width);
        mExtras.putInt(EXTRA_PREFIX + ".MaxHeight", height);
        return this;
    }

    public UCrop withOptions(Options options) {
        mExtras.putAll(options.mOptions);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(mExtras), REQUEST_CROP);
    }

    /**
     * Output format and look of the crop screen, passed as extras of the request.
     */
    public static class Options {
        private final Bundle mOptions = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            mOptions.putString(EXTRA_PREFIX + ".CompressionFormat", format.name());
        }

        public void setToolbarTitle(String title) {
            mOptions.putString(EXTRA_PREFIX + ".ToolbarTitle", title);
        }

        public void setStatusBarColor(int color) {
            mOptions.putInt(EXTRA_PREFIX + ".StatusBarColor", color);
        }

        public void setToolbarColor(int color) {
            mOptions.putInt(EXTRA_PREFIX + ".ToolbarColor", color);
        }

        public void setToolbarWidgetColor(int color) {
            mOptions.putInt(EXTRA_PREFIX + ".ToolbarWidgetColor", color);
        }

        public void setActiveWidgetColor(int color) {
            mOptions.putInt(EXTRA_PREFIX + ".ActiveWidgetColor", color);
        }

        public void setDimmedLayerColor(int color) {
            mOptions.putInt(EXTRA_PREFIX + ".DimmedLayerColor", color);
        }

        public void setCropFrameColor(int color) {
            mOptions.putInt(EXTRA_PREFIX + ".CropFrameColor", color);
        }

        public void setCropGridColor(int color) {
            mOptions.putInt(EXTRA_PREFIX + ".CropGridColor", color);
        }

        public void setLogoColor(int color) {
            mOptions.putInt(EXTRA_PREFIX + ".LogoColor", color);
        }
    }
}
