package com.qozix.tileview.markers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.geom.FloatMathHelper;

/**
 * Stand-in for TileView's marker layer (com.qozix.tileview.markers.MarkerLayout), which no registry
 * here serves. Markers keep their own size and sit at their base-size position times the current
 * scale, shifted by their anchor (a fraction of the marker's own size, e.g. -0.5, -1 puts its
 * bottom centre on the point).
 */
public class MarkerLayout extends ViewGroup {

    private float mScale = 1f;

    public MarkerLayout(Context context) {
        super(context);
    }

    public void setScale(float scale) {
        mScale = scale;
        requestLayout();
    }

    public void addMarker(View view, int x, int y, float anchorX, float anchorY) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, x, y, anchorX, anchorY));
    }

    public void removeMarker(View view) {
        removeView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(unspecified, unspecified);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                int left = FloatMathHelper.scale(params.x, mScale) + Math.round(params.anchorX * width);
                int top = FloatMathHelper.scale(params.y, mScale) + Math.round(params.anchorY * height);
                child.layout(left, top, left + width, top + height);
            }
        }
    }

    /** Position of a marker in base-size (scale 1) pixels, and its anchor. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;
        public float anchorX;
        public float anchorY;

        public LayoutParams(int width, int height, int x, int y, float anchorX, float anchorY) {
            super(width, height);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }
}
