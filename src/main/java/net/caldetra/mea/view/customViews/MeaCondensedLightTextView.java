/*
 * Picks the condensed light font by passing CONDENSED_LIGHT to MeaTextView's three-argument
 * constructor; both constructors end there.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text view in the condensed light font.
 */
public class MeaCondensedLightTextView extends MeaTextView {

    public MeaCondensedLightTextView(Context context) {
        this(context, null);
    }

    public MeaCondensedLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs, CONDENSED_LIGHT);
    }
}
