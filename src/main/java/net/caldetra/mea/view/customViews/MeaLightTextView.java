/*
 * Picks the light font by passing LIGHT to MeaTextView's three-argument constructor; both
 * constructors end there.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text view in the light font.
 */
public class MeaLightTextView extends MeaTextView {

    public MeaLightTextView(Context context) {
        this(context, null);
    }

    public MeaLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs, LIGHT);
    }
}
