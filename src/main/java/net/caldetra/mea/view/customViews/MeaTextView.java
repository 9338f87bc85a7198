package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.caldetra.mea.util.MeaColor;

/**
 * Base of the app's text views. It sets the font asset its subclass names and, until
 * disableColorChange() is called, shows a text color given by setTextColor(int) at half opacity
 * while the view is pressed.
 */
public abstract class MeaTextView extends TextView {

    static final String REGULAR = "MeaRegular.ttf";
    static final String MEDIUM = "MeaMedium.ttf";
    static final String LIGHT = "MeaLight.ttf";
    static final String CONDENSED_LIGHT = "MeaCondensedLight.ttf";
    static final String ICONS = "MeaIcons.ttf";

    private static final Map<String, Typeface> sFonts = new HashMap<>();

    /**
     * Off while the superclass constructor runs, so the colors it applies stay as they are.
     */
    private boolean mColorChange;

    MeaTextView(Context context, AttributeSet attrs, String fontAsset) {
        super(context, attrs);
        setFont(this, font(context, fontAsset));
        mColorChange = true;
    }

    /**
     * Loads a font from assets/fonts once and keeps it for every later view.
     */
    static synchronized Typeface font(Context context, String fontAsset) {
        Typeface typeface = sFonts.get(fontAsset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontAsset);
            sFonts.put(fontAsset, typeface);
        }
        return typeface;
    }

    /**
     * Gives a text view the font and keeps the style (bold, italic) its layout set.
     */
    static void setFont(TextView view, Typeface font) {
        Typeface current = view.getTypeface();
        view.setTypeface(font, current != null ? current.getStyle() : Typeface.NORMAL);
    }

    @Override
    public void setTextColor(int color) {
        if (!mColorChange) {
            super.setTextColor(color);
            return;
        }
        super.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{MeaColor.getInstance().changeAlpha(color, 0.5f), color}));
    }

    /**
     * Keeps the text color as it is while the view is pressed.
     */
    public void disableColorChange() {
        mColorChange = false;
        super.setTextColor(getTextColors().getDefaultColor());
    }
}
