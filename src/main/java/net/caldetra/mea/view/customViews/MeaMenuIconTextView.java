package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text view in the icon font: its text is one or more icon glyphs (private-use code points).
 */
public class MeaMenuIconTextView extends MeaTextView {

    public MeaMenuIconTextView(Context context) {
        this(context, null);
    }

    public MeaMenuIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs, ICONS);
    }
}
