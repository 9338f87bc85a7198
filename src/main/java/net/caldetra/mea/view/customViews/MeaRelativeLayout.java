package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout used as the root of rows and screens.
 */
public class MeaRelativeLayout extends RelativeLayout {

    public MeaRelativeLayout(Context context) {
        this(context, null);
    }

    public MeaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
