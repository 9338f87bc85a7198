package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.caldetra.mea.util.MeaColor;

/**
 * Linear layout used as a row. After enableColorChange() its background darkens in the corporate
 * color while it is pressed.
 */
public class MeaLinearLayout extends LinearLayout {

    private boolean mColorChange;
    /**
     * Background shown before the press began; restored when it ends.
     */
    private Drawable mIdleBackground;

    public MeaLinearLayout(Context context) {
        this(context, null);
    }

    public MeaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableColorChange() {
        mColorChange = true;
    }

    @Override
    public void setPressed(boolean pressed) {
        if (mColorChange && pressed != isPressed()) {
            if (pressed) {
                mIdleBackground = getBackground();
                MeaColor colors = MeaColor.getInstance();
                setBackground(new ColorDrawable(colors.changeAlpha(colors.getCorporateBackgroundColor(), 0.3f)));
            } else {
                setBackground(mIdleBackground);
                mIdleBackground = null;
            }
        }
        super.setPressed(pressed);
    }
}
