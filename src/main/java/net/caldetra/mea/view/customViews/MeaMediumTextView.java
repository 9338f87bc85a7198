/*
 * Picks the medium font by passing MEDIUM to MeaTextView's three-argument constructor; both
 * constructors end there.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text view in the medium font.
 */
public class MeaMediumTextView extends MeaTextView {

    public MeaMediumTextView(Context context) {
        this(context, null);
    }

    public MeaMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs, MEDIUM);
    }
}
