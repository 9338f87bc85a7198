package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidSwipeLayout's row (com.daimajia.swipe.SwipeLayout), which no registry here
 * serves. The last child is the surface; the view given to {@link #addDrag} is the bottom view,
 * placed at the right edge and hidden while the row is closed. Opening moves the surface left by
 * the bottom view's width: with {@link ShowMode#LayDown} the bottom view lies still under it, with
 * {@link ShowMode#PullOut} it slides in with the surface. A horizontal drag (when swipe is enabled)
 * moves the surface; on release the row opens if it was dragged more than half way, else closes.
 * Listeners hear onStartOpen/onStartClose when the surface leaves a resting state, onUpdate on
 * every move, onHandRelease when the finger lifts, and onOpen/onClose when it comes to rest.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Right
    }

    public enum ShowMode {
        LayDown, PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;

    private ShowMode mShowMode = ShowMode.PullOut;
    private View mBottomView;
    private boolean mSwipeEnabled = true;
    /** Resting state: open or closed. */
    private boolean mOpen;
    /** True while the surface is between resting states. */
    private boolean mMoving;
    /** How far the surface is moved left, 0 (closed) to the bottom view's width (open). */
    private int mOffset;

    private float mDownX;
    private float mDownY;
    private int mDownOffset;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        mShowMode = showMode;
        applyOffset();
    }

    /** Makes {@code bottomView} (a child of this layout) the view revealed at {@code edge}. */
    public void addDrag(DragEdge edge, View bottomView) {
        mBottomView = bottomView;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        mListeners.remove(listener);
    }

    /** Turns dragging on or off; open() and close() work either way. */
    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }

    public void open() {
        settle(true);
    }

    public void close() {
        settle(false);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        return mBottomView == null ? 0 : mBottomView.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mBottomView != null) {
            int width = right - left;
            mBottomView.layout(width - mBottomView.getMeasuredWidth(), mBottomView.getTop(), width, mBottomView.getBottom());
        }
        if (!mMoving) {
            // A row opened before it was laid out takes its open position now.
            mOffset = mOpen ? getDragDistance() : 0;
        }
        applyOffset();
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        if (surface == null || mBottomView == null) {
            return;
        }
        surface.setTranslationX(-mOffset);
        mBottomView.setVisibility(mOffset > 0 || mOpen ? VISIBLE : INVISIBLE);
        mBottomView.setTranslationX(mShowMode == ShowMode.PullOut ? getDragDistance() - mOffset : 0);
    }

    /** Moves the surface while dragging. */
    private void dragTo(int offset) {
        offset = Math.max(0, Math.min(offset, getDragDistance()));
        if (offset == mOffset) {
            return;
        }
        if (!mMoving) {
            mMoving = true;
            for (SwipeListener listener : new ArrayList<>(mListeners)) {
                if (mOpen) {
                    listener.onStartClose(this);
                } else {
                    listener.onStartOpen(this);
                }
            }
        }
        mOffset = offset;
        applyOffset();
        for (SwipeListener listener : new ArrayList<>(mListeners)) {
            listener.onUpdate(this, -mOffset, 0);
        }
    }

    /** Brings the surface to rest open or closed; nothing happens if it already rests there. */
    private void settle(boolean open) {
        if (!mMoving && mOpen == open) {
            return;
        }
        dragTo(open ? getDragDistance() : 0);
        if (!mMoving) {
            // Not laid out yet (nothing to move): the start event still comes first.
            for (SwipeListener listener : new ArrayList<>(mListeners)) {
                if (open) {
                    listener.onStartOpen(this);
                } else {
                    listener.onStartClose(this);
                }
            }
        }
        mMoving = false;
        mOpen = open;
        applyOffset();
        for (SwipeListener listener : new ArrayList<>(mListeners)) {
            if (open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mSwipeEnabled || mBottomView == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mDownOffset = mOffset;
            mDragging = false;
        }
        trackVelocity(event);
        return startsDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipeEnabled || mBottomView == null) {
            return super.onTouchEvent(event);
        }
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(event)) {
                    dragTo(mDownOffset - Math.round(event.getX() - mDownX));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    for (SwipeListener listener : new ArrayList<>(mListeners)) {
                        listener.onHandRelease(this, mVelocityTracker.getXVelocity(), mVelocityTracker.getYVelocity());
                    }
                    settle(mOffset > getDragDistance() / 2);
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    /** True once the finger moved past the touch slop, more sideways than up or down. */
    private boolean startsDrag(MotionEvent event) {
        float dx = event.getX() - mDownX;
        if (!mDragging && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    private void trackVelocity(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }
}
