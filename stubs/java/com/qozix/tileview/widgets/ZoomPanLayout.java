package com.qozix.tileview.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.geom.FloatMathHelper;

/**
 * Stand-in for TileView's zoom and pan container (com.qozix.tileview.widgets.ZoomPanLayout), which
 * no registry here serves. Children are laid out at the content's base size times the current
 * scale; the visible part is the view's scroll position, kept inside the scaled content. Dragging
 * pans. Scale changes (kept within the scale limits) take effect in one step, without animation.
 */
public class ZoomPanLayout extends ViewGroup {

    /** NONE: the lower scale limit is the one given to setScaleLimits (the only mode here). */
    public enum MinimumScaleMode {
        NONE
    }

    private final GestureDetector mGestureDetector;

    private int mBaseWidth;
    private int mBaseHeight;
    private float mScale = 1f;
    private float mMinScale;
    private float mMaxScale = 1f;

    public ZoomPanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy(Math.round(distanceX), Math.round(distanceY));
                return true;
            }
        });
    }

    /** Size of the content at scale 1. */
    public void setSize(int width, int height) {
        mBaseWidth = width;
        mBaseHeight = height;
        requestLayout();
    }

    public void setScaleLimits(float min, float max) {
        mMinScale = min;
        mMaxScale = max;
        setScale(mScale);
    }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        // NONE is the behaviour this stand-in always has (see the enum), so nothing changes.
    }

    public float getScale() {
        return mScale;
    }

    /** Sets the scale, limited to the scale limits, and lays the content out again. */
    protected void setScale(float scale) {
        mScale = Math.max(mMinScale, Math.min(scale, mMaxScale));
        requestLayout();
    }

    /**
     * Sets the scale, then scrolls so that (x, y), given in pixels at that new scale, is in the
     * centre of the view (as far as the content allows).
     */
    public void slideToAndCenterWithScale(int x, int y, float scale) {
        setScale(scale);
        scrollTo(x - getWidth() / 2, y - getHeight() / 2);
    }

    /** Sets the scale while keeping the content point in the centre of the view where it is. */
    public void smoothScaleFromCenter(float scale) {
        float centerX = (getScrollX() + getWidth() / 2f) / mScale;
        float centerY = (getScrollY() + getHeight() / 2f) / mScale;
        setScale(scale);
        scrollTo(Math.round(centerX * mScale) - getWidth() / 2, Math.round(centerY * mScale) - getHeight() / 2);
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxX = FloatMathHelper.scale(mBaseWidth, mScale) - getWidth();
        int maxY = FloatMathHelper.scale(mBaseHeight, mScale) - getHeight();
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.makeMeasureSpec(FloatMathHelper.scale(mBaseWidth, mScale), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(FloatMathHelper.scale(mBaseHeight, mScale), MeasureSpec.EXACTLY);
        measureChildren(width, height);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // The view size or scale may have changed: keep the scroll position inside the content.
        scrollTo(getScrollX(), getScrollY());
    }
}
