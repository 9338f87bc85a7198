package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Rounded (or oval) image view that the app fills through Glide. Glide requests for it use dontAnimate(), because the cross-fade drawable is not rounded.
 */
public class RoundedImageViewGlide extends RoundedImageView {

    public RoundedImageViewGlide(Context context) {
        this(context, null);
    }

    public RoundedImageViewGlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
