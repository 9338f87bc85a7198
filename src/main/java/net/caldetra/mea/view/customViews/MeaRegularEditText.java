/*
 * Gives a platform edit text the regular font at construction through MeaTextView's static
 * helpers, since as an EditText it sits outside the MeaTextView hierarchy.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit text in the regular font.
 */
public class MeaRegularEditText extends EditText {

    public MeaRegularEditText(Context context) {
        this(context, null);
    }

    public MeaRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        MeaTextView.setFont(this, MeaTextView.font(context, MeaTextView.REGULAR));
    }
}
