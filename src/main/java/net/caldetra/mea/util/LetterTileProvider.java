/*
 * Renders initials tiles into new ARGB bitmaps. The constructor sets a 100 dp square size and a
 * white, centred paint, changeDimension may replace the size, and each getLetterTile call fills
 * the theme colour and draws up to two letters. The paint and bounds rect are shared state changed
 * on every call.
 */
package net.caldetra.mea.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Draws avatar placeholders: the initials of a name, white on the letter tile colour of the theme.
 */
public class LetterTileProvider {

    private static final float DEFAULT_SIZE_DP = 100f;
    private static final float TEXT_RATIO = 0.4f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    private int mWidth;
    private int mHeight;

    public LetterTileProvider(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // With a density of 2.0, this gives a 200 × 200 px tile.
        mWidth = mHeight = Math.round(DEFAULT_SIZE_DP * density);
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void changeDimension(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * @return a tile with the upper-case first letters of first and last name ("Ada Lovelace" → "AL")
     */
    public Bitmap getLetterTile(String firstName, String lastName) {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(MeaColor.getInstance().getLetterTileBgColor());

        String initials = (initial(firstName) + initial(lastName)).toUpperCase();
        // Text size follows the shorter side, so a 200 × 120 tile gets 48 px text.
        mPaint.setTextSize(Math.min(mWidth, mHeight) * TEXT_RATIO);
        mPaint.getTextBounds(initials, 0, initials.length(), mBounds);
        // drawText positions by the baseline, so adding half the measured glyph height moves the
        // letters down to centre them vertically.
        canvas.drawText(initials, mWidth / 2f, mHeight / 2f + mBounds.height() / 2f, mPaint);
        return bitmap;
    }

    private static String initial(String name) {
        // Null or blank names add no letter, and trimming makes " Ada" give "A".
        return name != null && !name.trim().isEmpty() ? name.trim().substring(0, 1) : "";
    }
}
