/*
 * A plain ImageView subclass whose constructors only pass through, so it behaves like the platform
 * image view.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for the app's small icons.
 */
public class MeaIconImageView extends ImageView {

    public MeaIconImageView(Context context) {
        this(context, null);
    }

    public MeaIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
