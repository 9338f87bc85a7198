/*
 * A switch whose label is drawn in the app's regular font asset.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Switch whose label uses the regular font.
 */
public class MeaSwitch extends Switch {

    public MeaSwitch(Context context) {
        this(context, null);
    }

    public MeaSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the superclass constructor, so the bold or italic style the layout set is
        // kept.
        MeaTextView.setFont(this, MeaTextView.font(context, MeaTextView.REGULAR));
    }
}
