package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;

import at.blogc.android.views.ExpandableTextView;

/**
 * Expandable text view (toggle() animates between collapsed and full height) in the regular font.
 */
public class MeaRegularExpandableTextView extends ExpandableTextView {

    public MeaRegularExpandableTextView(Context context) {
        this(context, null);
    }

    public MeaRegularExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MeaTextView.setFont(this, MeaTextView.font(context, MeaTextView.REGULAR));
    }
}
