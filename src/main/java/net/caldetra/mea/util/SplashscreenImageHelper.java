package net.caldetra.mea.util;

import android.app.Activity;
import android.graphics.Bitmap;

import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;

/**
 * Fits a splash image that is larger than the screen: it is scaled down until it just covers the
 * visible screen (below the status bar) and the overflow is cut away. The configured splash
 * position decides which part stays: "top"/"bottom" and "left"/"right" anchor that edge,
 * anything else (e.g. "center" or "null") keeps the middle.
 */
public final class SplashscreenImageHelper {

    private SplashscreenImageHelper() {
    }

    public static Bitmap placeSplashscreen(Activity activity, Bitmap image) {
        int statusBarId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = statusBarId > 0 ? activity.getResources().getDimensionPixelSize(statusBarId) : 0;
        int targetWidth = AppSettings.screenWidth;
        int targetHeight = AppSettings.screenHeight - statusBar;

        float scale = Math.max((float) targetWidth / image.getWidth(), (float) targetHeight / image.getHeight());
        int scaledWidth = Math.max(targetWidth, Math.round(image.getWidth() * scale));
        int scaledHeight = Math.max(targetHeight, Math.round(image.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);

        String position = GlobalPreferences.getInstance().getSplashscreenPosition();
        position = position == null ? "" : position.toLowerCase();
        int x = offset(scaledWidth - targetWidth, position.contains("left"), position.contains("right"));
        int y = offset(scaledHeight - targetHeight, position.contains("top"), position.contains("bottom"));
        return Bitmap.createBitmap(scaled, x, y, targetWidth, targetHeight);
    }

    private static int offset(int overflow, boolean start, boolean end) {
        return start ? 0 : end ? overflow : overflow / 2;
    }
}
