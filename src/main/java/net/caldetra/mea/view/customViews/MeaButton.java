/*
 * Applies the medium font to a platform button at construction, using MeaTextView's static font
 * and setFont helpers.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the medium font.
 */
public class MeaButton extends Button {

    public MeaButton(Context context) {
        this(context, null);
    }

    public MeaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        MeaTextView.setFont(this, MeaTextView.font(context, MeaTextView.MEDIUM));
    }
}
