/*
 * Draws two arcs on the same oval in onDraw: a full ring in the color at a quarter of its alpha,
 * then the progress arc over it. setProgress and setProgressbarColor store their value and
 * invalidate, which triggers that redraw.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

/**
 * Ring that fills clockwise from the top with the progress (0 to 100) over a faint full ring.
 */
public class CircularProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mProgress;
    private int mColor = Color.WHITE;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(3));
    }

    public void setProgress(float progress) {
        // Clamps to 0 to 100: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void setProgressbarColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the padded bounds instead of
        // clipping at the edges.
        float inset = mPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        mPaint.setColor(MeaColor.getInstance().changeAlpha(mColor, 0.25f));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(mColor);
        // In Canvas angles -90 is twelve o'clock; the sweep is 360 * p / 100, so 25 gives a
        // quarter ring drawn clockwise.
        canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mPaint);
    }
}
