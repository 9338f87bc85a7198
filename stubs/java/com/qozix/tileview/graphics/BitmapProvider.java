package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

/**
 * Stand-in for TileView's image source (com.qozix.tileview.graphics.BitmapProvider), which no
 * registry here serves. Called on a background thread; null means no image.
 */
public interface BitmapProvider {

    Bitmap getBitmap(Tile tile, Context context);
}
