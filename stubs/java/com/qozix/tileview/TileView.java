package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.markers.MarkerLayout;
import com.qozix.tileview.tiles.Tile;
import com.qozix.tileview.widgets.ZoomPanLayout;

/**
 * Stand-in for TileView (com.qozix.tileview.TileView), which no registry here serves. Instead of
 * tiling it shows one image: the BitmapProvider is asked, on a background thread, for the whole
 * image of the detail level (one {@link Tile} carrying the level's data), which is then stretched
 * to the content size at the current scale. Markers are placed by a {@link MarkerLayout} on top.
 */
public class TileView extends ZoomPanLayout {

    private final ImageView mImageView;
    private final MarkerLayout mMarkerLayout;

    private BitmapProvider mBitmapProvider;
    private Object mDetailLevelData;

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImageView);
        mMarkerLayout = new MarkerLayout(context);
        addView(mMarkerLayout);
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        mBitmapProvider = bitmapProvider;
        loadImage();
    }

    public void setShouldUpdateDetailLevelWhileZooming(boolean shouldUpdate) {
        // Scale changes here happen in one step, so there is no "while zooming" to update in.
    }

    /**
     * Registers the image for the view. There is one image for all scales here, so the last level
     * added is shown; the scale and tile size only matter for real tiling.
     */
    public void addDetailLevel(float detailScale, Object data, int tileWidth, int tileHeight) {
        mDetailLevelData = data;
        loadImage();
    }

    /** Places a marker at (x, y) in base-size pixels, shifted by its anchor. */
    public void addMarker(View view, int x, int y, float anchorX, float anchorY) {
        mMarkerLayout.addMarker(view, x, y, anchorX, anchorY);
    }

    public void removeMarker(View view) {
        mMarkerLayout.removeMarker(view);
    }

    @Override
    protected void setScale(float scale) {
        super.setScale(scale);
        mMarkerLayout.setScale(getScale());
    }

    private void loadImage() {
        if (mBitmapProvider == null || mDetailLevelData == null) {
            return;
        }
        final BitmapProvider provider = mBitmapProvider;
        final Tile tile = new Tile(mDetailLevelData);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = provider.getBitmap(tile, getContext());
                post(new Runnable() {
                    @Override
                    public void run() {
                        mImageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }
}
