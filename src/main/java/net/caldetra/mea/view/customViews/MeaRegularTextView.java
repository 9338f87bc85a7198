package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view in the regular font. It can report each finished layout, when getLineCount() is
 * valid, and can shrink its text so that it fits the width of the view.
 */
public class MeaRegularTextView extends MeaTextView {

    public interface OnLayoutListener {
        void onLayouted(TextView view);
    }

    private OnLayoutListener mOnLayoutListener;
    /**
     * Text size in px that fitTextToBox starts from; 0 while fitting is off.
     */
    private float mFitTextSize;

    public MeaRegularTextView(Context context) {
        this(context, null);
    }

    public MeaRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs, REGULAR);
    }

    /**
     * Sets the listener and lays the view out again, so it is called for the current text too.
     */
    public void setOnLayoutListener(OnLayoutListener listener) {
        mOnLayoutListener = listener;
        requestLayout();
    }

    /**
     * With fit on, the current text size becomes the largest one, and longer texts are shrunk
     * until one line fits the width.
     */
    public void fitTextToBox(boolean fit) {
        if (fit && mFitTextSize == 0) {
            mFitTextSize = getTextSize();
        } else if (!fit && mFitTextSize != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mFitTextSize);
            mFitTextSize = 0;
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mFitTextSize != 0) {
            fitText();
        }
        if (mOnLayoutListener != null) {
            mOnLayoutListener.onLayouted(this);
        }
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        Paint paint = new Paint(getPaint());
        paint.setTextSize(mFitTextSize);
        float textWidth = paint.measureText(getText().toString());
        float size = width > 0 && textWidth > width ? (float) Math.floor(mFitTextSize * width / textWidth) : mFitTextSize;
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
