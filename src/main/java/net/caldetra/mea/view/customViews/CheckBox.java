/*
 * A settings row that builds its children in code. The inner platform check box gets its id before
 * the label is placed LEFT_OF that id; two border lines are then added through addBorder. Callers
 * change text, border thickness, checked state and listener through setters that forward to the
 * stored children. The class shares its simple name with android.widget.CheckBox, so the field
 * spells out the full name.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

/**
 * Settings row: a label on the left, a check box on the right (centred vertically) and a
 * separator line above and below. The children have the ids label, box, topBorder and
 * bottomBorder.
 */
public class CheckBox extends RelativeLayout {

    private final MeaRegularTextView mLabel;
    private final android.widget.CheckBox mBox;
    private final View mTopBorder;
    private final View mBottomBorder;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        MeaColor colors = MeaColor.getInstance();
        // The 48 dp minimum height is converted to pixels for this device.
        setMinimumHeight((int) Utils.convertDpToPixel(48));

        mBox = new android.widget.CheckBox(context);
        mBox.setId(R.id.box);
        // The button drawable is built from the activity held by Controller, so an activity must
        // be current when the view is constructed.
        mBox.setButtonDrawable(Utils.checkboxStyle(Controller.getInstance().getCurrentActivity(), colors.getCorporateBackgroundColor()));
        LayoutParams boxParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        boxParams.addRule(ALIGN_PARENT_RIGHT);
        boxParams.addRule(CENTER_VERTICAL);
        addView(mBox, boxParams);

        mLabel = new MeaRegularTextView(context);
        mLabel.setId(R.id.label);
        mLabel.setTextColor(colors.getFontColor());
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(ALIGN_PARENT_LEFT);
        labelParams.addRule(CENTER_VERTICAL);
        // LEFT_OF the box keeps long label text from running under the check box.
        labelParams.addRule(LEFT_OF, R.id.box);
        addView(mLabel, labelParams);

        mTopBorder = addBorder(R.id.topBorder, ALIGN_PARENT_TOP, colors.getSeparatorColor());
        mBottomBorder = addBorder(R.id.bottomBorder, ALIGN_PARENT_BOTTOM, colors.getSeparatorColor());
    }

    private View addBorder(int id, int alignRule, int color) {
        View border = new View(getContext());
        border.setId(id);
        border.setBackgroundColor(color);
        // Full width, 1 dp tall; alignRule puts it on the top or the bottom edge.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(1));
        params.addRule(alignRule);
        addView(border, params);
        return border;
    }

    public void setLabel(String label) {
        mLabel.setText(label);
    }

    /**
     * Sets the thickness of the top and bottom line in px; 0 hides both.
     */
    public void setBorders(int height) {
        for (View border : new View[]{mTopBorder, mBottomBorder}) {
            border.getLayoutParams().height = height;
            border.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        }
        // Changing a layout params height directly does not trigger a new measure, so a layout is
        // requested here.
        requestLayout();
    }

    public void setChecked(boolean checked) {
        mBox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mBox.setOnCheckedChangeListener(listener);
    }
}
