/*
 * The agenda filter button builds its children in code. A 24 dp filter icon is centred and tinted
 * in the contrast color on the corporate background. An oval badge in the top right corner shows
 * the count with those two colors swapped. The badge starts hidden through setCounter(0), and
 * callers update it with setCounter.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

/**
 * Filter button of the agenda: the filter icon in the corporate colors with a badge that counts
 * the active filters (hidden at 0).
 */
public class MeaFilterButton extends RelativeLayout {

    private final MeaMediumTextView mCounter;

    public MeaFilterButton(Context context) {
        this(context, null);
    }

    public MeaFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        MeaColor colors = MeaColor.getInstance();
        setBackgroundColor(colors.getCorporateBackgroundColor());
        // 8 dp of padding on each side; RelativeLayout aligns its children inside the padding, so
        // the badge sits inset from the corner.
        int padding = (int) Utils.convertDpToPixel(8);
        setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_filter);
        // SRC_ATOP keeps the icon's shape and paints it in the contrast color.
        icon.setColorFilter(colors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
        int iconSize = (int) Utils.convertDpToPixel(24);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.addRule(CENTER_IN_PARENT);
        addView(icon, iconParams);

        mCounter = new MeaMediumTextView(context);
        // The plain setTextSize takes sp, so the count is 10 sp.
        mCounter.setTextSize(10);
        mCounter.setGravity(Gravity.CENTER);
        mCounter.setTextColor(colors.getCorporateBackgroundColor());
        // An oval in a square 16 dp box, so the badge is a circle.
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(colors.getCorporateContrastColor());
        mCounter.setBackground(badge);
        int badgeSize = (int) Utils.convertDpToPixel(16);
        LayoutParams badgeParams = new LayoutParams(badgeSize, badgeSize);
        badgeParams.addRule(ALIGN_PARENT_TOP);
        badgeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mCounter, badgeParams);
        setCounter(0);
    }

    /**
     * Shows the number of active filters in the badge.
     */
    public void setCounter(int count) {
        mCounter.setText(String.valueOf(count));
        // 3 shows "3"; 0 or a negative count hides the badge with GONE.
        mCounter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
