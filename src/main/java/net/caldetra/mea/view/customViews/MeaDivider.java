package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.caldetra.mea.util.MeaColor;

/**
 * Separator line. Without a background from its layout it takes the CMS separator color.
 */
public class MeaDivider extends View {

    public MeaDivider(Context context) {
        this(context, null);
    }

    public MeaDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(MeaColor.getInstance().getSeparatorColor());
        }
    }
}
